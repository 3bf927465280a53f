/*
 * Shows one village's photos in a list fetched from an XML feed, with a header button that opens
 * the upload screen for the same village. Each onResume starts an XMLParser task: its background
 * step downloads and parses the feed, and its onPostExecute on the UI thread sorts the result into
 * photos, fills and reveals the list, or starts a retry. The connAttempt counter and the photos
 * list are shared between the task and the activity's listeners, so an item click reads whatever
 * list the last successful load produced.
 */
package nl.zendavia.bizztravel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.zendavia.bizztravel.adapter.PhotoArrayAdapter;
import nl.zendavia.bizztravel.object.Photo;
import nl.zendavia.bizztravel.xmlhandler.XMLPhotoHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PhotosActivity extends FooterBarActivity {

	/**
	 * connAttempt counts the retries left after a failed load; errorCode stays -1 until a failure
	 * is recorded.
	 */
	private int connAttempt = 3, errorCode = -1;
	private List<Photo> photos;
	private ListView lv;
	private ProgressBar progressBar;
	private Activity context;
	private TextView noFotoInfobox;
	private String villageName;
	private int villageID;

	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature has to be requested before setContentView, because a window
		// feature can't be requested once content has been added; the title layout is applied only
		// if the request succeeded.
		boolean customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        
		setContentView(R.layout.photos);

		if (customTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}
		
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		villageName = extras.getString("villageName");
		String areaName = extras.getString("areaName");
		villageID = extras.getInt("villageID");

		context = this;

		// Log in Flurry
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", villageName);
		FlurryAgent.logEvent("Scherm Favorieten / Dorp / Foto's", parameters);
		
		// Bizztravel header
		TextView titleText = (TextView) this.findViewById(R.id.TitleText);
		titleText.setText(R.string.photos);

		TextView header = (TextView) this.findViewById(R.id.Header);
		header.setText(villageName);

		TextView subheader = (TextView) this.findViewById(R.id.SubHeader);
		subheader.setText(areaName);

		ImageView uploadPhoto = (ImageView) findViewById(R.id.HeaderImage);
		uploadPhoto.setImageResource(R.layout.buttonselector_upload_photo);
		uploadPhoto.setVisibility(View.VISIBLE);
		uploadPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent newIntent = new Intent(view.getContext(), UploadPhotoActivity.class);
				newIntent.putExtra("villageName", villageName);
				newIntent.putExtra("villageID", villageID);
				startActivity(newIntent);
			}
		});

		// Add a list view to contain the photos
		lv = (ListView) findViewById(android.R.id.list);
		lv.setScrollingCacheEnabled(false);
		// The list stays hidden until a successful load makes it visible, so meanwhile only the
		// progress bar shows.
		lv.setVisibility(View.GONE);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Every photo's URL and description go into two parallel lists, so the detail
				// screen gets the whole set plus the tapped position; positions match indexes in
				// photos because both footers come after all items.
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> descriptions = new ArrayList<String>();

				for (Photo photo : photos) {
					urls.add(photo.getPhotoUrl());
					descriptions.add(photo.getDescription());
				}

				Intent newIntent = new Intent(v.getContext(), DetailedPhotoActivity.class);
				newIntent.putStringArrayListExtra("urls", urls);
				newIntent.putStringArrayListExtra("descriptions", descriptions);
				newIntent.putExtra("position", position);
				startActivity(newIntent);
			}
		});

		// Make an infobox
		View infobox = getLayoutInflater().inflate(R.layout.favorites_infobox, null).getRootView();
		noFotoInfobox = (TextView) infobox.findViewById(R.id.infobox_text);
		noFotoInfobox.setText(R.string.no_photos);
		noFotoInfobox.setTextSize(10);

		// Add the infobox and the logo as list footers
		lv.addFooterView(infobox, null, false);
		ImageView footer = (ImageView) getLayoutInflater().inflate(R.layout.bizztravel_logo, null);
		lv.addFooterView(footer, null, false);
	}

	/**
	 * Runs on every return to this screen, for instance after the upload screen closes, so the
	 * feed is fetched again each time.
	 */
	@Override
	protected void onResume() {
		// Load progress bar
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);

		// Show a progress bar while waiting for the XML
		if (isOnline()) {
			progressBar.setVisibility(View.VISIBLE);

			// Parse the data
			XMLParser parser = new XMLParser();
			parser.execute(String.valueOf(villageID));
		} else {
			errorCode = 0;
			progressBar.setVisibility(View.GONE);
			errorDialog(0, progressBar, true);
		}

		super.onResume();
	}

	public class XMLParser extends AsyncTask<String, Void, Integer> {

		XMLPhotoHandler photoHandler;

		@Override
		protected Integer doInBackground(String... args) {
			try {
				// Sets the process-wide default Authenticator, which URLConnection consults when
				// the server asks for credentials.
				Authenticator.setDefault(new MyAuthenticator());

				// Example: for village 12 the request goes to base_url + photo_feed + "dorpID=12",
				// so photo_feed must end where the query parameter can start.
				URL url = new URL(getResources().getString(R.string.base_url) + getResources().getString(R.string.photo_feed) + "dorpID=" + args[0]);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000); // Set timeout to 10 seconds
				conn.setReadTimeout(10000); // Set timeout to 10 seconds

				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();
				photoHandler = new XMLPhotoHandler("");
				xr.setContentHandler(photoHandler);

				xr.parse(new InputSource(conn.getInputStream()));
			} catch (IOException e) {
				e.printStackTrace();
				FlurryAgent.onError("no_server", e.getMessage(), e.getClass().getName());
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				FlurryAgent.onError("no_data", e.getMessage(), e.getClass().getName());
				return 2;
			} 

			if (photoHandler.isDone()) {
				return 0;
			} else {
				FlurryAgent.onError("no_data", "No data could be obtained from the connection", this.getClass().getName());
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer error) {
			if (error == 0) {
				// A success refills the retry budget, so a later reload again gets all its
				// retries.
				connAttempt = 3;
				noFotoInfobox.setVisibility(View.GONE);

				photos = photoHandler.getParsedData();
				Collections.sort(photos);
				Collections.reverse(photos); // Sort in descending order to get the most current photos on top

				// If no data is found, display an infobox
				if (photos.isEmpty()) {
					noFotoInfobox.setVisibility(View.VISIBLE);
				}

				// Set an adapter (data between XML parsing activity and the UI)
				lv.setAdapter(new PhotoArrayAdapter(context, photos));
				progressBar.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			} else {
				// Retry a limited number of times before showing an error
				if (connAttempt > 0) {
					connAttempt--;

					XMLParser parser = new XMLParser();
					parser.execute(String.valueOf(villageID));
				} else {
					errorCode = error;

					connAttempt = 3;

					errorDialog(errorCode, null, true);
				}
			}
		}
	}
}
