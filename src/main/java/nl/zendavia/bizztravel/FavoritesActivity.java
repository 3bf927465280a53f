/*
 * Loads the user's favourite ski areas from a web service and shows them in a list, with country
 * shortcuts when there are none, a news bar that can fold open, and reminder dialogs after a fresh
 * start. onCreate sets up the title bar, the list, its three footers and the click routing, and
 * copies the notification payload into newSnow. onResume starts a FavoritesParser, whose
 * onPostExecute rebuilds the list items, rewrites the locally stored favorites and sizes the news
 * bar through getTextHeight. A failed load is retried while connAttempt is above zero, then
 * reported through errorDialog. The alert and tipAlert fields keep the open dialogs so that
 * onPause and onDestroy can dismiss them.
 */
package nl.zendavia.bizztravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.zendavia.bizztravel.adapter.CustomArrayAdapter;
import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.object.Favorite;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

/**********************************************************************
 * 
 * Toont favorieten index.
 * 
 */
public class FavoritesActivity extends FooterBarActivity {
	/**
	 * Keeps the activity for the anonymous listeners and the background task, which pass it to
	 * Preferences and to the adapter.
	 */
	private Activity context;
	private ListView lv;
	private ImageView footer;
	private ProgressBar progressBar;
	private TextView header;
	private AlertDialog alert;
	private AlertDialog tipAlert;
	/**
	 * Stays -1 until a load fails: 0 means the device was offline, any other value is the failed
	 * result of the web service call, and it is passed on to errorDialog.
	 */
	private int errorCode = -1;
	/**
	 * Retries left for a failed load, counted down from 3. A load that keeps failing therefore
	 * runs four times before the error is shown. The count goes back to 3 after a success or after
	 * the error dialog.
	 */
	private int connAttempt = 3;
	/**
	 * News text from the last parsed response; an empty string keeps the news bar from being
	 * filled.
	 */
	private String news;
	private RelativeLayout newsBar;
	private ImageView newsImage;
	private TextView newsView;
	private TextView favoriteInfobox;
	private ImageView snowCietyLogo;
	private TextView snowCietyText;
	// Melding over nieuwe sneeuw.
	private ArrayList<String> newSnow = null;

	// Status uitklap-item.
	private boolean newsClosed = true;

	/**
	 * Opzet van scherm en adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		FlurryAgent.logEvent("Scherm Favorieten");
		// Activeer eigen titelbalk.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// requestWindowFeature must run before setContentView. The custom title layout can only be
		// set after the content view exists, which fixes the order of these three steps.
		setContentView(R.layout.list);

		// Activeer eigen titelbalk.
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}
		// Use common layout to build footer.
		super.onCreate(savedInstanceState);

		// Om contextverwijzing te behouden voor kliks in adapterklasse.
		context = this;

		// Haal meegestuurde sneeuwmelding-ID uit intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("payload")) {
				// Each entry is later compared with String.valueOf(placeID), so a favourite gets
				// the new-snow icon when its numeric ID appears here as text.
				String[] payload = extras.getStringArray("payload");
				newSnow = new ArrayList<String>();
				for (int i = 0; i < payload.length; i++) {
					newSnow.add(payload[i]);
				}
			}
			// Alleen na opstarten applicatie soms meldingen tonen.
			if (extras.containsKey("fresh_start")) {
				// Vraag om het gebruik van Snowciety te bevestigen.
				if (Preferences.getSnowCietyReminder(context)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.bizztravel);
					builder.setMessage(R.string.snowciety_tip);
					builder.setPositiveButton(getResources().getString(R.string.snowciety_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Map<String, String> flurryParams = new HashMap<String, String>();
							flurryParams.put("Keuze", "Bekijken");
							FlurryAgent.logEvent("Actie Favorieten / Snowciety tip", flurryParams);
							// Both answers store -1, so the tip gets the same stored value whether
							// the user opens Snowciety or declines.
							Preferences.setSnowCietyReminder(context, -1);
							// Tries the app intent first and falls back to the web link when no
							// installed activity can handle it.
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(getResources().getString(R.string.snowciety_intent)));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.snowciety_link)));
								startActivity(browserIntent);
							}
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Map<String, String> flurryParams = new HashMap<String, String>();
							flurryParams.put("Keuze", "Afwijzen");
							FlurryAgent.logEvent("Actie Favorieten / Snowciety tip", flurryParams);
							Preferences.setSnowCietyReminder(context, -1);
						}
					});
					alert = builder.create();
					// Showing a dialog on an activity that is already finishing would fail, so the
					// dialog is skipped in that case.
					if (!isFinishing()) {
						alert.show();
					}
				}
				// Vraag om een review.
				if (Preferences.getReviewReminder(context)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.bizztravel);
					builder.setMessage(R.string.add_review);
					builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Map<String, String> flurryParams = new HashMap<String, String>();
							flurryParams.put("Keuze", "Beoordelen");
							FlurryAgent.logEvent("Actie Favorieten / Review verzoek", flurryParams);
							Preferences.setReviewReminder(context, -1);
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(getResources().getString(R.string.market_intent)));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_link)));
								startActivity(browserIntent);
							}
						}
					});
					builder.setNeutralButton(getResources().getString(R.string.remind), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Map<String, String> flurryParams = new HashMap<String, String>();
							flurryParams.put("Keuze", "Herinneren");
							FlurryAgent.logEvent("Actie Favorieten / Review verzoek", flurryParams);
							// "Remind" stores 0 instead of the -1 used by both other buttons,
							// which keeps it apart from a final yes or no.
							Preferences.setReviewReminder(context, 0);
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Map<String, String> flurryParams = new HashMap<String, String>();
							flurryParams.put("Keuze", "Afwijzen");
							FlurryAgent.logEvent("Actie Favorieten / Review verzoek", flurryParams);
							Preferences.setReviewReminder(context, -1);
						}
					});
					// If both reminders are due, this dialog opens over the Snowciety one and
					// replaces it in the alert field; tipAlert keeps the Snowciety one for onDestroy.
					tipAlert = alert;
					alert = builder.create();
					if (!isFinishing()) {
						alert.show();
					}
				}
			}
		}
		// Vervang titel
		TextView title = ((TextView) findViewById(R.id.TitleText));
		title.setText(R.string.snowheights);

		// Home knop onnodig op hoofdpagina
		findViewById(R.id.TitleHomeButton).setVisibility(View.GONE);

		// Vervang header.
		header = ((TextView) findViewById(R.id.Header));
		header.setText(R.string.favorites);

		lv = (ListView) findViewById(android.R.id.list);

		// Activeer filtering
		lv.setTextFilterEnabled(true);
		// Stays hidden until onPostExecute has filled the adapter.
		lv.setVisibility(View.GONE);

		// Klik op een optie
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For footer positions this item is not a ListItem from the list data. It is only
				// used in the branch below, where the position is a real row.
				ListItem listItem = ((ListItem) lv.getAdapter().getItem(position));

				// Klik op een van de footers opent Snowciety
				if (position >= (lv.getCount() - 3)) {
					FlurryAgent.logEvent("Actie Favorieten 'Snowciety link'");
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(getResources().getString(R.string.snowciety_intent)));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.snowciety_link)));
						startActivity(browserIntent);
					}
				} else {
					int placeID = listItem.getID();

					// Positief ID is een skigebied, negatief ID is een
					// landoptie bij een lege favorietenlijst.
					if (placeID > 0) {
						// Skigebied-menu heeft ID en naam van de plaats nodig.
						Intent intent = new Intent(view.getContext(), VillageMenuActivity.class);
						intent.putExtra("villageID", placeID);
						intent.putExtra("villageName", listItem.getMainText());
						startActivity(intent);
					} else {
						// Landnaam op basis van het negatieve id.
						int countryName = R.string.france;
						if (placeID == -2)
							countryName = R.string.austria;
						if (placeID == -3)
							countryName = R.string.italy;
						if (placeID == -4)
							countryName = R.string.switzerland;

						// Top 5 heeft naam van het land en vlag nodig.
						Intent intent = new Intent(view.getContext(), Top5ListActivity.class);
						intent.putExtra("countryName", getResources().getString(countryName));
						intent.putExtra("countryFlag", listItem.getRightImage());
						// Clears any activities above an existing Top5ListActivity instead of
						// stacking a new copy on top of them.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}
		});

		// Logo als footer.
		footer = (ImageView) getLayoutInflater().inflate(R.layout.bizztravel_logo, null, false);

		// Snowciety-infobox.
		View infoView = getLayoutInflater().inflate(R.layout.snowciety_infobox, null, false);
		// The inflated view has no parent yet, so getRootView returns the view itself.
		View rootView = infoView.getRootView();
		snowCietyLogo = (ImageView) rootView.findViewById(R.id.infobox_right_image);
		snowCietyText = (TextView) rootView.findViewById(R.id.infobox_text);

		// Infobox voor een lege favorietenlijst.
		View infoView2 = getLayoutInflater().inflate(R.layout.favorites_infobox, null, false);
		View rootView2 = infoView2.getRootView();
		favoriteInfobox = (TextView) rootView2.findViewById(R.id.infobox_text);
		favoriteInfobox.setText(R.string.no_favorite);
		// Without a unit, setTextSize takes the value as scaled pixels (sp).
		favoriteInfobox.setTextSize(10);

		// The order of these three calls sets the last-three rule in the click listener. The
		// Snowciety box comes first and is the only selectable footer.
		lv.addFooterView(rootView, null, true);
		lv.addFooterView(rootView2, null, false);
		lv.addFooterView(footer, null, false);
	}

	/**
	 * Ga zoeken naar de favorieten
	 */
	@Override
	protected void onResume() {
		progressBar = ((ProgressBar) findViewById(R.id.ProgressBar));

		// The load runs on every resume, so returning from another screen refreshes the
		// favourites.
		if (isOnline()) {
			progressBar.setVisibility(View.VISIBLE);

			// Haal favorieten op.
			new FavoritesParser().execute();
		} else {
			// 0 is the code for no connection, passed straight to errorDialog.
			errorCode = 0;
			progressBar.setVisibility(View.GONE);
			errorDialog(errorCode, progressBar, true);
		}
		super.onResume();
	}

	/**
	 * Voorkom memory leaks
	 */
	@Override
	public void onPause() {
		super.onPause();
		// alert holds the last dialog shown, which is the review request when both reminders were
		// due; the Snowciety tip under it is closed in onDestroy.
		if (alert != null) {
			alert.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tipAlert != null) {
			// Closes a Snowciety tip left open under the review request.
			tipAlert.dismiss();
		}
	}

	/**
	 * Hoogte in pixels die de tekst inneemt in het nieuwsveld, over de schermbreedte naast het
	 * uitklap-icoon.
	 */
	public int getTextHeight(String text) {
		TextView view = (TextView) findViewById(R.id.news);
		// The usable width is the screen width minus the horizontal padding and the width of the
		// fold icon. For example, 1080 px minus 20 and 20 of padding minus a 60 px icon gives 980
		// px.
		int width = getResources().getDisplayMetrics().widthPixels - view.getTotalPaddingLeft() - view.getTotalPaddingRight()
				- ((ImageView) findViewById(R.id.news_image)).getDrawable().getIntrinsicWidth();
		// Wraps the text with the view's own paint at normal line spacing (multiplier 1.0, no
		// extra), so the result matches how the TextView would lay it out.
		StaticLayout layout = new StaticLayout(text, view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		// Adds the vertical padding so the height is the full height the view needs.
		return layout.getHeight() + view.getTotalPaddingTop() + view.getTotalPaddingBottom();
	}

	/***********************************************************************************************************
	 * Haalt de favorieten op bij de webservice.
	 */
	public class FavoritesParser extends AsyncTask<String, Void, Integer> {
		/**
		 * Filled in doInBackground and read in onPostExecute; each new task gets its own handler.
		 */
		XMLResponseHandler responseHandler = new XMLResponseHandler();

		@Override
		protected Integer doInBackground(String... s) {
			// Fetches the favourites for this device's UDID. onPostExecute treats a result of 0 as
			// success.
			return favoWebserviceConnector(responseHandler, "load", "", Preferences.getUDID(context), "");
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				connAttempt = 3;
				// Geparste gegevens consumeren.
				ArrayList<Favorite> parsedDataSet = responseHandler.getParsedData();
				news = responseHandler.getNewsMessage();

				// Sorteer de favorieten.
				Collections.sort(parsedDataSet);

				// Adapter heeft een ArrayList van ListItem objecten nodig.
				ArrayList<ListItem> listItems = new ArrayList<ListItem>();

				// Verberg infobox
				favoriteInfobox.setVisibility(View.GONE);
				snowCietyText.setVisibility(View.GONE);
				snowCietyLogo.setVisibility(View.GONE);

				// Vernieuw de lokale kopie van de favorietenlijst
				Preferences.removeAllFavorites(context);

				// Als er geen favoriete gebieden zijn, tonen we
				// landenopties
				if (parsedDataSet.size() == 0) {
					// Bouw dummy ListItem op
					int drawImage = R.drawable.france_big;
					// Builds four items with IDs -1 to -4. drawImage keeps its last value, so i =
					// 1 uses the France flag and each later i switches to the next country.
					for (int i = 1; i < 5; i++) {

						// ID is het negatieve landnummer.
						if (i == 2)
							drawImage = R.drawable.austria_big;
						if (i == 3)
							drawImage = R.drawable.italy_big;
						if (i == 4)
							drawImage = R.drawable.switzerland_big;

						// The label is the "favorite" string plus the number, so the user sees
						// four numbered placeholder rows.
						ListItem lt = new ListItem(0 - i, getResources().getString(R.string.favorite) + " " + i, null, null, null, null, null, 0, drawImage);
						listItems.add(lt);
					}
					favoriteInfobox.setVisibility(View.VISIBLE);
				} else {
					// Zet favorieten om naar lijstitems.
					for (int i = 0; i < parsedDataSet.size(); i++) {
						Favorite favorite = parsedDataSet.get(i);

						// Zijn er nieuwe sneeuwhoogtes gemeld?
						int icon = R.drawable.favorite;
						// newSnow is null unless the activity was started with a payload.
						if ((newSnow != null) && newSnow.contains(String.valueOf(favorite.getPlaceID()))) {
							icon = R.drawable.sneeuwhoogtes;
						}

						ListItem lt = new ListItem(favorite.getPlaceID(), favorite.getPlaceName(), null, favorite.getSnowheightValley(), favorite.getSnowheightMountain(),
								favorite.getSnowheightValleyType(), favorite.getSnowheightMountainType(), icon, 0);
						listItems.add(lt);
						// Restores this favourite in the local copy that was cleared above.
						Preferences.addFavorite(context, favorite.getPlaceID());
					}
					snowCietyText.setVisibility(View.VISIBLE);
					snowCietyLogo.setVisibility(View.VISIBLE);
				}
				// A new adapter replaces the previous one on each successful load.
				lv.setAdapter(new CustomArrayAdapter(context, 0, listItems));
				progressBar.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);

				// Verberg nieuws-item als het geen bericht bevat
				if (!news.equals("")) {
					newsBar = (RelativeLayout) findViewById(R.id.news_bar);
					newsView = (TextView) findViewById(R.id.news);
					newsBar.setVisibility(View.VISIBLE);
					newsView.setText(news);
					newsImage = (ImageView) findViewById(R.id.news_image);
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int totalTextHeight = getTextHeight(news);
					// 17 sp converted to pixels is used as the height of the standard bar. At a
					// scale of 2 this is 34 px, so any text taller than that makes the bar
					// foldable.
					int oldTextHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, dm);

					// Past de tekst niet in de standaardbalk? Maak het
					// item dan uitklapbaar
					if (totalTextHeight > oldTextHeight) {
						newsBar.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DropDownAnim anim;
								// DropDown.
								if (newsClosed) {
									// Both directions use the full text height; the boolean only
									// chooses between opening and closing.
									anim = new DropDownAnim(newsView, totalTextHeight, true);
									newsImage.setImageResource(R.drawable.news_up);
								}
								// DropUp.
								else {
									anim = new DropDownAnim(newsView, totalTextHeight, false);
									newsImage.setImageResource(R.drawable.news_down);
								}
								anim.setDuration(500);
								newsView.startAnimation(anim);
								// Flipped after each click, so the next click runs the opposite
								// animation and shows the opposite arrow icon.
								newsClosed = !newsClosed;
							}
						});
					} else {
						// Text that fits in the bar needs no fold icon.
						newsImage.setVisibility(View.GONE);
					}
				}
			} else {
				// Probeer opnieuw
				if (connAttempt > 0) {
					connAttempt = connAttempt - 1;
					// An AsyncTask can only be executed once, so each retry creates a new task.
					new FavoritesParser().execute();
				}
				// Geef foutmelding
				else {
					errorCode = result;
					connAttempt = 3;
					// Passes null for the progress bar, unlike the offline path in onResume.
					errorDialog(errorCode, null, true);
				}
			}
		}
	}
}
