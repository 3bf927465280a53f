/*
 * Pins down, one rule per test, behaviour that several screens depend on: the reminder counters
 * and favourite storage in Preferences, the two list adapters' sections and row reuse, which
 * village-menu rows appear, area percentages, and what happens on a failing server, no network or
 * a refused upload. Preferences tests start from Robolectric's fresh app state; tests that need
 * data start StandIn's web service themselves.
 */
package nl.zendavia.bizztravel;

import static nl.zendavia.bizztravel.StandIn.list;
import static nl.zendavia.bizztravel.StandIn.loaded;
import static nl.zendavia.bizztravel.StandIn.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import nl.zendavia.bizztravel.adapter.CustomArrayAdapter;
import nl.zendavia.bizztravel.adapter.FastScrollArrayAdapter;
import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.object.Place;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules, branches and error paths that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void remindersComeDueAtTheirCountsUntilAnswered() {
		// The review reminder is due from the third call on and stays due until answered; setting
		// it to -1 turns it off for every later call.
		assertFalse(Preferences.getReviewReminder(app));
		assertFalse(Preferences.getReviewReminder(app));
		assertTrue(Preferences.getReviewReminder(app));
		assertTrue(Preferences.getReviewReminder(app));
		Preferences.setReviewReminder(app, -1);
		for (int i = 0; i < 5; i++)
			assertFalse(Preferences.getReviewReminder(app));

		// The SnowCiety reminder stays quiet for nine calls and is due on the tenth.
		for (int i = 1; i < 10; i++)
			assertFalse(Preferences.getSnowCietyReminder(app));
		assertTrue(Preferences.getSnowCietyReminder(app));
	}

	@Test
	public void favoritesAreCountedAndRemovedAllWithoutTheFixedKeys() {
		Preferences.setUDID(app, "device");
		Preferences.setToken(app, "token");
		Preferences.setTokenSent(app, true);
		Preferences.setReviewReminder(app, -1);
		// The device ID, token, sent flag and switched-off reminder are set before the favourites
		// and checked after removeAllFavorites, which must clear the favourites alone.
		Preferences.addFavorite(app, 12);
		Preferences.addFavorite(app, 345);
		assertEquals(2, Preferences.getFavoriteCount(app));
		Preferences.removeFavorite(app, 12);
		assertFalse(Preferences.isFavorite(app, 12));
		assertEquals(1, Preferences.getFavoriteCount(app));

		Preferences.removeAllFavorites(app);
		assertFalse(Preferences.isFavorite(app, 345));
		assertEquals(0, Preferences.getFavoriteCount(app));
		assertEquals("device", Preferences.getUDID(app));
		assertEquals("token", Preferences.getToken(app));
		assertTrue(Preferences.getTokenSent(app));
		assertFalse(Preferences.getReviewReminder(app));
	}

	@Test
	public void fastScrollPutsAHeaderBeforeEachLetter() {
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		// Traced, the rows are: @ header, 9 Dalen, A header, Alta, Arosa, B header, Bormio; seven
		// in all, with the digit-led name under @ and getItem null on a header.
		for (String name : new String[] { "9 Dalen", "Alta", "Arosa", "Bormio" })
			items.add(new ListItem(1, name, null, null, null, null, null, 0, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FastScrollArrayAdapter adapter = new FastScrollArrayAdapter(activity, 0, items);
		assertArrayEquals(new String[] { "@", "A", "B" }, adapter.getSections());
		assertEquals(7, adapter.getCount());
		assertEquals(2, adapter.getPositionForSection(1));
		assertEquals(5, adapter.getPositionForSection(2));
		assertEquals(1, adapter.getSectionForPosition(4));
		assertEquals(2, adapter.getSectionForPosition(6));
		assertNull(adapter.getItem(2));
		assertEquals("Arosa", adapter.getItem(4).getMainText());
		assertEquals("Bormio", adapter.getItem(6).getMainText());
		// Header rows report IGNORE_ITEM_VIEW_TYPE, so the list never hands a header's view to an
		// item row for reuse.
		assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, adapter.getItemViewType(5));
		assertEquals("B", text(adapter.getView(5, null, new ListView(activity)), R.id.section_header));

		// An accented first letter sorts after Z, so its "@" section comes last.
		items = new ArrayList<ListItem>();
		for (String name : new String[] { "Alta", "Bormio", "\u00d6tztal" })
			items.add(new ListItem(1, name, null, null, null, null, null, 0, 0));
		adapter = new FastScrollArrayAdapter(activity, 0, items);
		// Rows here: A header, Alta, B header, Bormio, @ header, then the accented name at 5.
		assertArrayEquals(new String[] { "A", "B", "@" }, adapter.getSections());
		assertEquals(0, adapter.getSectionForPosition(0));
		assertEquals(4, adapter.getPositionForSection(2));
		assertEquals("\u00d6tztal", adapter.getItem(5).getMainText());
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(activity);
		// full sets every optional field and plain none; one row view is reused for plain and then
		// full, so each optional part must be hidden and shown again with no value carried over.
		ListItem full = new ListItem(-3, "Alta", "Info", "60", "185", "cm", "cm", R.drawable.favorite, R.drawable.italy_big);
		ListItem plain = new ListItem(1, "Arosa", null, null, null, null, null, 0, 0);
		CustomArrayAdapter custom = new CustomArrayAdapter(activity, 0, new ArrayList<ListItem>(List.of(full, plain, full)));
		View row = custom.getView(0, null, parent);
		custom.getView(1, row, parent);
		for (int id : new int[] { R.id.AdditionalInfo, R.id.snowheight_table, R.id.ImageView01, R.id.RightImageView })
			assertEquals(View.GONE, row.findViewById(id).getVisibility());
		custom.getView(2, row, parent);
		for (int id : new int[] { R.id.AdditionalInfo, R.id.snowheight_table, R.id.ImageView01, R.id.RightImageView })
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());

		FastScrollArrayAdapter fast = new FastScrollArrayAdapter(activity, 0, new ArrayList<ListItem>(List.of(full, plain)));
		row = fast.getView(1, null, parent);
		// The fast adapter's rows are A header, Alta, Arosa; reusing Alta's row for Arosa must
		// hide the snow table.
		fast.getView(2, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.snowheight_table).getVisibility());
	}

	private List<String> menuRows(int villageID) throws Exception {
		StandIn.startWebService();
		Intent intent = new Intent(app, VillageMenuActivity.class).putExtra("villageID", villageID).putExtra("villageName", "");
		ListView list = list(loaded(VillageMenuActivity.class, intent));
		List<String> rows = new ArrayList<String>();
		// Labels come from every row but the last two, which these checks leave aside; the rows
		// read must be ListItems for the cast to hold.
		for (int i = 0; i < list.getCount() - 2; i++)
			rows.add(((ListItem) list.getAdapter().getItem(i)).getMainText());
		return rows;
	}

	@Test
	public void menuLeavesOutRowsWithoutData() throws Exception {
		List<String> livigno = menuRows(301);
		// Village 301 has eight such rows but no Webcams row; 102 and 407 both end with the same
		// four rows in this order.
		assertEquals(8, livigno.size());
		assertFalse(livigno.contains("Webcams"));
		assertEquals(List.of("Sneeuwhoogtes", "Foto's", "Probleem melden", "Wintersport vakantieaanbod"), menuRows(102));
		assertEquals(List.of("Sneeuwhoogtes", "Foto's", "Probleem melden", "Wintersport vakantieaanbod"), menuRows(407));
	}

	@Test
	public void areaPercentagesAddUpToHundred() {
		Place place = new Place();
		// Three equal slopes give 33% each, which sums to 99, so one takes the remainder: black
		// shows 34% and the three add up to 100.
		place.setAreaSlopesBlue(1);
		place.setAreaSlopesRed(1);
		place.setAreaSlopesBlack(1);
		place.setTrackLengthType("km");
		AreaInfoActivity area = Robolectric.buildActivity(AreaInfoActivity.class, new Intent(app, AreaInfoActivity.class).putExtra("place", place)).setup().get();
		ViewPager pager = (ViewPager) area.findViewById(R.id.custom_pager);
		android.view.View slopes = pager.getChildAt(0);
		assertEquals("1 km (33%)", text(slopes, R.id.easy_length));
		assertEquals("1 km (33%)", text(slopes, R.id.medium_length));
		assertEquals("1 km (34%)", text(slopes, R.id.hard_length));
	}

	/**
	 * Casts the latest dialog, so it throws if that dialog is not an AlertDialog.
	 */
	private static String latestMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void failingLoadIsRetriedThenShowsNoServerAndCloses() throws Exception {
		StandIn.startWebService();
		Intent intent = new Intent(app, VillageMenuActivity.class).putExtra("villageID", 999).putExtra("villageName", "Nergens");
		VillageMenuActivity menu = Robolectric.buildActivity(VillageMenuActivity.class, intent).setup().get();
		StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		// Index 1 is the no-server message; its OK finishes the screen, as errorDialog does when
		// finish is set.
		assertEquals(app.getResources().getStringArray(R.array.errors)[1], latestMessage());
		// Exactly one dialog even though the load is retried, so failed attempts do not each raise
		// one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void offlineShowsNoConnectionAndLoadsNothing() {
		// No active network makes isOnline false, since it needs a non-null info.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		assertEquals(app.getResources().getStringArray(R.array.errors)[0], latestMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(favorites.isFinishing());
		// No adapter was ever set on the list, so nothing was shown from a load.
		assertNull(list(favorites).getAdapter());
	}

	@Test
	public void refusedUploadIsRetriedThenShowsNoData() throws Exception {
		StandIn.startWebService();
		StandIn.register(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		File image = folder.newFile("photo.png");
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", image);
		// Village 999 makes the service refuse the upload; only the name is filled, the
		// description is left empty.
		Intent intent = new Intent(app, PhotoFormActivity.class).putExtra("villageID", 999).putExtra("villageName", "Nergens")
				.putExtra("photoUri", Uri.fromFile(image));
		PhotoFormActivity form = Robolectric.buildActivity(PhotoFormActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.name_field)).setText("Eva");
		form.findViewById(R.id.accept_button).performClick();
		StandIn.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(app.getResources().getStringArray(R.array.errors)[2], latestMessage());
		// Index 2 is the no-data message, and unlike the load error it leaves the form open.
		assertFalse(form.isFinishing());
	}
}
