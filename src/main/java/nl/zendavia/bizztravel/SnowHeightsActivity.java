/*
 * Shows the snow report for one place passed in the intent as a serialized Place plus a village
 * id. It covers the name and region, last snowfall, snow depths on the north and south sides,
 * conditions, open runs and lifts, and a description. Three bars let the user share a text
 * summary, open ProblemReportActivity, or add or remove the village as a favorite. FavoritesParser
 * sends the favorite toggle to the web service on a background thread. Only a zero result updates
 * Preferences, isFavorite and the bar, and a failure retries with a new task until favConnAttempt
 * runs out.
 */
package nl.zendavia.bizztravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.object.Condition;
import nl.zendavia.bizztravel.object.Place;
import nl.zendavia.bizztravel.object.Snowheight;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

public class SnowHeightsActivity extends FooterBarActivity {

	private Place place;
	private Activity context;
	private int villageID = 0;
	/**
	 * Retries left for the favorite request, shared by successive tasks. It resets to 3 on success
	 * or after the final error, so one tap leads to at most four requests.
	 */
	private int favConnAttempt = 3;
	/**
	 * isFavorite mirrors Preferences and decides between add and remove. tooManyFavorites is set
	 * once, when the screen opens.
	 */
	private boolean isFavorite, tooManyFavorites;
	private TextView favorite_text;
	private ImageView favorite_image;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		context = this;
		
		boolean customTitleSupported = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.snowheights);
		if ( customTitleSupported ) {
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}
		super.onCreate(savedInstanceState);
		
		// The intent must carry extras with "place" and "villageID". villageID reads as 0 when the
		// key is absent.
		Bundle extras = getIntent().getExtras();
		place = (Place) extras.getSerializable("place");
		villageID = extras.getInt("villageID");
		
		progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
		
		logVillageEvent("Scherm Favorieten / Dorp / Sneeuwhoogte");
		
		// With 10 or more stored favorites, adding another is refused in the favorite bar's click
		// handler.
		if (Preferences.getFavoriteCount(this) >= 10){
			tooManyFavorites = true;
		}else{
			tooManyFavorites = false;
		}
		
		isFavorite = Preferences.isFavorite(this, villageID);
		
		TextView title = (TextView)findViewById(R.id.TitleText);
		title.setText(R.string.snowheight);
		
		favorite_text = (TextView)findViewById(R.id.favorite_text);
		favorite_image = (ImageView)findViewById(R.id.favorite_image);
		if(isFavorite){
			favorite_text.setText(R.string.remove_from_favorites);
			favorite_image.setImageResource(R.drawable.favorite);
		}else{
			favorite_text.setText(R.string.add_favorites);
			favorite_image.setImageResource(R.drawable.empty_favorite);
		}
		
		TextView header = (TextView)findViewById(R.id.Header);
		header.setText(place.getName());
		
		TextView subHeader = (TextView)findViewById(R.id.SubHeader);
		subHeader.setText(place.getStreeknaam());
		
		TextView information = (TextView)findViewById(R.id.information);
		information.setText(Html.fromHtml(
				"In het skigebied <font color='#EB4F00'>" +place.getName()+ "</font>" +" heeft het op <font color='#EB4F00'>" +place.getLastsnowfall()+ "</font> voor het laatst gesneeuwd. "
				+"Er viel toen <font color='#EB4F00'>" +place.getLastsnowamount()+ " cm</font>."));
		
		List<Snowheight> snowheights = place.getSnowheights();
		// Only the sides "north" and "south" are shown. If a side occurs twice, the later entry
		// replaces the earlier values, and a missing side leaves those fields as the layout set
		// them.
		for(Snowheight snowheight : snowheights){
			if(snowheight.getSide().equals("north")){
				TextView snowheightNorthMountain = (TextView)findViewById(R.id.north_top);
				snowheightNorthMountain.setText(snowheight.getMountainSnowfall()+" "+snowheight.getMountainSnowfallType());
				TextView snowheightNorthMiddle = (TextView)findViewById(R.id.north_middle);
				snowheightNorthMiddle.setText(snowheight.getMiddleSnowfall()+" "+snowheight.getMiddleSnowfallType());
				TextView snowHeightNorthValley = (TextView)findViewById(R.id.north_valley);
				snowHeightNorthValley.setText(snowheight.getValleySnowfall()+" "+snowheight.getValleySnowfallType());
			}
			if(snowheight.getSide().equals("south")){
				TextView snowheightSouthMountain = (TextView)findViewById(R.id.south_top);
				snowheightSouthMountain.setText(snowheight.getMountainSnowfall()+" "+snowheight.getMountainSnowfallType());
				TextView snowheightSouthMiddle = (TextView)findViewById(R.id.south_middle);
				snowheightSouthMiddle.setText(snowheight.getMiddleSnowfall()+" "+snowheight.getMiddleSnowfallType());
				TextView snowHeightSouthvalley = (TextView)findViewById(R.id.south_valley);
				snowHeightSouthvalley.setText(snowheight.getValleySnowfall()+" "+snowheight.getValleySnowfallType());
			}
		}
		
		List<Condition> conditions = place.getConditions();
		// Each condition type fills its own field. Unknown types are skipped, and a repeated type
		// keeps the last value.
		for(Condition condition : conditions){
			if(condition.getType().equals("offpiste")){
				TextView offtrack = (TextView)findViewById(R.id.conditions_offtrack);
				offtrack.setText(condition.getCondition());
			}
			if(condition.getType().equals("piste")){
				TextView track = (TextView)findViewById(R.id.conditions_track);
				track.setText(condition.getCondition());
			}
			if(condition.getType().equals("village")){
				TextView village = (TextView)findViewById(R.id.conditions_village);
				village.setText(condition.getCondition());
			}
		}
		
		TextView openTracks = (TextView)findViewById(R.id.open_tracks);
		// Example: 120 open of a 300 km total reads "120 van 300 km".
		openTracks.setText(place.getTrackOpen()+" van "+place.getTrackLength()+" "+place.getTrackLengthType());
		
		TextView openLifts = (TextView)findViewById(R.id.open_lifts);
		openLifts.setText(place.getLiftsOpen()+" van "+place.getLiftsTotal());
		
		TextView wintersportweerman_says = (TextView)findViewById(R.id.wintersportweerman_says);
		wintersportweerman_says.setText(place.getConditionDescription());
		
		LinearLayout shareBar = (LinearLayout)findViewById(R.id.share_bar);
		shareBar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {	
				
				logVillageEvent("Actie Favorieten / Dorp / Sneeuwhoogte 'Delen'");

				// Shares plain text. The title and subject are the share label plus the place
				// name. The body adds the valley and mountain depths with their units and the
				// place link, and the chooser lets the user pick the receiving app.
				Intent shareIntent = new Intent(Intent.ACTION_SEND); 
				shareIntent.setType("text/plain"); 
				shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_showheights)+" "+ place.getName());
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_showheights)+" "+ place.getName());
				shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_showheights)+" "
				+place.getName()+": "+getResources().getString(R.string.valley)+" "+place.getSnowheightValley()+place.getSnowheightValleyType()
				+", "+getResources().getString(R.string.mountain)+" "+place.getSnowheightMountain()+place.getSnowheightMountainType()+". "+getResources().getString(R.string.more_on)+" "+place.getLink()); 
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_showheights_with)));  
			}
		});
		
		LinearLayout problemBar = (LinearLayout)findViewById(R.id.problem_bar);
		problemBar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {	

				Intent i = new Intent(v.getContext(), ProblemReportActivity.class);
				i.putExtra("villageName", place.getName());
				// NO_HISTORY keeps the report screen out of the back stack once the user leaves
				// it.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);  
			}
		});
		
		LinearLayout favoriteBar = (LinearLayout)findViewById(R.id.favorite_bar);
		favoriteBar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {	

				String action;
				if(isFavorite){
					action = "remove";
				}else{
					action = "add";
				}
				
				// Adding is blocked at the limit with error code 4, while removing is not limited.
				// When offline, no task starts and error 0 is shown instead.
				if(tooManyFavorites && !isFavorite){
					errorDialog(4, null, false);
				}else{
					if(isOnline()){

						if(isFavorite){
							logVillageEvent("Actie Favorieten / Dorp 'Favoriet verwijderen'");
						}else{
							logVillageEvent("Actie Favorieten / Dorp 'Favoriet toevoegen'");
						}
						
						progressBar.setVisibility(View.VISIBLE);
						
						FavoritesParser favoritesParser = new FavoritesParser();
						favoritesParser.execute(action);
					}else{
						errorDialog(0, progressBar, true);
					}
				}
				
				
			}
		});
	}
	
	/**
	 * Logs a Flurry event with the place name under "Dorpnaam". It is used for the screen view,
	 * sharing and favorite changes.
	 */
	private void logVillageEvent(String event) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", place.getName());
		FlurryAgent.logEvent(event, parameters);
	}

	/**
	 * Sends one add or remove request for villageID. The action arrives as the first execute
	 * argument and is kept in a field, so onPostExecute and any retry reuse it.
	 */
	public class FavoritesParser extends AsyncTask<String, Void, Integer> {

		String action;
		XMLResponseHandler responseHandler = new XMLResponseHandler();

		protected Integer doInBackground(String... uris) {

			action = uris[0];

			String token = "";
			String dorpID = String.valueOf(villageID);
			// Only an add sends the token from Preferences; a remove sends an empty one.
			if(action.equals("add")) token = Preferences.getToken(context);

			return favoWebserviceConnector(responseHandler, action, dorpID, Preferences.getUDID(context), token);		
		}

		protected void onPostExecute(Integer result) {

			// Stored favorites and the bar change only after a zero result. On failure, the screen
			// and Preferences keep their previous state.
			if(result == 0){
				favConnAttempt = 3;

				if(action.equals("add")){
					
					// A successful add shows a custom toast layout with a title and message, then
					// saves the favorite.
					Toast toast = new Toast(getApplicationContext());
					toast.setDuration(Toast.LENGTH_LONG);
					
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = inflater.inflate(R.layout.toast, null);
					toast.setView(v);
					
					TextView toastMessage = (TextView) v.findViewById(R.id.text);
					toastMessage.setText(R.string.updated_on_favorites);
					
					TextView toastTitle = (TextView)v.findViewById(R.id.title);
					toastTitle.setText(R.string.added_to_favorites);
					
					toast.show();
					Preferences.addFavorite(context, villageID);
					
					isFavorite = true;
					
					favorite_image.setImageResource(R.drawable.favorite);
					favorite_text.setText(R.string.remove_from_favorites);
					
					favorite_image.invalidate();
					favorite_text.invalidate();
					
					
					progressBar.setVisibility(View.GONE);
				}else if( action.equals("remove") ) {
					Toast toast = Toast.makeText(getApplicationContext(), R.string.removed_from_favorites, Toast.LENGTH_LONG);
					toast.show();
					Preferences.removeFavorite(context, villageID);
					
					isFavorite = false;
					
					favorite_image.setImageResource(R.drawable.empty_favorite);
					favorite_text.setText(R.string.add_favorites);
					
					favorite_image.invalidate();
					favorite_text.invalidate();
					
					progressBar.setVisibility(View.GONE);
				}
			}else{
				// On failure, the same action is retried with a new task while attempts remain,
				// keeping the progress bar up. The fourth failure in a row shows errorDialog with
				// the last result code and hides the bar.
				if(favConnAttempt > 0){
					favConnAttempt--;
					FavoritesParser favoritesParser = new FavoritesParser();
					favoritesParser.execute(action);
				}else{
					favConnAttempt = 3;
					errorDialog(result, null, false);
					progressBar.setVisibility(View.GONE);
				}
			}	
		}
	}
}
