/*
 * Shows the settings screen: a tappable row that, after a Ja/Nee confirmation, asks the web
 * service to reset this device's favorites and then clears them locally, and an about list with
 * two text headers, link rows built from a string array and a version footer. The reset runs in
 * FavoritesParser, an AsyncTask that calls favoWebserviceConnector off the UI thread. On a
 * non-zero result it starts a fresh task until the shared connAttempt counter runs out. Utility
 * then sets the link list's height to the total height of its rows so every row shows at once.
 */
package nl.zendavia.bizztravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import nl.zendavia.bizztravel.adapter.CustomArrayAdapter;
import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

public class SettingsActivity extends FooterBarActivity {

	private String linksList[];
	private Activity context;
	private AlertDialog alert;
	private ListView links;
	private ProgressBar progressBar;
	/**
	 * Retries left for the reset request, shared by every FavoritesParser started from this
	 * screen. It drops by one on each failure and goes back to 3 on success or after the final
	 * error, so one confirmation makes at most four requests.
	 */
	private int connAttempt = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		FlurryAgent.logEvent("Scherm Favorieten / Instellingen");

		// requestWindowFeature has to be called before setContentView, and the custom title layout
		// is applied only if the feature was granted.
		boolean customTitleSupported = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.settings);

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}

		super.onCreate(savedInstanceState);

		context = this;

		progressBar = (ProgressBar)findViewById(R.id.ProgressBar);

		TextView title = (TextView)findViewById(R.id.TitleText);
		title.setText(R.string.settings);

		View settingsButton = findViewById(R.id.TitleSettingsButton);
		settingsButton.setVisibility(View.GONE);

		TextView header = (TextView)findViewById(R.id.Header);
		header.setText(R.string.settings);

		// The included list row is reused as a single button for clearing every favorite, with its
		// two text fields filled from string resources.
		LinearLayout removeFavorites = (LinearLayout)findViewById(R.id.list_item_id);
		removeFavorites.setBackgroundResource(R.layout.list_selector_round);

		TextView removeFavoritesText = (TextView)removeFavorites.findViewById(R.id.MainText);
		removeFavoritesText.setText(R.string.remove_all_favorites);

		TextView removeFavoritesText2 = (TextView)removeFavorites.findViewById(R.id.AdditionalInfo);
		removeFavoritesText2.setText(R.string.also_stops_push);

		removeFavorites.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(R.string.remove_favorites)
				.setMessage(R.string.remove_favorites_info)
				.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {

						FlurryAgent.logEvent("Actie Favorieten / Instellingen 'Verwijder alle favorieten'");

						// When offline, no request is started and errorDialog is shown with code
						// 0.
						if(isOnline()){

							progressBar.setVisibility(View.VISIBLE);

							FavoritesParser favoritesParser = new FavoritesParser();
							favoritesParser.execute();

						}else{
							progressBar.setVisibility(View.GONE);
							errorDialog(0, progressBar, true);
						}
					}
				})
				.setNegativeButton("Nee", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				});
				// The dialog is kept in a field so onPause can dismiss it. It is shown only while
				// the activity is not finishing and has window focus.
				alert = builder.create();
				if (!isFinishing()) 
					if(hasWindowFocus()) alert.show();		
			}
		});

		TextView header2 = (TextView)findViewById(R.id.Header2);
		header2.setText(R.string.about);

		Resources res = getResources();
		linksList = res.getStringArray(R.array.links_list);

		// One image per entry in linksList, picked by the same index in the loop below.
		int links_image[] = new int[1];
		links_image[0] = R.drawable.wintersportweerman;

		LayoutInflater mInflater = getLayoutInflater();		
		View view1 = mInflater.inflate(R.layout.list_infobox, null);
		View v1 = view1.getRootView();
		TextView infoboxText = (TextView)v1.findViewById(R.id.infobox_text);
		infoboxText.setText(R.string.push);
		infoboxText.setTextSize(10);
		v1.setBackgroundResource(R.drawable.whitetop_background);

		LayoutInflater mInflater2 = getLayoutInflater();		
		View view2 = mInflater2.inflate(R.layout.list_infobox, null);
		View v2 = view2.getRootView();
		TextView infoboxText2 = (TextView)v2.findViewById(R.id.infobox_text);
		infoboxText2.setText(R.string.disclaimer);
		infoboxText2.setTextSize(10);
		v2.setBackgroundResource(R.color.white);

		// The footer text is the version label followed by the package's versionName. If the
		// package lookup fails, the label is shown alone and the error is reported to Flurry.
		String versionName = res.getString(R.string.version);

		try {
			versionName = versionName + " " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			FlurryAgent.onError("name_not_found", e1.getMessage(), e1.getClass().getName());
		}

		LayoutInflater mInflater3 = getLayoutInflater();		
		View view3 = mInflater3.inflate(R.layout.list_infobox, null);
		View v3 = view3.getRootView();
		// A minimum height of 0 lets the footer shrink to the size of its text.
		v3.setMinimumHeight(0);
		TextView infoboxText3 = (TextView)v3.findViewById(R.id.infobox_text);
		infoboxText3.setText(versionName);
		infoboxText3.setTextSize(11);
		infoboxText3.setGravity(Gravity.CENTER);
		v3.setBackgroundResource(R.drawable.infobox_background);

		links = (ListView)findViewById(R.id.links_list);
		// The headers are added before setAdapter, so positions 0 and 1 are the two info boxes,
		// link rows start at position 2 and the version footer follows them. None of the three can
		// be selected.
		links.addHeaderView(v1, null, false);
		links.addHeaderView(v2, null, false);
		links.addFooterView(v3, null, false);

		ArrayList<ListItem> linksItems = new ArrayList<ListItem>();

		for(int i=0; i < linksList.length; i++) {

			ListItem item = new ListItem(0, linksList[i], null, null, null, null, null, links_image[i], 0);
			linksItems.add(item);    
		}

		CustomArrayAdapter arrayAdapter = new CustomArrayAdapter(this, 12, linksItems); 
		links.setAdapter(arrayAdapter);

		links.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
				// Only positions 2 and 3 count, and they map back to linksList by subtracting the
				// two headers. For example, position 2 is linksList[0], which opens the
				// wintersportweerman URL from resources in a browser.
				if(position > 1 && position < 4){
					if (linksList[position - 2].equals(linksList[0])) {
						FlurryAgent.logEvent("Actie Favorieten / Instellingen 'Wintersportweerman link'");
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.wintersportweerman)));
						startActivity(browserIntent);
					}
				}			
			}
		});

		// Runs the height fix about 10 ms later, after onCreate has returned, so the list has had
		// a layout pass and getWidth is no longer 0.
		links.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utility.setListViewHeightBasedOnChildren(links);
			}
		}, 10);
	}

	public static class Utility {
		/**
		 * Builds each row fresh with getView and measures it at no more than the list's width with
		 * free height. It sums those heights, adds one divider between each pair and writes the
		 * result as the list's fixed height. Example: three rows of 60 px with a 1 px divider give
		 * 180 + 1 × 2 = 182 px. Because headers and a footer were added, getAdapter returns an
		 * adapter that wraps them, so they are counted too.
		 */
		public static void setListViewHeightBasedOnChildren(ListView listView) {
			ListAdapter listAdapter = listView.getAdapter(); 
			// Without an adapter there is nothing to measure, so the height is left unchanged.
			if (listAdapter == null) {
				return;
			}
			int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
			int totalHeight = 0;
			View view = null;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				view = listAdapter.getView(i, null, listView);
				view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
				totalHeight += view.getMeasuredHeight();          
			}
			LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	@Override
	public void onPause() {
		super.onPause();		
		// Dismisses the confirmation dialog so it is not left attached to a paused window.
		if(alert != null){
			alert.dismiss();
		}
	}

	/**
	 * Asks the service to reset all favorites for this device's UDID. The task's string arguments
	 * are not read.
	 */
	public class FavoritesParser extends AsyncTask<String, Void, Integer> {

		XMLResponseHandler responseHandler = new XMLResponseHandler();

		protected Integer doInBackground(String... uris) {

			// Sends action "reset" with an empty village id and an empty token.
			return favoWebserviceConnector(responseHandler, "reset", "", Preferences.getUDID(context), "");		
		}

		protected void onPostExecute(Integer result) {

			// Zero means success. Only then are local favorites removed, so a failed request
			// leaves them in place.
			if(result == 0){
				connAttempt = 3;

				progressBar.setVisibility(View.GONE);

				Preferences.removeAllFavorites(context);
				Toast toast = Toast.makeText(getApplicationContext(),  R.string.favorites_removed, Toast.LENGTH_LONG);
				toast.show();

			}else{
				// On failure, a new task starts while retries remain, and the progress bar stays
				// visible across retries. Starting at 3, the run goes: fail, 2, fail, 1, fail, 0,
				// fail, then the error dialog with the last result code.
				if(connAttempt > 0){
					connAttempt--;
					FavoritesParser favoritesParser = new FavoritesParser();
					favoritesParser.execute();
				}else{
					connAttempt = 3;
					errorDialog(result, progressBar, false);
				}
			}
		}
	} 
}
