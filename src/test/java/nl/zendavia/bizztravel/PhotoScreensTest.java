/*
 * Drives the photo screens through Robolectric by the paths a user takes: a village menu opens the
 * photo list, a row opens the viewer, the header image opens upload, and a gallery or camera pick
 * opens the form. Each test first starts StandIn's web service and registers the device;
 * background work is awaited by polling with StandIn.waitUntil or held back through the AsyncTask
 * executor. An upload's effect is checked by opening a fresh photo list for the same village.
 */
package nl.zendavia.bizztravel;

import static nl.zendavia.bizztravel.StandIn.list;
import static nl.zendavia.bizztravel.StandIn.loaded;
import static nl.zendavia.bizztravel.StandIn.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Village photos, the photo viewer, photo upload. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final String base = app.getString(R.string.base_url);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		StandIn.startWebService();
		StandIn.register(Robolectric.buildActivity(SettingsActivity.class).setup().get());
	}

	/** The photos screen of a village, opened from its village menu. */
	private PhotosActivity photos(int villageID, String name) {
		Intent intent = new Intent(app, VillageMenuActivity.class).putExtra("villageID", villageID).putExtra("villageName", name);
		VillageMenuActivity menu = loaded(VillageMenuActivity.class, intent);
		// The photos screen is built from the intent the menu starts, so it gets the village
		// extras exactly as the menu passes them.
		return loaded(PhotosActivity.class, VillageScreensTest.open(menu, "Foto's"));
	}

	@Test
	public void villagePhotosShowNewestFirst() {
		PhotosActivity photos = photos(101, "Tignes");
		ListView list = list(photos);
		String[] descriptions = { "Verse poeder in Val Claret", "Zon op de piste", "Eerste sneeuw op de Grande Motte" };
		// Rows 0 to 2 must come newest first, the reverse of Photo's natural order.
		for (int i = 0; i < 3; i++)
			assertEquals(descriptions[i], text(list.getAdapter().getView(i, null, list), R.id.PhotoDescription));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Sanne", text(first, R.id.PhotoUploader));
		assertEquals("Tignes", text(first, R.id.PhotoPlace));
		ImageView thumbnail = (ImageView) first.findViewById(R.id.Photo);
		// The thumbnail loads in the background, so the test polls until it is shown before
		// checking its drawable.
		StandIn.waitUntil(() -> thumbnail.getVisibility() == View.VISIBLE);
		assertNotNull(thumbnail.getDrawable());

		StandIn.click(list, 1);
		Intent viewer = shadowOf(photos).getNextStartedActivity();
		// A click on row 1 passes position 1 and every description, so the viewer can open on that
		// photo and page through the rest.
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals("Zon op de piste", viewer.getStringArrayListExtra("descriptions").get(1));
		first.findViewById(R.id.PhotoShare).performClick();
		// The share goes through a chooser; its EXTRA_INTENT is the inner send intent, whose text
		// is the description, a space and the photo link, as sharePhoto builds it.
		Intent share = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Verse poeder in Val Claret " + base + "images/photo/2.png", share.getStringExtra(Intent.EXTRA_TEXT));

		ListView empty = list(photos(102, "Val Thorens"));
		// A village without photos still gives two rows, the first being the infobox with the
		// no_photos text.
		assertEquals(2, empty.getCount());
		View infobox = empty.getAdapter().getView(0, null, empty);
		assertEquals(View.VISIBLE, infobox.findViewById(R.id.infobox_text).getVisibility());
		assertEquals(app.getString(R.string.no_photos), text(infobox, R.id.infobox_text));
	}

	@Test
	public void viewerMovesThroughPhotosAndWrapsAround() {
		PhotosActivity photos = photos(101, "Tignes");
		StandIn.click(list(photos), 2);
		DetailedPhotoActivity viewer = Robolectric.buildActivity(DetailedPhotoActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
		View screen = viewer.getWindow().getDecorView();
		ViewFlipper flipper = (ViewFlipper) viewer.findViewById(R.id.viewFlipper);
		// Opened on row 2, the counter reads 3 / 3: it shows the position counted from 1.
		assertEquals("3 / 3", text(screen, R.id.selectedImage));
		assertEquals("Eerste sneeuw op de Grande Motte", text(screen, R.id.imageDescription));

		// Next from the last photo wraps to the first, and two steps back from the first go to the
		// last and then the middle, so wrapping works both ways.
		viewer.findViewById(R.id.nextImage).performClick();
		assertEquals("1 / 3", text(screen, R.id.selectedImage));
		assertEquals("Verse poeder in Val Claret", text(screen, R.id.imageDescription));
		// The flipper's WebView receives HTML holding the link of the photo now shown; row 0 is
		// images/photo/2.png, row 1 images/photo/3.png.
		assertTrue(shadowOf((WebView) flipper.getChildAt(0)).getLastLoadData().data.contains(base + "images/photo/2.png"));
		viewer.findViewById(R.id.previousImage).performClick();
		viewer.findViewById(R.id.previousImage).performClick();
		assertEquals("2 / 3", text(screen, R.id.selectedImage));
		assertEquals("Zon op de piste", text(screen, R.id.imageDescription));
		assertTrue(shadowOf((WebView) flipper.getChildAt(1)).getLastLoadData().data.contains(base + "images/photo/3.png"));
	}

	/** The upload screen of Zermatt, opened by the photos screen's upload button. */
	private UploadPhotoActivity upload(PhotosActivity photos) {
		// The header image is the upload button here; the upload screen is built from the intent
		// it starts.
		photos.findViewById(R.id.HeaderImage).performClick();
		return Robolectric.buildActivity(UploadPhotoActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
	}

	private static File jpeg(File image) throws Exception {
		// A small real JPEG with one coloured pixel, so code that decodes the picked file gets a
		// readable image.
		BufferedImage pixels = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		pixels.setRGB(10, 10, 0xEB4F00);
		ImageIO.write(pixels, "jpg", image);
		return image;
	}

	/** The form with a real image file picked from the gallery. */
	private ActivityController<PhotoFormActivity> form(UploadPhotoActivity upload) throws Exception {
		File image = jpeg(folder.newFile("piste.jpg"));
		// Row 0 of the upload list asks for a gallery pick; receiveResult answers it with the
		// file's URI as a gallery app would.
		StandIn.click(list(upload), 0);
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		return Robolectric.buildActivity(PhotoFormActivity.class, shadowOf(upload).getNextStartedActivity()).setup();
	}

	/** The device's media store, reduced to handing back a scanned file's own URI. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private void send(PhotoFormActivity form, String name, String description) {
		((EditText) form.findViewById(R.id.name_field)).setText(name);
		((EditText) form.findViewById(R.id.text_field)).setText(description);
		form.findViewById(R.id.accept_button).performClick();
	}

	@Test
	public void uploadedPhotoAppearsInTheVillagesPhotos() throws Exception {
		PhotosActivity photos = photos(401, "Zermatt");
		UploadPhotoActivity upload = upload(photos);
		// Registered under the media store authority before the camera row is clicked, so
		// media-store calls made during this test reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		StandIn.click(list(upload), 1);
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes a JPEG there
		// and answers RESULT_OK with no data, as a camera app given an output does.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		PhotoFormActivity shot = Robolectric.buildActivity(PhotoFormActivity.class, shadowOf(upload).getNextStartedActivity()).setup().get();
		assertNotNull(((ImageView) shot.findViewById(R.id.chosen_foto)).getDrawable());

		PhotoFormActivity form = form(upload).get();
		assertNotNull(((ImageView) form.findViewById(R.id.chosen_foto)).getDrawable());

		// An empty name stops at the name_mandatory toast.
		send(form, "", "Zonder naam");
		assertEquals(app.getString(R.string.name_mandatory), ShadowToast.getTextOfLatestToast());
		send(form, "Eva", "Blauwe lucht boven Zermatt");
		// Polls until the latest dialog is no longer a ProgressDialog, that is until the result
		// dialog has been shown.
		StandIn.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.photo_uploaded), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the result dialog finishes the form, and the chooser started then carries the
		// image as EXTRA_STREAM.
		StandIn.waitUntil(form::isFinishing);
		Intent share = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		// A fresh photos screen for the same village lists the upload first, with the entered
		// description and name.
		ListView list = list(photos(401, "Zermatt"));
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Blauwe lucht boven Zermatt", text(newest, R.id.PhotoDescription));
		assertEquals("Eva", text(newest, R.id.PhotoUploader));
	}

	@Test
	public void closingTheFormCancelsItsUpload() throws Exception {
		ActivityController<PhotoFormActivity> form = form(upload(photos(401, "Zermatt")));
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the upload can be held while the form
		// is closed.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		send(form.get(), "Eva", "Draaien tijdens het uploaden");
		int shown = ShadowDialog.getShownDialogs().size();
		form.pause().stop().destroy();
		// The held upload runs only after destroy, and idling the main looper delivers its result;
		// no task is queued after it and no dialog is added, while the last one shown is closed,
		// so a destroyed form neither retries nor reports.
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(background.isEmpty());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
