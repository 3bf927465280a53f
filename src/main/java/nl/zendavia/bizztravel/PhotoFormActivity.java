package nl.zendavia.bizztravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PhotoFormActivity extends FooterBarActivity {

	private Activity context;
	private int connAttempt = 3;
	private String sender, description, villageName;
	private int villageID;
	private Uri photoUri;
	private Bitmap photoBitmap;
	private ImageView chosenPhoto;
	private ProgressDialog dialog;
	private boolean uploading = false;
	private PhotoResponseParser task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this comes ahead of
		// setContentView and super.onCreate.
		boolean customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.photo_form);

		if (customTitle) {
			// The custom title layout is applied only when the feature request succeeded.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}

		super.onCreate(savedInstanceState);

		context = this;

		// Set the header texts
		TextView titleText = (TextView) this.findViewById(R.id.TitleText);
		titleText.setText(R.string.photo_upload);

		TextView header = (TextView) this.findViewById(R.id.Header);
		header.setText(R.string.photo_upload);

		// The starting intent must carry villageID, villageName and photoUri. Without extras,
		// getExtras returns null and this screen cannot start.
		Bundle extras = getIntent().getExtras();
		villageID = extras.getInt("villageID");
		villageName = extras.getString("villageName");
		photoUri = extras.getParcelable("photoUri");

		// Log in Flurry
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", villageName);
		FlurryAgent.logEvent("Scherm Favorieten / Dorp / Foto's / Foto upload opties / Foto upload formulier", parameters);
		
		// Create a Bitmap object out of the selected foto
		photoBitmap = getBitmap(photoUri);

		// Show the selected foto
		chosenPhoto = (ImageView) findViewById(R.id.chosen_foto);
		// Make sure the foto nicely fits on the screen
		chosenPhoto.setMaxHeight(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 3 );
		chosenPhoto.setImageBitmap(photoBitmap);

		// Add listener to the accept button so the foto will get uploaded
		Button accept = (Button) findViewById(R.id.accept_button);
		accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Get information entered in form
				sender = ((EditText) findViewById(R.id.name_field)).getText().toString();
				description = ((EditText) findViewById(R.id.text_field)).getText().toString();

				// Only the sender name is required; an empty description is still uploaded.
				if (!sender.equals("")) {
					// Flurry parameters
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("Dorpnaam", villageName);
					parameters.put("Fotograaf", sender);
					FlurryAgent.logEvent("Actie Favorieten / Dorp / Foto's / Foto upload opties / Foto upload formulier \'Uploaden\'", parameters);

					// Upload the photo
					if (isOnline()) {
						if (!uploading) {
							// This one dialog stays up across automatic retries. It is dismissed
							// in onPostExecute on success or after the last retry.
							dialog = ProgressDialog.show(context, getResources().getString(R.string.bizztravel),
									"Bezig met uploaden...", true, true);

							task = new PhotoResponseParser();
							task.execute();

							// Blocks a second tap from starting a parallel upload. onPostExecute
							// clears it once no retry follows.
							uploading = !uploading;
						}
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
						errorDialog(0, null, false);
					}
				} else {
					// Show message why this foto can not be uploaded
					Toast toast = Toast.makeText(getApplicationContext(), R.string.name_mandatory, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	/**
	 * Make sure the selected foto doesn't exceed the max app memory size and so doesn't allocate
	 * too much memory which causes an OutOfMemoryError
	 */
	public Bitmap getBitmap(Uri photoUri) {
		Bitmap b = null;
		String data = "";

		try {
			// Resolves a MediaStore URI to its file path; a file URI has no such row, so its own
			// path is used instead.
			data = getPath(photoUri);
			if (data == null) {
				data = photoUri.getPath();
			}

			if (data == null) {
				errorDialog(3, null, true);
				return b;
			}
		} catch (Exception e) {
			errorDialog(2, null, true);
			FlurryAgent.onError("no_image_data", e.getMessage(), e.getClass().getName());
			return b;
		}

		// Bitmap creation and rescaling
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// Lets the system drop the pixel memory and decode again from the retained input when
		// memory runs short.
		options.inPurgeable = true;
		options.inInputShareable = true;
		// A 32 KB scratch buffer for the decoder to reuse.
		options.inTempStorage = new byte[32 * 1024];
		options.inSampleSize = 1; // Start with lower (1 is the lowest = good quality) sample size and increase for memory optimization

		boolean createdBitmap = false;

		// Each OutOfMemoryError doubles the sample size (1, 2, 4, 8, ...), dividing width and
		// height by it. For example, 4000x3000 at 4 gives 1000x750, 1/16 of the pixels. The loop
		// ends as soon as decodeFile returns without that error, even when it returns null.
		while (!createdBitmap) {
			try {
				b = BitmapFactory.decodeFile(data, options);
				createdBitmap = true;
			} catch (OutOfMemoryError e) {
				options.inSampleSize *= 2;
			}
		}

		// A file that cannot be decoded leaves b null; the caller still gets null after the error
		// dialog.
		if (b == null) {
			errorDialog(2, null, true);
		}

		return b;
	}

	/**
	 * Looks up the file path of the image behind the given URI.
	 */
	public String getPath(Uri uri) {
		String path = null;
		String[] projection = {MediaStore.Images.Media.DATA};

		Cursor cursor = null;

		try {
			cursor = getContentResolver().query(uri, projection, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			try {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row is read; the query is for a single image.
				cursor.moveToFirst();

				path = cursor.getString(column_index);
			} finally {
				cursor.close();
			}
		}

		return path;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A running upload is cancelled, so it neither retries nor touches this screen's dialogs.
		if (task != null) {
			task.cancel(false);
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		// Remove all drawables from view
		unbindDrawables(findViewById(R.id.RootView));

		// Release the Bitmap object
		if (photoBitmap != null) {
			// Recycled only after the views are removed, so the ImageView no longer draws it.
			photoBitmap.recycle();
		}
	}

	private void unbindDrawables(View view) {
		// Clearing the callback stops the drawable from holding a reference to the view and,
		// through it, the activity.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	/**
	 * Opens a chooser dialog so a user can pick which app to share the image.
	 */
	public void sharePhoto() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", villageName);
		parameters.put("Fotograaf", sender);
		FlurryAgent.logEvent("Actie Favorieten / Dorp / Foto's / Foto upload opties / Foto upload formulier \'Foto delen\'", parameters);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, photoUri);
		startActivity(Intent.createChooser(share, "Waarmee wilt u deze foto delen?"));

		// Closes the form once the chooser opens, so Back does not return to an already uploaded
		// photo.
		this.finish();
	}

	public class PhotoResponseParser extends AsyncTask<String, Void, Integer> {

		XMLResponseHandler responseHandler;

		@Override
		protected Integer doInBackground(String... args) {
			try {
				// Authentication
				DefaultHttpClient httpclient = new DefaultHttpClient();
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
				httpclient.getCredentialsProvider().setCredentials(serviceScope(context), creds);

				// Create a POST request with the right URL and credentials
				String url = getResources().getString(R.string.base_url) + getResources().getString(R.string.photo_service);
				HttpPost httppost = new HttpPost(url);

				// Convert Bitmap to ByteArrayBody
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// JPEG at quality 75, encoded again on every retry.
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				ByteArrayBody bab = new ByteArrayBody(bos.toByteArray(), sender + ".jpg");

				// Add the other parameters
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("action", "add"));
				nameValuePairs.add(new BasicNameValuePair("sender", sender));
				nameValuePairs.add(new BasicNameValuePair("dorpID", String.valueOf(villageID)));
				nameValuePairs.add(new BasicNameValuePair("UDID", Preferences.getUDID(context)));

				// Add them to a multipart entity
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("action", new StringBody("add"));
				reqEntity.addPart("sender", new StringBody(sender));
				reqEntity.addPart("description", new StringBody(description));
				reqEntity.addPart("dorpID", new StringBody(String.valueOf(villageID)));
				reqEntity.addPart("UDID", new StringBody(Preferences.getUDID(context)));
				reqEntity.addPart("fotodata", bab);
				reqEntity.addPart("signature", new StringBody(md5(nameValuePairs)));
				httppost.setEntity(reqEntity);

				// Disable the 'Expect-Continue'
				httppost.getParams().setParameter("http.protocol.expect-continue", false);

				// POST
				HttpResponse response = httpclient.execute(httppost);

				// Parse the XML response
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();
				responseHandler = new XMLResponseHandler();
				xr.setContentHandler(responseHandler);

				// Result codes: 0 success, 1 I/O failure, 2 any other failure or an incomplete
				// response. onPostExecute passes them on to errorDialog.
				xr.parse(new InputSource(response.getEntity().getContent()));
			} catch (IOException e) {
				e.printStackTrace();
				FlurryAgent.onError("no_server", e.getMessage(), e.getClass().getName());
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				FlurryAgent.onError("no_data", e.getMessage(), e.getClass().getName());
				return 2;
			}

			if (responseHandler.isDone()) {
				return 0;
			} else {
				FlurryAgent.onError("no_data", "No data could be obtained from the connection", this.getClass().getName());
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer error) {
			// Stays set while a retry is started, so a second tap cannot start a parallel upload.
			uploading = error != 0 && connAttempt > 0;

			if (error == 0) {
				dialog.dismiss();

				// Inform the user that the upload was successful
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.bizztravel);
				builder.setMessage(R.string.photo_uploaded);
				builder.setPositiveButton(getResources().getString(R.string.share_photo), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sharePhoto();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

				AlertDialog alert = builder.create();

				// Showing a dialog on an activity that is finishing would fail, so it is skipped
				// then.
				if (!isFinishing()) {
					alert.show();
				}
			} else {
				// Retry the upload a limited number of times before showing an error
				if (connAttempt > 0) {
					connAttempt--;

					task = new PhotoResponseParser();
					task.execute();
				} else {
					dialog.dismiss();

					connAttempt = 3;

					errorDialog(error, null, false);
				}
			}
		}
	}

}
