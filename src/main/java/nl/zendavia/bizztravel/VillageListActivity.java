/*
 * Lists all places of one country, using the serialized places list that
 * Top5ListActivity.startVillageListActivity passes along with the country name and flag. onCreate
 * builds one ListItem per place, sorts the items by ListItem's own ordering and shows them with
 * fast scroll and text filtering. Clicking a row opens VillageMenuActivity with that place's name
 * and ID.
 */
package nl.zendavia.bizztravel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.zendavia.bizztravel.adapter.FastScrollArrayAdapter;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.object.Place;

public class VillageListActivity extends FooterBarActivity{
	
		private ListView lv;
		
		@Override
		public void onCreate(Bundle savedInstanceState) { 
			
			/* Custom titlebar */
		        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		        setContentView(R.layout.list);
		        if ( customTitleSupported ) { 
		            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		        }
			super.onCreate(savedInstanceState);	
			ArrayList<ListItem> items = new ArrayList<ListItem>();
			
	        Intent myIntent = getIntent();
	        Bundle extras = myIntent.getExtras();
			String countryName = extras.getString("countryName");
			int countryFlag = extras.getInt("countryFlag");
			// Unchecked cast: the intent must carry an ArrayList of Place under "places", or the
			// loop below fails.
			ArrayList<Place> places = (ArrayList<Place>) extras.getSerializable("places");
			Place place = null;
			ListItem item = null;
			
			// Send flurry event
			Map<String, String> params = new HashMap<String, String>();
			params.put("Landnaam", countryName);
			FlurryAgent.logEvent("Scherm Favorieten / Top 5 / Dorpenlijst", params);
			
		    
		    TextView titleText = (TextView)findViewById(R.id.TitleText);
		    titleText.setText(countryName);
		    ImageView titleImage = (ImageView)findViewById(R.id.TitleImage);
		    titleImage.setImageResource(countryFlag);
		    TextView header = (TextView)findViewById(R.id.Header);
		    header.setText(R.string.village_list);
		    
		    //Logo instellingen
			ImageView logo = (ImageView) getLayoutInflater().inflate(R.layout.bizztravel_logo, null);
	
			// Set up list
			lv = (ListView) findViewById(android.R.id.list);
			lv.setTextFilterEnabled(true);
			lv.setScrollingCacheEnabled(false);
			lv.setFastScrollEnabled(true);
			// The logo footer is added before the adapter is set, the order older Android versions
			// require.
			lv.addFooterView(logo, null, false);
			
			//Voeg de dorpen van het land toe als items
			for(int i=0; i < places.size(); i++) {
				place = places.get(i);
				item = new ListItem(place.getID(), place.getName(), null,
						place.getSnowheightValley(), place.getSnowheightMountain(), place.getSnowheightValleyType(), place.getSnowheightMountainType(), 0, 0);
				items.add(item);
			}
			
			// Sort items
			Collections.sort(items);
			lv.setAdapter(new FastScrollArrayAdapter(this, 0, items));
			
	
	        // Set click listener to respond to user selections
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				TextView villageName = (TextView) view.findViewById(R.id.MainText);
				
				// Only rows whose view contains a MainText view open a place.
				if(villageName != null) {
					ListItem listItem = (ListItem) lv.getAdapter().getItem(position);
					Intent myIntent = new Intent(view.getContext(), VillageMenuActivity.class);
					// The name is passed as shown, with no rank prefix to strip, unlike the top-5
					// list.
					myIntent.putExtra("villageName", listItem.getMainText());
					myIntent.putExtra("villageID", listItem.getID());
			        startActivity(myIntent);
				}
					
				}
			});
			
		}
}
