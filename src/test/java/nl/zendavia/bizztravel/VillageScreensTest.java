/*
 * Robolectric tests for the country Top 5, the alphabetical village list, the village menu and
 * every screen that menu opens, including adding and removing a favorite. setUp starts the local
 * web service and registers a device before each test, so every screen loads data for a known
 * UDID. Most tests reach a village through tignes(), which opens France's Top 5, clicks its second
 * row and loads the VillageMenuActivity that click started. open() then clicks a menu row found by
 * its text and returns the intent it started, which the test feeds to Robolectric to build the
 * next screen. Assertions compare rendered text, started intents and preferences with the data the
 * service returns.
 */
package nl.zendavia.bizztravel;

import static nl.zendavia.bizztravel.StandIn.list;
import static nl.zendavia.bizztravel.StandIn.loaded;
import static nl.zendavia.bizztravel.StandIn.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.zendavia.bizztravel.adapter.FastScrollArrayAdapter;
import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.object.Photo;
import nl.zendavia.bizztravel.object.Top5Divider;
import nl.zendavia.bizztravel.object.WeatherPeriod;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Top 5, village list, village menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class VillageScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Links and image URLs the app builds start with base_url, so expected values are written as
	 * base plus a path.
	 */
	private final String base = app.getString(R.string.base_url);

	@Before
	public void setUp() throws Exception {
		StandIn.startWebService();
		// Registering here stores a UDID that every favorites call and load in the tests sends.
		StandIn.register(Robolectric.buildActivity(SettingsActivity.class).setup().get());
	}

	private Top5ListActivity top5() {
		Intent intent = new Intent(app, Top5ListActivity.class).putExtra("countryName", "Frankrijk").putExtra("countryFlag", R.drawable.france_big);
		// loaded() returns only once the Top 5 list has been filled from the service.
		return loaded(Top5ListActivity.class, intent);
	}

	/** The village menu of Tignes, opened from the Top 5 of France. */
	private VillageMenuActivity tignes() {
		// Row 1 of France's Top 5 is Tignes, place 101, as the Top 5 test asserts.
		Top5ListActivity top5 = top5();
		StandIn.click(list(top5), 1);
		// The intent from that click carries the village name and id, so building the menu from it
		// gives the same screen a user would reach.
		return loaded(VillageMenuActivity.class, shadowOf(top5).getNextStartedActivity());
	}

	/** Clicks the menu row with this text and answers the intent it starts. */
	static Intent open(Activity menu, String row) {
		// Rows that are not ListItem, such as the infobox, are skipped; the first row whose main
		// text equals the given text exactly is clicked.
		ListView list = list(menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ListItem && ((ListItem) item).getMainText().equals(row)) {
				StandIn.click(list, i);
				return shadowOf(menu).getNextStartedActivity();
			}
		}
		// A menu row that was renamed or removed fails here with the text that was looked for.
		throw new AssertionError("no row " + row);
	}

	static View page(ViewPager pager, String header) {
		// Only pages the pager has already created as child views are searched, and headers are
		// matched by prefix because they hold more text after the part passed in.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.Header).startsWith(header))
				return pager.getChildAt(i);
		throw new AssertionError("no page " + header);
	}

	@Test
	public void top5ShowsBestPlacesThenNewestPhotos() {
		Top5ListActivity top5 = top5();
		ListView list = list(top5);
		assertEquals("Frankrijk", text(top5.getWindow().getDecorView(), R.id.TitleText));
		// Rows 0 to 4 hold the five numbered best places, row 5 is a Top5Divider, and photos start
		// at row 6, newest first.
		String[] best = { "1. Chamonix", "2. Tignes", "3. Val Thorens", "4. Avoriaz", "5. La Plagne" };
		for (int i = 0; i < 5; i++)
			assertEquals(best[i], text(list.getAdapter().getView(i, null, list), R.id.MainText));
		assertEquals("210 cm", text(list.getAdapter().getView(0, null, list), R.id.MountainValue));
		assertTrue(list.getAdapter().getItem(5) instanceof Top5Divider);
		View newest = list.getAdapter().getView(6, null, list);
		assertEquals("Verse poeder in Val Claret", text(newest, R.id.PhotoDescription));
		assertEquals("Frankrijk - Tignes", text(newest, R.id.PhotoPlace));
		// Row 9 is the fourth photo in the list.
		assertEquals("Jan", ((Photo) list.getAdapter().getItem(9)).getUploaderName());

		StandIn.click(list, 1);
		Intent menu = shadowOf(top5).getNextStartedActivity();
		assertEquals("Tignes", menu.getStringExtra("villageName"));
		assertEquals(101, menu.getIntExtra("villageID", 0));

		// Row 7 is the second photo, so the viewer opens at position 7 minus 6 = 1, and index 1 of
		// its URL list is images/photo/3.png.
		StandIn.click(list, 7);
		Intent viewer = shadowOf(top5).getNextStartedActivity();
		assertEquals(DetailedPhotoActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals(base + "images/photo/3.png", viewer.getStringArrayListExtra("urls").get(1));

		// The share button wraps an ACTION_SEND in a chooser, so the send intent is read from
		// EXTRA_INTENT; its text ends with the URL of row 6's photo.
		newest.findViewById(R.id.PhotoShare).performClick();
		Intent share = shadowOf(top5).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(base + "images/photo/2.png"));

		// The divider's right-hand view opens the full village list of the country.
		list.getAdapter().getView(5, null, list).findViewById(R.id.rightView).performClick();
		assertEquals(VillageListActivity.class.getName(), shadowOf(top5).getNextStartedActivity().getComponent().getClassName());

		// For Germany a click on row 4 also opens the viewer at position 1, so photo positions are
		// counted from the photos' own first row, not from a fixed row 6.
		Top5ListActivity germany = loaded(Top5ListActivity.class, new Intent(app, Top5ListActivity.class).putExtra("countryName", "Duitsland"));
		StandIn.click(list(germany), 4);
		viewer = shadowOf(germany).getNextStartedActivity();
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals("Nebelhorn", viewer.getStringArrayListExtra("descriptions").get(1));
	}

	@Test
	public void villageListShowsEveryPlaceUnderLetters() {
		Top5ListActivity top5 = top5();
		list(top5).getAdapter().getView(5, null, list(top5)).findViewById(R.id.rightView).performClick();
		// This screen's list has no visibility gate, so the activity is built directly.
		VillageListActivity villages = Robolectric.buildActivity(VillageListActivity.class, shadowOf(top5).getNextStartedActivity()).setup().get();
		ListView list = list(villages);
		// The list's adapter is a HeaderViewListAdapter, so the fast-scroll adapter is taken from
		// inside it.
		FastScrollArrayAdapter adapter = (FastScrollArrayAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// There is one section per first letter that occurs among the names, in alphabetical
		// order.
		assertArrayEquals(new String[] { "A", "C", "L", "T", "V" }, adapter.getSections());
		String[] rows = { "A", "Alpe d'Huez", "Avoriaz", "C", "Chamonix", "L", "La Plagne", "Les Deux Alpes", "T", "Tignes", "V", "Val Thorens" };
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = adapter.getView(i, null, list);
			// Letter header rows have no MainText view and show their letter in section_header
			// instead.
			assertEquals(rows[i], text(row, row.findViewById(R.id.MainText) == null ? R.id.section_header : R.id.MainText));
		}

		// Clicking row 3, the "C" header, starts nothing; row 4, Chamonix, opens its menu with id
		// 104.
		StandIn.click(list, 3);
		assertNull(shadowOf(villages).getNextStartedActivity());
		StandIn.click(list, 4);
		Intent menu = shadowOf(villages).getNextStartedActivity();
		assertEquals("Chamonix", menu.getStringExtra("villageName"));
		assertEquals(104, menu.getIntExtra("villageID", 0));
	}

	@Test
	public void villageMenuRowsOpenTheirScreens() {
		VillageMenuActivity menu = tignes();
		assertEquals("Tignes", text(menu.getWindow().getDecorView(), R.id.Header));
		assertEquals("Espace Killy", text(menu.getWindow().getDecorView(), R.id.SubHeader));
		String[] rows = app.getResources().getStringArray(R.array.village_menu);
		// Two rows follow the village_menu entries; the second to last is the favorite infobox
		// used in the favorite tests.
		assertEquals(rows.length + 2, list(menu).getCount());
		// Each entry matches the village_menu row at the same index; null marks rows that open a
		// link with a view intent instead of a screen.
		Class<?>[] screens = { SnowHeightsActivity.class, WeatherReportActivity.class, null, AreaInfoActivity.class, PhotosActivity.class,
				SkiMapActivity.class, WebcamsActivity.class, ProblemReportActivity.class, null };
		for (int i = 0; i < rows.length; i++) {
			// All rows are clicked on the same menu, and the intent each click started is taken
			// before the next one.
			Intent intent = open(menu, rows[i]);
			if (screens[i] == null)
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
			else
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
	}

	@Test
	public void videoRowOpensTheWatchLink() {
		// The video link is base plus watch?v= and an id that ends with the place id 101.
		assertEquals(base + "watch?v=weerbericht101", open(tignes(), "Video weerbericht").getDataString());
	}

	@Test
	public void holidayRowOpensThePlaceLink() {
		// The holiday link is base plus aanbod/ and the place id.
		assertEquals(base + "aanbod/101", open(tignes(), "Wintersport vakantieaanbod").getDataString());
	}

	/**
	 * Reads the device's favorites back from the service, giving place ids in the order the
	 * service returns them; a result other than 0 fails the test.
	 */
	private List<Integer> serviceFavorites(FooterBarActivity activity) {
		XMLResponseHandler load = new XMLResponseHandler();
		assertEquals(0, activity.favoWebserviceConnector(load, "load", "", Preferences.getUDID(app), ""));
		List<Integer> ids = new ArrayList<Integer>();
		for (nl.zendavia.bizztravel.object.Favorite f : load.getParsedData())
			ids.add(f.getPlaceID());
		return ids;
	}

	@Test
	public void favoriteIsAddedAndRemovedFromMenuAndSnowHeights() {
		VillageMenuActivity menu = tignes();
		ListView list = list(menu);
		// The row view taken before the click is read again after it, so the infobox text is
		// expected to change in that same view.
		View infobox = list.getAdapter().getView(list.getCount() - 2, null, list);
		StandIn.click(list, list.getCount() - 2);
		// Adding runs in the background, so the test waits until the local preference shows place
		// 101.
		StandIn.waitUntil(() -> Preferences.isFavorite(app, 101));
		assertEquals(app.getString(R.string.remove_from_favorites), text(infobox, R.id.infobox_text));
		assertEquals(List.of(101), serviceFavorites(menu));

		// Snow heights opened while 101 is a favorite offer removal; tapping its favorite bar
		// removes it, shows a toast and turns the bar back to adding.
		SnowHeightsActivity heights = Robolectric.buildActivity(SnowHeightsActivity.class, open(menu, "Sneeuwhoogtes")).setup().get();
		assertEquals(app.getString(R.string.remove_from_favorites), text(heights.getWindow().getDecorView(), R.id.favorite_text));
		heights.findViewById(R.id.favorite_bar).performClick();
		StandIn.waitUntil(() -> !Preferences.isFavorite(app, 101));
		assertEquals(app.getString(R.string.removed_from_favorites), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.add_favorites), text(heights.getWindow().getDecorView(), R.id.favorite_text));
		assertTrue(serviceFavorites(menu).isEmpty());
	}

	@Test
	public void tenthFavoriteLimitRefusesAdding() {
		// Ten local favorites, ids 901 to 910, reach the limit before Tignes is tried.
		for (int i = 1; i <= 10; i++)
			Preferences.addFavorite(app, 900 + i);
		VillageMenuActivity menu = tignes();
		StandIn.click(list(menu), list(menu).getCount() - 2);
		// At the limit an alert with the fifth entry of the errors array is shown instead of
		// adding.
		assertEquals(app.getResources().getStringArray(R.array.errors)[4], shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// A condition that always holds makes waitUntil idle the main looper once, so posted work
		// runs before the checks that nothing was added.
		StandIn.waitUntil(() -> true);
		assertFalse(Preferences.isFavorite(app, 101));
		assertTrue(serviceFavorites(menu).isEmpty());
	}

	@Test
	public void snowHeightsShowThePlacesFigures() {
		VillageMenuActivity menu = tignes();
		SnowHeightsActivity heights = Robolectric.buildActivity(SnowHeightsActivity.class, open(menu, "Sneeuwhoogtes")).setup().get();
		View screen = heights.getWindow().getDecorView();
		assertTrue(text(screen, R.id.information).startsWith("In het skigebied Tignes heeft het op 13"));
		assertTrue(text(screen, R.id.information).endsWith("Er viel toen 23 cm."));
		assertEquals("190 cm", text(screen, R.id.north_top));
		assertEquals("102 cm", text(screen, R.id.south_middle));
		assertEquals("Poedersneeuw", text(screen, R.id.conditions_offtrack));
		assertEquals("Sneeuwzeker", text(screen, R.id.conditions_village));
		assertEquals("185 van 225 km", text(screen, R.id.open_tracks));
		assertEquals("46 van 52", text(screen, R.id.open_lifts));
		assertTrue(text(screen, R.id.wintersportweerman_says).startsWith("Na de sneeuwval"));
		assertTrue(text(screen, R.id.wintersportweerman_says).contains(" in Tignes & Val Claret er "));

		heights.findViewById(R.id.share_bar).performClick();
		Intent share = shadowOf(heights).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text combines the place name, the valley and mountain snow (60 and 185 cm) and
		// the place's holiday link.
		assertEquals("Sneeuwhoogtes in Tignes: Dal 60cm, Berg 185cm. Meer op " + base + "aanbod/101", share.getStringExtra(Intent.EXTRA_TEXT));
		heights.findViewById(R.id.problem_bar).performClick();
		Intent problem = shadowOf(heights).getNextStartedActivity();
		assertEquals(ProblemReportActivity.class.getName(), problem.getComponent().getClassName());
		assertEquals("Tignes", problem.getStringExtra("villageName"));
	}

	@Test
	public void weatherReportShowsFourPeriodsAPage() {
		Intent intent = open(tignes(), "Weerbericht");
		// The menu hands the periods to the screen in the intent, and the test reads them back to
		// build the expected texts.
		@SuppressWarnings("unchecked")
		ArrayList<WeatherPeriod> periods = (ArrayList<WeatherPeriod>) intent.getSerializableExtra("periods");
		WeatherReportActivity weather = Robolectric.buildActivity(WeatherReportActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) weather.findViewById(R.id.custom_pager);
		// Two pages of four periods each; the last period, index 7, fills the fourth slot of the
		// second page, so its views end in 4.
		assertEquals(2, pager.getAdapter().getCount());
		// The first page's header image shows the next arrow.
		ImageView next = (ImageView) page(pager, "Vandaag - ").findViewById(R.id.HeaderImage);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(R.drawable.next, shadowOf(next.getDrawable()).getCreatedFromResId());
		View tomorrow = page(pager, "Morgen - ");
		assertEquals("Tignes | Espace Killy", text(tomorrow, R.id.SubHeader));
		WeatherPeriod last = periods.get(7);
		assertEquals("18:00", text(tomorrow, R.id.from_time4));
		assertEquals(last.getMountainTemperature() + " °C", text(tomorrow, R.id.temp_mountain4));
		assertEquals(last.getValleySnowfall() + " cm", text(tomorrow, R.id.snowfall_valley4));
		assertEquals(last.getFrostline() + " m", text(tomorrow, R.id.frostline4));
		assertEquals(last.getMountainWinddirection() + " " + last.getMountainWindspeed(), text(tomorrow, R.id.wind_mountain4));
		// The weather icon's drawable name is its text lowercased with spaces removed and hyphens
		// turned into underscores, so "A-b C" would become "a_bc".
		String icon = last.getWeathericon().toLowerCase().replace(" ", "").replace("-", "_");
		int iconId = app.getResources().getIdentifier(icon, "drawable", app.getPackageName());
		assertEquals(iconId, shadowOf(((ImageView) tomorrow.findViewById(R.id.weather_image4)).getDrawable()).getCreatedFromResId());
		// The valley wind direction lowercased names its drawable.
		int windId = app.getResources().getIdentifier(last.getValleyWinddirection().toLowerCase(), "drawable", app.getPackageName());
		assertEquals(windId, shadowOf(((ImageView) tomorrow.findViewById(R.id.wind_image_valley4)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void areaInfoShowsLiftsHeightsAndSlopes() {
		AreaInfoActivity area = Robolectric.buildActivity(AreaInfoActivity.class, open(tignes(), "Gebiedsinformatie")).setup().get();
		ViewPager pager = (ViewPager) area.findViewById(R.id.custom_pager);
		// Pages are taken by child index: child 1 holds the lifts and heights, child 0 the slopes.
		View first = pager.getChildAt(1), second = pager.getChildAt(0);
		assertEquals("21", text(first, R.id.drag));
		assertEquals("3", text(first, R.id.gondola));
		assertEquals("3101 m", text(first, R.id.high_point));
		assertEquals("1301 m", text(first, R.id.low_point));
		assertEquals("190 km", text(second, R.id.track_length));
		// Each share is rounded from the track length: 92 of 190 is 48%, 61 is 32% and 37 is
		// 19.5%, shown as 20%.
		assertEquals("92 km (48%)", text(second, R.id.easy_length));
		assertEquals("61 km (32%)", text(second, R.id.medium_length));
		assertEquals("37 km (20%)", text(second, R.id.hard_length));
		// Each slope bar is a third of the screen wide, and its orange part is that width times
		// the slope's share, cut to an int; with a third of 160 pixels, 92 / 190 * 160 = 77.47
		// gives 77.
		int third = app.getResources().getDisplayMetrics().widthPixels / 3;
		assertEquals((int) (92f / 190 * third), second.findViewById(R.id.easy_orange).getLayoutParams().width);
		// The orange and white parts of a bar together always fill the whole third.
		assertEquals(third, second.findViewById(R.id.hard_orange).getLayoutParams().width + second.findViewById(R.id.hard_white).getLayoutParams().width);
	}

	@Test
	public void webcamsShowAPageAndImageEach() {
		WebcamsActivity webcams = Robolectric.buildActivity(WebcamsActivity.class, open(tignes(), "Webcams")).setup().get();
		ViewPager pager = (ViewPager) webcams.findViewById(R.id.custom_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Each webcam page holds a loader whose child 0 is shown while loading and child 1 is the
		// image.
		ViewGroup loader = (ViewGroup) page(pager, "Grande Motte").findViewById(R.id.Webcam);
		// Finding the second page confirms there is one page per webcam.
		page(pager, "Val Claret");
		ImageView image = (ImageView) loader.getChildAt(1);
		// The image loads in the background; once it is visible the loading view is expected to be
		// gone.
		StandIn.waitUntil(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, loader.getChildAt(0).getVisibility());
		assertNotNull(image.getDrawable());
	}

	@Test
	public void skiMapLoadsTheMapImage() {
		SkiMapActivity map = Robolectric.buildActivity(SkiMapActivity.class, open(tignes(), "Skikaart")).setup().get();
		// The map is shown as HTML data whose img tag points at images/map/ plus the place id.
		String html = shadowOf((WebView) map.findViewById(R.id.SkiMap)).getLastLoadData().data;
		assertTrue(html.contains("<img src=\"" + base + "images/map/101.png\""));
	}

	@Test
	public void problemReportLoadsTheVillagesPage() {
		ProblemReportActivity problem = Robolectric.buildActivity(ProblemReportActivity.class, open(tignes(), "Probleem melden")).setup().get();
		WebView webview = (WebView) problem.findViewById(R.id.webview);
		// The page URL is the problem_Link string with the village name appended.
		assertEquals(app.getString(R.string.problem_Link) + "Tignes", shadowOf(webview).getLastLoadedUrl());

		// Only the problem page's own host is answered with the credentials.
		final List<String> answers = new ArrayList<String>();
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				answers.add("proceed");
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		};
		// The client is called for a foreign host first and the service's own host second, and the
		// answers must follow in that order: cancel, then proceed.
		shadowOf(webview).getWebViewClient().onReceivedHttpAuthRequest(webview, handler, "elders.example", "Beheer");
		shadowOf(webview).getWebViewClient().onReceivedHttpAuthRequest(webview, handler, Uri.parse(base).getHost(), "Beheer");
		assertEquals(List.of("cancel", "proceed"), answers);
	}
}
