/*
 * Robolectric tests for the splash screen, favorites list, news bar, reminder dialogs, settings
 * screen, push broadcasts and title bar, run against a local web service that each test starts
 * through StandIn. Each test builds activities through Robolectric, seeds state with StandIn
 * helpers (registering a device, adding favorites on the service), waits for background work, then
 * checks started intents, shown dialogs, stored preferences and rendered rows. Preferences are
 * read and written through the application context, so a device registered or a favorite added in
 * one step is what the activity built next reads. Screens whose list loads in the background are
 * built through favorites(), which blocks until that list is visible.
 */
package nl.zendavia.bizztravel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Start, favorites, news bar, reminders, settings, push, title bar. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * startWebService returns at once when the base_url port already answers, so calling it before
	 * every test only launches the service the first time.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.startWebService();
	}

	/**
	 * Rows are only present once the background load has finished and the list turns visible, so
	 * tests that read rows build the screen here rather than with a bare buildActivity.
	 */
	private FavoritesActivity favorites(Intent intent) {
		return StandIn.loaded(FavoritesActivity.class, intent);
	}

	@Test
	public void firstStartRegistersAsksPushAndOpensFavorites() {
		// setup() runs create, start and resume, which starts device registration in the
		// background.
		BizzTravelActivity splash = Robolectric.buildActivity(BizzTravelActivity.class).setup().get();
		// Waiting until a UDID is stored lets the background registration finish before the
		// started services are inspected.
		StandIn.waitUntil(() -> Preferences.getUDID(splash) != null);
		// The first service the splash screen starts is expected to be the push registration
		// request.
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", push.getAction());
		// peek is used while waiting because get would consume the intent that the next lines
		// check.
		StandIn.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());
		// fresh_start tells FavoritesActivity that it was opened from the splash screen; the
		// reminder test below shows it is what lets reminder dialogs appear.
		assertTrue(next.getBooleanExtra("fresh_start", false));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineFirstStartClosesOnOkAndStopsWaiting() {
		// With no active network the splash screen shows an alert instead of registering.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BizzTravelActivity splash = Robolectric.buildActivity(BizzTravelActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the OK click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// Thread classes whose names start with BizzTravelActivity's name include its nested and
		// anonymous threads, so this waits until every such background thread has ended after OK
		// was pressed.
		StandIn.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().startsWith(BizzTravelActivity.class.getName())));
		// Once those threads are gone no next screen may have been started, which shows the OK
		// answer also cancelled the move on.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void startSendsAStoredTokenOnce() {
		// With a UDID and a token already stored, the splash screen is expected to send that token
		// rather than start a new push registration, which the final assertion checks.
		StandIn.register(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		Preferences.setToken(app, "token-1");
		BizzTravelActivity splash = Robolectric.buildActivity(BizzTravelActivity.class).setup().get();
		StandIn.waitUntil(() -> Preferences.getTokenSent(splash));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void favoritesShowHighestSnowFirstAndMarkNewSnow() {
		// Any FooterBarActivity can act as the connector for the service calls; SettingsActivity
		// is used because it builds with no extras.
		FooterBarActivity any = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		StandIn.register(any);
		// Places are added in an order unlike the expected display order, so the list has to sort
		// them itself.
		for (int place : new int[] { 203, 104, 101 })
			assertEquals(0, StandIn.favorite(any, "add", place));

		// The payload lists places with new snow, as the notification intent in the push test
		// carries; here only place 101 is marked.
		FavoritesActivity activity = favorites(new Intent(app, FavoritesActivity.class).putExtra("payload", new String[] { "101" }));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		String[] names = { "Chamonix", "Tignes", "Mayrhofen" };
		String[] mountain = { "210 cm", "185 cm", "120 cm" };
		// The three favorites come first, sorted by mountain snow from high to low: 210, 185, then
		// 120 cm.
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], StandIn.text(row, R.id.MainText));
			assertEquals(mountain[i], StandIn.text(row, R.id.MountainValue));
			int icon = ((ListItem) list.getAdapter().getItem(i)).getImage();
			// Only row 1, Tignes, which is place 101 and so the one named in the payload, gets the
			// new-snow icon; the other two keep the plain favorite icon.
			assertEquals(i == 1 ? R.drawable.sneeuwhoogtes : R.drawable.favorite, icon);
		}
		// The three favorite rows are followed by three fixed rows, the same three that trail the
		// country rows when there are no favorites.
		assertEquals(3 + 3, list.getCount());
		// Place 104 was only added on the service, so loading the list is expected to copy the
		// service's favorites into local preferences.
		assertTrue(Preferences.isFavorite(app, 104));
		assertEquals(3, Preferences.getFavoriteCount(app));
	}

	@Test
	public void noFavoritesShowsCountriesThatOpenTop5() {
		StandIn.register(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		FavoritesActivity activity = favorites(new Intent(app, FavoritesActivity.class));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// With no favorites, four country rows take the favorites' place, still followed by the
		// three trailing rows.
		assertEquals(4 + 3, list.getCount());
		// The infobox is the second-to-last row; it carries the no-favorites message.
		View infobox = list.getAdapter().getView(list.getCount() - 2, null, list);
		assertEquals(View.VISIBLE, infobox.findViewById(R.id.infobox_text).getVisibility());
		assertEquals(app.getString(R.string.no_favorite), StandIn.text(infobox, R.id.infobox_text));
		// The flag drawable shown on the Italy row is the same id handed to Top5ListActivity as
		// countryFlag.
		assertEquals(R.drawable.italy_big, ((ListItem) list.getAdapter().getItem(2)).getRightImage());

		shadowOf(list).performItemClick(2);
		Intent top5 = shadowOf(activity).getNextStartedActivity();
		assertEquals(Top5ListActivity.class.getName(), top5.getComponent().getClassName());
		assertEquals("Italië", top5.getStringExtra("countryName"));
		assertEquals(R.drawable.italy_big, top5.getIntExtra("countryFlag", 0));

		// The third-to-last row opens a link as a view intent rather than another screen.
		shadowOf(list).performItemClick(list.getCount() - 3);
		assertEquals(app.getString(R.string.snowciety_intent), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void longNewsOpensAndClosesOnTap() {
		StandIn.register(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		FavoritesActivity activity = favorites(new Intent(app, FavoritesActivity.class));
		View bar = activity.findViewById(R.id.news_bar);
		TextView news = (TextView) activity.findViewById(R.id.news);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(news.getText().toString().startsWith("Nieuw dit seizoen"));
		// The full text being taller than the view's minimum height means the bar starts collapsed
		// and has room to expand.
		int full = activity.getTextHeight(news.getText().toString());
		assertTrue(full > news.getMinimumHeight());

		// Each tap starts an animation; runToEnd jumps it to its end so the layout height holds
		// its final value, full height after the first tap and minimum height after the second.
		bar.performClick();
		runToEnd(news.getAnimation());
		assertEquals(full, news.getLayoutParams().height);
		bar.performClick();
		runToEnd(news.getAnimation());
		assertEquals(news.getMinimumHeight(), news.getLayoutParams().height);
	}

	/**
	 * Starting at time 0 and asking for the transformation at exactly the duration applies the
	 * animation's final step at once, with no frames to wait for.
	 */
	private static void runToEnd(Animation animation) {
		animation.setStartTime(0);
		animation.getTransformation(animation.getDuration(), new Transformation());
	}

	@Test
	public void freshStartShowsDueRemindersAndStoresTheAnswers() {
		StandIn.register(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		Preferences.setSnowCietyReminder(app, 8);
		Preferences.setReviewReminder(app, 1);
		favorites(new Intent(app, FavoritesActivity.class).putExtra("fresh_start", true));
		// The first fresh start with these stored settings shows no dialog; only the second one
		// below shows both reminders.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		FavoritesActivity activity = favorites(new Intent(app, FavoritesActivity.class).putExtra("fresh_start", true));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Both reminders show on the same start, the tip first and the review request second.
		assertEquals(2, shown.size());
		AlertDialog tip = (AlertDialog) shown.get(0), review = (AlertDialog) shown.get(1);
		assertEquals(app.getString(R.string.snowciety_tip), shadowOf(tip).getMessage().toString());
		assertEquals(app.getString(R.string.add_review), shadowOf(review).getMessage().toString());

		// The neutral answer on the review dialog and the positive answer on the tip each switch
		// their reminder off; the tip's positive answer also opens the same link as the trailing
		// favorites row.
		review.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog buttons post their handlers, so the looper is idled before preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Preferences.getReviewReminder(app));
		assertFalse(Preferences.getSnowCietyReminder(app));
		assertEquals(app.getString(R.string.snowciety_intent), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void settingsRemovesAllFavoritesAndShowsAbout() {
		FooterBarActivity any = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		StandIn.register(any);
		// The favorite is stored both on the service and locally so that removing all of them has
		// something to clear on each side.
		assertEquals(0, StandIn.favorite(any, "add", 101));
		Preferences.addFavorite(app, 101);

		FavoritesActivity favorites = favorites(new Intent(app, FavoritesActivity.class));
		favorites.findViewById(R.id.TitleSettingsButton).performClick();
		Intent open = shadowOf(favorites).getNextStartedActivity();
		// The intent the settings button started is replayed into a new controller, since
		// Robolectric records started activities without launching them.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, open).setup().windowFocusChanged(true);
		SettingsActivity settings = controller.get();

		// The remove-all row asks for confirmation in an alert before anything is removed.
		settings.findViewById(R.id.list_item_id).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.remove_favorites_info), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removal runs in the background and reports with a toast, so the test waits for a toast
		// to appear.
		StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.favorites_removed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Preferences.getFavoriteCount(app));
		assertFalse(Preferences.isFavorite(app, 101));
		// A fresh load from the service proves the favorites were removed there as well, not only
		// in local preferences.
		XMLResponseHandler load = new XMLResponseHandler();
		assertEquals(0, settings.favoWebserviceConnector(load, "load", "", Preferences.getUDID(app), ""));
		assertTrue(load.getParsedData().isEmpty());

		// In the links list, row 1 shows the disclaimer, row 3 the version, and row 2 opens a web
		// link.
		ListView links = (ListView) settings.findViewById(R.id.links_list);
		assertEquals(app.getString(R.string.disclaimer), StandIn.text(links.getAdapter().getView(1, null, links), R.id.infobox_text));
		assertEquals("Versie 1.0", StandIn.text(links.getAdapter().getView(3, null, links), R.id.infobox_text));
		shadowOf(links).performItemClick(2);
		assertEquals(app.getString(R.string.wintersportweerman), shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void pushRegistrationSendsTokenAndMessagePostsNotification() {
		StandIn.register(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask runnables are collected in a list instead of being run, which holds the token
		// send back so the test can confirm nothing went out during onReceive.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("nl.zendavia.bizztravel")
				.putExtra("registration_id", "token-2"));
		shadowOf(Looper.getMainLooper()).idle();
		// The token goes to the server in the background, not on the main thread of onReceive.
		assertFalse(Preferences.getTokenSent(app));
		// The queued send runs on a thread of its own, as a real executor would, and the test then
		// waits for the sent flag.
		new Thread(background.get(0)).start();
		StandIn.waitUntil(() -> Preferences.getTokenSent(app));
		assertEquals("token-2", Preferences.getToken(app));

		// The message carries a title in alert, a count in badge and a comma-separated list of
		// place ids in d.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("nl.zendavia.bizztravel")
				.putExtra("alert", "Verse sneeuw!").putExtra("badge", "2").putExtra("d", "101, 104"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIn.waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Verse sneeuw!", shadowOf(notification).getContentTitle().toString());
		// The badge value 2 becomes the count in the content text.
		assertEquals("Nieuwe sneeuw in 2 favoriete dorpen", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(FavoritesActivity.class.getName(), open.getComponent().getClassName());
		// "101, 104" is split at the comma with the space dropped, giving the payload
		// FavoritesActivity uses to mark places with new snow.
		assertArrayEquals(new String[] { "101", "104" }, open.getStringArrayExtra("payload"));
	}

	@Test
	public void titleBarOpensFavoritesAndSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each screen hides the title button that would lead to itself: settings hides its
		// settings button, favorites hides home.
		assertEquals(View.GONE, settings.findViewById(R.id.TitleSettingsButton).getVisibility());
		settings.findViewById(R.id.TitleHomeButton).performClick();
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), home.getComponent().getClassName());
		// Home is expected to carry CLEAR_TOP, so going back to favorites drops the screens
		// stacked above it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Favorites loads with the stored UDID, so a device is registered before building it.
		StandIn.register(settings);
		FavoritesActivity favorites = favorites(new Intent(app, FavoritesActivity.class));
		assertEquals(View.GONE, favorites.findViewById(R.id.TitleHomeButton).getVisibility());
		favorites.findViewById(R.id.TitleSettingsButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
	}
}
