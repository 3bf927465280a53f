package nl.zendavia.bizztravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.zendavia.bizztravel.adapter.CustomArrayAdapter;
import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.object.Place;
import nl.zendavia.bizztravel.xmlhandler.XMLPlaceHandler;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

// The menu displayed after a village has been selected.
public class VillageMenuActivity extends FooterBarActivity {
	private int villageID = 0;
	/**
	 * Stays -1 until a place load has failed on every retry, and is -1 again after a load
	 * succeeds; onResume reloads whenever it is 0 or more.
	 */
	private int errorCode = -1;
	/**
	 * Retries left after a failed place load, so one load makes at most 4 requests.
	 */
	private int connAttempt = 3;
	private int favConnAttempt = 3;
	private Activity context;
	private TextView list_infobox;
	private ListView lv;
	private ProgressBar progressBar;
	private Place place;
	private String videoUrl, villageName;
	/**
	 * Indexed in step with R.array.village_menu and village_menu_additionalinfo, so it needs at
	 * least as many entries as the menu array.
	 */
	private static final int images[] = { R.drawable.sneeuwhoogtes,	R.drawable.weerbericht, R.drawable.video_weerbericht,
			R.drawable.gebiedsinfo, R.drawable.upload_fotos, R.drawable.skikaart,
			R.drawable.webcams, R.drawable.probleem_melden, R.drawable.website };
	private boolean isFavorite, tooManyFavorites;
	private ImageView infobox_image;

	// Called when the activity is initialized.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title has to be requested before setContentView and its layout set only after
		// it; if the request fails, the default title bar is kept.
		boolean customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list);
		if (customTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}
		super.onCreate(savedInstanceState);

		context = this;

		// Read the village ID and village name passed by the previous screen.
		Bundle extras = getIntent().getExtras();
		villageID = extras.getInt("villageID");
		villageName = extras.getString("villageName");

		logVillageEvent("Scherm Favorieten / Dorp");

		// Get the infobox at the bottom of the menu, which shows
		// the favorite image and text.
		View footer_favo = getLayoutInflater().inflate(R.layout.list_infobox, null);
		footer_favo = footer_favo.getRootView();

		infobox_image = (ImageView) footer_favo.findViewById(R.id.infobox_right_image);
		infobox_image.setImageResource(R.drawable.empty_favorite);

		list_infobox = (TextView) footer_favo.findViewById(R.id.infobox_text);
		list_infobox.setTextSize(18);
		list_infobox.setText(R.string.add_favorites);

		// Progress ring shown while retrieving data from the web service.
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);

		// Check internet connection.
		if (isOnline()) {
			progressBar.setVisibility(View.VISIBLE);
			// The result is handled on the UI thread only after onCreate returns, so lv and its
			// listener are set up by then even though they are assigned below.
			new XMLParser().execute(String.valueOf(villageID));
		} else {
			progressBar.setVisibility(View.GONE);
			errorDialog(0, progressBar, true);
		}

		ImageView footer = (ImageView) getLayoutInflater().inflate(R.layout.bizztravel_logo, null);

		// The main menu of the village.
		lv = (ListView) findViewById(android.R.id.list);
		// The favorite infobox footer is clickable. The logo footer is added as not selectable, so
		// clicks on it are not delivered.
		lv.addFooterView(footer_favo, null, true);
		lv.addFooterView(footer, null, false);
		// Kept hidden until the place data has loaded.
		lv.setVisibility(View.GONE);

		final String[] menuItems = getResources().getStringArray(R.array.village_menu);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Get the clicked item in the menu.
				ListItem item = (ListItem) lv.getAdapter().getItem(position);
				// The last two positions are the footers. Only the infobox can be clicked, so this
				// branch toggles the favorite.
				if (position >= lv.getCount() - 2) {
					String action = (isFavorite ? "remove" : "add");
					// The limit only blocks adding; a current favorite can always be removed.
					if (tooManyFavorites && isFavorite == false)
						errorDialog(4, null, false);
					else if (isOnline()) {

						if (isFavorite) {
							logVillageEvent("Actie Favorieten / Dorp 'Favoriet verwijderen'");
						} else {
							logVillageEvent("Actie Favorieten / Dorp 'Favoriet toevoegen'");
						}

						// AsyncTask for updating favorites.
						progressBar.setVisibility(View.VISIBLE);
						new FavoritesParser().execute(action);
					}
					else
						errorDialog(0, null, false);
				} else {
					// Start the corresponding activity
					if (item.getMainText().equals(menuItems[0])) {
						Intent newIntent = new Intent(view.getContext(), SnowHeightsActivity.class);
						newIntent.putExtra("place", place);
						newIntent.putExtra("villageID", villageID);
						newIntent.putExtra("isFavorite", isFavorite);
						startActivity(newIntent);
					} else if (item.getMainText().equals(menuItems[1])) {
						Intent newIntent = new Intent(view.getContext(), WeatherReportActivity.class);
						newIntent.putExtra("villageName", place.getName());
						newIntent.putExtra("streeknaam", place.getStreeknaam());
						newIntent.putExtra("periods", place.getWeatherPeriods());
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(newIntent);
					} else if (item.getMainText().equals(menuItems[2])) {
						logVillageEvent("Scherm Favorieten / Dorp / Video weerbericht");
						// Rewrites an embed-style link into a watch link, e.g. ".../v/abc" becomes
						// ".../watch?v=abc".
						Uri uri = Uri.parse(videoUrl.replace("/v/", "/watch?v="));
						Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(newIntent);
					} else if (item.getMainText().equals(menuItems[3])) {
						Intent newIntent = new Intent(view.getContext(), AreaInfoActivity.class);
						newIntent.putExtra("place", place);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(newIntent);
					} else if (item.getMainText().equals(menuItems[4])) {
						Intent newIntent = new Intent(view.getContext(), PhotosActivity.class);
						newIntent.putExtra("place", place);
						newIntent.putExtra("villageID", villageID);
						newIntent.putExtra("villageName", place.getName());
						newIntent.putExtra("areaName", place.getStreeknaam());

						startActivity(newIntent);
					} else if (item.getMainText().equals(menuItems[5])) {
						Intent newIntent = new Intent(view.getContext(), SkiMapActivity.class);
						newIntent.putExtra("mapLink", place.getMap());
						newIntent.putExtra("villageName", place.getName());
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						startActivity(newIntent);
					} else if (item.getMainText().equals(menuItems[6])) {
						Intent newIntent = new Intent(view.getContext(), WebcamsActivity.class);
						newIntent.putExtra("webcams", place.getWebcams());
						newIntent.putExtra("villageName", place.getName());
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						startActivity(newIntent);
					} else if (item.getMainText().equals(menuItems[7])) {
						Intent newIntent = new Intent(view.getContext(), ProblemReportActivity.class);
						newIntent.putExtra("villageName", place.getName());
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(newIntent);
					} else if (item.getMainText().equals(menuItems[8])) {
						logVillageEvent("Actie Favorieten / Dorp 'Wintersport vakantieaanbod'");
						Intent BrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(place.getLink()));
						startActivity(BrowserIntent);
					}
				}
			}
		});
	}

	private void logVillageEvent(String event) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", villageName);

		FlurryAgent.logEvent(event, parameters); 
	}

	@Override
	protected void onResume() {
		// Reread on every resume so the infobox shows favorite changes made on other screens; the
		// limit is 10.
		tooManyFavorites = (Preferences.getFavoriteCount(this) >= 10);
		isFavorite = Preferences.isFavorite(this, this.villageID);

		// Update infobox so it shows the status related to the current boolean value.
		if (isFavorite) {
			infobox_image.setImageResource(R.drawable.favorite);
			list_infobox.setText(R.string.remove_from_favorites);
			infobox_image.invalidate();
			list_infobox.invalidate();
		}
		else {
			infobox_image.setImageResource(R.drawable.empty_favorite);
			list_infobox.setText(R.string.add_favorites);
			infobox_image.invalidate();
			list_infobox.invalidate();
		}

		// A failed load is retried on return, with a full set of attempts because connAttempt was
		// reset to 3.
		if (errorCode >= 0) {
			if (isOnline()) {
				progressBar.setVisibility(View.VISIBLE);
				new XMLParser().execute(String.valueOf(villageID));
			} else {
				progressBar.setVisibility(View.GONE);
				errorDialog(0, progressBar, true);
			}
		}
		super.onResume();
	}

	// Class for treating XML input and shaping it as a Place object.
	public class XMLParser extends AsyncTask<String, Void, Integer> {
		XMLPlaceHandler placeHandler;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Register the authenticator for the web service.
				Authenticator.setDefault(new MyAuthenticator());

				// Connect with the web service.
				String link = getResources().getString(R.string.base_url) + 
						getResources().getString(R.string.place_feed) + params[0];

				URL url = new URL(link);

				URLConnection conn = url.openConnection();
				// Each timeout is 10 seconds, so one attempt waits up to about 20 seconds before
				// failing.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);

				// Parse web service response.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				
				placeHandler = new XMLPlaceHandler();
				
				xr.setContentHandler(placeHandler);

				xr.parse(new InputSource(conn.getInputStream()));

			} catch (IOException e) {
				e.printStackTrace();
				FlurryAgent.onError("no_server", // errorId 
				        e.getMessage(),          // message
				        e.getClass().getName()); // errorClass

				return 1;
			} catch (Exception e) {
				e.printStackTrace();

				FlurryAgent.onError("no_data", // errorId 
				                    e.getMessage(),          // message
				                    e.getClass().getName()); // errorClass
				return 2;
			}

			// Parsing can finish without the handler reporting completion; that case counts as
			// missing data (code 2).
			if (placeHandler.isDone()) {
				return 0;
			} else {
				FlurryAgent.onError("no_data", "No data could be obtained from the connection", getClass().getName());
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer errorCode){
			if (errorCode == 0) {
				VillageMenuActivity.this.errorCode = -1;

				// Get the parsed data and present it in the screen.
				place = placeHandler.getParsedData().getPlace();
				videoUrl = placeHandler.getParsedData().getWeatherVideoURL();

				TextView header = (TextView) findViewById(R.id.Header);
				header.setText(place.getName());

				TextView subHeader = (TextView) findViewById(R.id.SubHeader);
				subHeader.setText(place.getStreeknaam());

				final String[] menuItems = getResources().getStringArray(R.array.village_menu);
				final String[] additionalInfos = getResources().getStringArray(R.array.village_menu_additionalinfo);

				boolean snowhEmpty, areaEmpty, weatherEmpty, webcamEmpty, mapEmpty, videoEmpty;

				snowhEmpty = place.getSnowheightsEmpty();
				areaEmpty = place.getAreaEmpty();
				// Indices 0 to 6 are dropped when their data is empty. Entries 7 and 8 are always
				// shown.
				weatherEmpty = (place.getWeatherPeriods().size() == 0);
				webcamEmpty = (place.getWebcams().size() == 0);
				mapEmpty = place.getMap().equals("");
				videoEmpty = videoUrl.equals("");

				ArrayList<ListItem> items = new ArrayList<ListItem>();

				for (int i = 0; i < menuItems.length; i++) {
					ListItem item = new ListItem(0, menuItems[i], additionalInfos[i], null, null, null, null, images[i], 0);

					if (!(webcamEmpty && i == 6) && !(mapEmpty && i == 5) && !(areaEmpty && i == 3) && !(videoEmpty && i == 2) && !(weatherEmpty && i == 1) && !(snowhEmpty && i == 0))
						items.add(item);
				}

				// Customize the listview and hide the progress ring.
				lv.setAdapter(new CustomArrayAdapter(context, 0, items));
				progressBar.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);

			} else {
				// If an error occurs, try to retrieve the data again. This happens a predefined number of times.
				if (connAttempt > 0) {
					connAttempt--;
					// A new task is needed for each retry because an AsyncTask runs only once.
					new XMLParser().execute(String.valueOf(villageID));
				} else {
					// After all retries have failed, an error dialog appears.
					VillageMenuActivity.this.errorCode = errorCode;
					// Reset so that the next reload in onResume gets all its retries again.
					connAttempt = 3;
					errorDialog(VillageMenuActivity.this.errorCode, null, true);
				}
			}
		}
	}

	// Adds or removes the village as a favorite at the web service.
	public class FavoritesParser extends AsyncTask<String, Void, Integer> {
		XMLResponseHandler responseHandler = new XMLResponseHandler();

		String action;

		@Override
		protected Integer doInBackground(String... params) {
			// Kept in a field so onPostExecute and any retry use the same action.
			action = params[0];

			//If a favorite must be added, a token is obtained for this purpose.
			String token = "";
			String dorpID = String.valueOf(villageID);

			// Only adding sends a token; removing sends an empty one.
			if (action.equals("add")) {
				token = Preferences.getToken(context);
			}

			// Call web service to update the favorites.
			return favoWebserviceConnector(responseHandler, action, dorpID, Preferences.getUDID(context), token);
		}

		@Override
		protected void onPostExecute(Integer errorCode) {
			// If response is successful
			if(errorCode == 0) {
				favConnAttempt = 3;
				if (action.equals("add")) {
					// Built with its own layout, so it needs a Toast with a custom view rather
					// than makeText.
					Toast toast = new Toast(getApplicationContext());
					toast.setDuration(Toast.LENGTH_LONG);

					View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast,null);
					toast.setView(v);

					TextView text = (TextView)v.findViewById(R.id.text);
					text.setText(R.string.updated_on_favorites);
					text = (TextView)v.findViewById(R.id.title);
					text.setText(R.string.added_to_favorites);

					// Show toast, giving the user an instant confirmation.
					toast.show();

					// Add to favorites and set configurations accordingly
					Preferences.addFavorite(context, villageID);
					isFavorite = true;

					infobox_image.setImageResource(R.drawable.favorite);
					list_infobox.setText(R.string.remove_from_favorites);

					infobox_image.invalidate();
					list_infobox.invalidate();

					progressBar.setVisibility(View.GONE);

				} else if (action.equals("remove")) {
					// Show toast
					Toast toast = Toast.makeText(getApplicationContext(), R.string.removed_from_favorites, Toast.LENGTH_LONG);
					toast.show();

					// Remove from favorites and set configurations accordingly
					Preferences.removeFavorite(context, villageID);
					isFavorite = false;

					infobox_image.setImageResource(R.drawable.empty_favorite);
					list_infobox.setText(R.string.add_favorites);

					infobox_image.invalidate();
					list_infobox.invalidate();

					progressBar.setVisibility(View.GONE);
				}
			} else {
				// If an error occurred, try again. The number of attempts is predefined.
				if (favConnAttempt > 0) {
					favConnAttempt--;
					// The retry repeats the same action. The counter is reset after a success
					// or after every attempt has failed.
					new FavoritesParser().execute(action);
				}
				else {
					// After all retries have failed, show an error dialog.
					favConnAttempt = 3;

					errorDialog(errorCode, null, false);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}
}
