/*
 * Shows a country's top five places followed by its photos, both fetched from the server. onCreate
 * reads the country name and flag from the intent, sets up the title, the hidden list and its
 * footers, and starts an XMLParser task when isOnline reports a connection. The task fetches the
 * country feed, then uses the parsed country ID to fetch the photo feed; onPostExecute turns both
 * into list rows or starts a retry. The task and onResume share errorCode and connAttempt, so a
 * load that fails on every attempt is run again on the next resume. Clicking a place opens
 * VillageMenuActivity and clicking a photo opens DetailedPhotoActivity.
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
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.zendavia.bizztravel.adapter.Top5ArrayAdapter;
import nl.zendavia.bizztravel.object.CountryDataSet;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.object.Photo;
import nl.zendavia.bizztravel.object.Place;
import nl.zendavia.bizztravel.object.Top5Divider;
import nl.zendavia.bizztravel.xmlhandler.XMLCountryHandler;
import nl.zendavia.bizztravel.xmlhandler.XMLPhotoHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Top5ListActivity extends FooterBarActivity {
	
		/**
		 * Stays -1 until a load has failed on every attempt, and is -1 again after a load succeeds.
		 * onResume reloads only when it is 0 or more.
		 */
		private int errorCode = -1;
		/**
		 * Retries left after a failed load; with 3, a load is tried up to four times (first run
		 * plus three retries) before errorDialog is shown.
		 */
		private int connAttempt = 3;
	 	private Activity context;
	 	private TextView noFotoInfobox;
		
		private CountryDataSet countryDataSet;
		private List<Photo> photos;
		private ListView lv;
		private String countryName;
		private int countryFlag;
		private ProgressBar progressBar;

		@Override
		public void onCreate(Bundle savedInstanceState) {  
	    	/* Custom titlebar */
	        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        // requestWindowFeature has to come before setContentView; Android rejects feature
	        // requests once content has been added.
	        setContentView(R.layout.list);
	        if ( customTitleSupported ) { 
	            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
	        }
			super.onCreate(savedInstanceState);
			
			context = this;

			// Get the countryname
			Intent myIntent = getIntent();
			Bundle extras = myIntent.getExtras();
			countryName = extras.getString("countryName");
			countryFlag = extras.getInt("countryFlag");
			
			// Send flurry event
			Map<String, String> params = new HashMap<String, String>();
			params.put("Landnaam", countryName);
			FlurryAgent.logEvent("Scherm Favorieten / Top 5", params);
			
			// Show progress icon
			progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
			
			
			
			if(isOnline()){
				progressBar.setVisibility(ProgressBar.VISIBLE);
				XMLParser parse = new XMLParser();
				// The name becomes args[0] in doInBackground, where it forms the last part of the
				// country feed URL.
				parse.execute(countryName);
			}
			else {
				progressBar.setVisibility(ProgressBar.GONE);
				errorDialog(0, progressBar, true);
			}
			
			
		    TextView titleText = (TextView)findViewById(R.id.TitleText);
		    titleText.setText(countryName);
		    ImageView titleImage = (ImageView)findViewById(R.id.TitleImage);
		    titleImage.setImageResource(countryFlag);
		    TextView header = (TextView)findViewById(R.id.Header);
		    header.setText(R.string.top_5);
		    
	
	        // Set click listener to respond to user selections
			lv = (ListView) findViewById(android.R.id.list);
			lv.setScrollingCacheEnabled(false);
			// Stays hidden behind the progress bar until a successful onPostExecute sets the
			// adapter and shows it.
			lv.setVisibility(ListView.GONE);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Rows are places (ListItem), the Top5Divider or photos (Photo); the divider
					// matches neither check below, so clicking it does nothing.
					Object o = lv.getAdapter().getItem(position);
			
					
					if(o instanceof ListItem){
						ListItem listItem = (ListItem) o;
						Intent myIntent = new Intent(view.getContext(), VillageMenuActivity.class);
						myIntent.putExtra("villageID", listItem.getID());
						// Strips the "N. " rank prefix added in onPostExecute; ranks run from 1 to
						// 5, so the prefix is always three characters, e.g. "3. Name" gives
						// "Name".
						myIntent.putExtra("villageName", listItem.getMainText().substring(3));
				        startActivity(myIntent);
					}
		
					
					if(o instanceof Photo) {
						ArrayList<String> urls = new ArrayList<String>();
						ArrayList<String> descriptions = new ArrayList<String>();
						// Passes every photo's URL and description in list order, so the detail
						// screen can page through all of them starting at the clicked one.
						for (Photo photo:photos) {
							urls.add(photo.getPhotoUrl());
							descriptions.add(photo.getDescription());
						}
			            Intent myIntent = new Intent(view.getContext(), DetailedPhotoActivity.class);
			            myIntent.putStringArrayListExtra("urls", urls);
			            myIntent.putStringArrayListExtra("descriptions", descriptions);
			            // The row's index in photos; there are up to five place rows and the
			            // divider above the photos.
			            myIntent.putExtra("position", photos.indexOf(o));
			            startActivity(myIntent);
					}				
				}
			});
			
			// Show infobox when no photos are loaded from server in this country
			View infobox = getLayoutInflater().inflate(R.layout.favorites_infobox, null).getRootView();
			// Hidden again by each successful load and shown only when that load returns no
			// photos.
			noFotoInfobox = (TextView)infobox.findViewById(R.id.infobox_text);
			noFotoInfobox.setText(R.string.no_photos_country);
	        noFotoInfobox.setTextSize(10.0F);
	        // Footers are added here, before onPostExecute sets the adapter; older Android
	        // versions accept footer views only before an adapter is set.
	        lv.addFooterView(infobox, null, false);
			
			//Logo instellingen
			ImageView logo = (ImageView) getLayoutInflater().inflate(R.layout.bizztravel_logo, null);
			lv.addFooterView(logo, null, false);
			
			
		}
		
		
	   /**
	    * Needs a successful load first, because countryDataSet is assigned only in onPostExecute;
	    * the places travel as a serializable extra that VillageListActivity reads back with
	    * getSerializable.
	    */
	   public void startVillageListActivity() {
		   Intent myIntent = new Intent(context, VillageListActivity.class);
	       myIntent.putExtra("countryName", countryName);
	       myIntent.putExtra("countryFlag", countryFlag);
	       myIntent.putExtra("places", countryDataSet.getCountry().getPlaces());
	       startActivity(myIntent);
	   }
		//parsen van de xml docs
	  public class XMLParser extends AsyncTask<String, Void, Integer> 
	  {
			/**
			 * Kept as fields so onPostExecute, on the UI thread, can read what doInBackground
			 * parsed.
			 */
			XMLCountryHandler countryHandler;
			XMLPhotoHandler photoHandler;

				@Override
				/**
				 * Returnvalues:
				 *   0: data parsed successfully
				 *   1: no server connection
				 *   2: connection okay but no data
				 */
				protected Integer doInBackground(String... args) {
					
					try {
						
						// Sets the process-wide default authenticator that URL connections use
						// when the server asks for credentials.
						Authenticator.setDefault (new Top5ListActivity.MyAuthenticator());

						// URL: Get method URL
						URL url = new URL(getResources().getString(R.string.base_url) + getResources().getString(R.string.country_feed) + args[0].toLowerCase(Locale.getDefault()).replace("\u00eb", "e"));

						// Timeout after 10 sec.
						URLConnection conn = url.openConnection();
						// Both timeouts are in milliseconds; a timeout throws an IOException and
						// so ends in return code 1.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						
						/* Get a SAXParser from the SAXPArserFactory. */
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser sp = spf.newSAXParser();

						/* Get the XMLReader of the SAXParser we created. */
						XMLReader xr = sp.getXMLReader();
						
						/* Create a new ContentHandler and apply it to the XML-Reader*/
						countryHandler = new XMLCountryHandler();
						xr.setContentHandler(countryHandler);
				       /* Parse the xml-data from our URL. */
				        xr.parse(new InputSource(conn.getInputStream()));
				        
				        // The second request depends on this ID, so the photo feed can only be
				        // fetched after the country feed has been parsed.
				        int countryID = countryHandler.getParsedData().getCountry().getID();
				        
						// URL: Get method URL
						url = new URL(getResources().getString(R.string.base_url) + getResources().getString(R.string.photo_feed) + "landID=" + countryID);
						conn = url.openConnection();
						// Timeout after 10 sec.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						/* Get a SAXParser from the SAXPArserFactory. */
						spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						sp = spf.newSAXParser();

						/* Get the XMLReader of the SAXParser we created. */
						xr = sp.getXMLReader();
						/* Create a new ContentHandler and apply it to the XML-Reader*/
						String countryName = countryHandler.getParsedData().getCountry().getName();
						photoHandler = new XMLPhotoHandler(countryName);
						xr.setContentHandler(photoHandler);
					       /* Parse the xml-data from our URL. */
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

					// Only the country handler's completion decides success; the photo result is
					// not checked here.
					if(countryHandler.isDone()){
						return 0;
					}
					else {
						FlurryAgent.onError("no_data", "No data could be obtained from the connection", getClass().getName());
						return 2;
					}
				}

				@Override
				protected void onPostExecute(Integer value) {
					if (value==0) {
						errorCode = -1;
						noFotoInfobox.setVisibility(TextView.GONE);
						
						// Both requests succeeded, so both handlers hold parsed data.
						countryDataSet = countryHandler.getParsedData();
				    	
				        //Toon de top 5 dorpen door
				        ArrayList<Place> places = countryDataSet.getCountry().getPlaces();
				        
				        // First, sort places
						Collections.sort(places);
				    	
						// Get photos from XMLPhotoHandler and sort them in reverse order
						photos = photoHandler.getParsedData();
						Collections.sort(photos);
						// Sorting and then reversing gives descending Photo order.
						Collections.reverse(photos);
						
				    	ArrayList<Object> items = new ArrayList<Object>();
						// Stops at five places or at the end of the list, so with three places
						// only rows 1 to 3 are built.
						for(int i=0; i < places.size() && i < 5; i++){
							Place p = places.get(i);
							
							ListItem item = new ListItem(p.getID(), (i + 1) + ". " + p.getName(), null,
									p.getSnowheightValley(), p.getSnowheightMountain(), p.getSnowheightValleyType(), p.getSnowheightMountainType(), 0, 0);
							items.add(item);
							
						}
						Top5Divider top5d = new Top5Divider();
						// The divider sits between the place rows and the photos; photo clicks map
						// back through photos.indexOf, so this offset does not matter there.
						items.add(top5d);
						items.addAll(photos);
						
						if(photos.isEmpty())
							noFotoInfobox.setVisibility(TextView.VISIBLE);
						
						lv.setAdapter(new Top5ArrayAdapter(context, items));
						progressBar.setVisibility(ProgressBar.GONE);
						lv.setVisibility(ListView.VISIBLE);
					}
					
					else {
						if(connAttempt > 0) {
							// A retry runs a fresh task, since an AsyncTask instance can be
							// executed only once.
							connAttempt--;
							XMLParser parse = new XMLParser();
							parse.execute(countryName);
						}
						else {
							errorCode = value;
							// Resets the counter so a reload from onResume gets its full retries
							// again.
							connAttempt = 3;
							errorDialog(errorCode, null, true);
						}	
					}
				}
	  }
					
		@Override
		protected void onResume(){
			// Reloads only after a failed load; on first start errorCode is -1, so the load begun
			// in onCreate is not duplicated.
			if(errorCode >= 0){
				if(isOnline()){
					progressBar.setVisibility(ProgressBar.VISIBLE);
					XMLParser parse = new XMLParser();
					parse.execute(countryName);
				}
				else {
					progressBar.setVisibility(ProgressBar.GONE);
					errorDialog(0, progressBar, true);
				}
					
			}
			super.onResume();
		}
}
