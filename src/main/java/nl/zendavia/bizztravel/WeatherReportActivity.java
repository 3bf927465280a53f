/*
 * Shows the weather periods handed over by the village menu in a swipeable pager under a custom
 * title bar. onCreate reads the periods list, village name and area name from the intent extras
 * and logs a screen-view event tagged with the village name. It then sets the header text and
 * gives all three values to the pager adapter.
 */
package nl.zendavia.bizztravel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.zendavia.bizztravel.adapter.CustomPagerAdapter;
import nl.zendavia.bizztravel.object.WeatherPeriod;

public class WeatherReportActivity extends FooterBarActivity {
	private ViewPager CustomPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content, or Android
		// throws; the custom title layout is applied only if the request was granted.
		boolean customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.page_slider);
		if (customTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}
		super.onCreate(savedInstanceState);
		
		// Get the weatherPeriods sent from the main menu via the intent.
		Bundle extras = getIntent().getExtras();
		ArrayList<WeatherPeriod> weatherList = (ArrayList<WeatherPeriod>) extras.getSerializable("periods");
		
		String villageName = extras.getString("villageName");
		String streeknaam = extras.getString("streeknaam");
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", villageName);

	    FlurryAgent.logEvent("Scherm Favorieten / Dorp / Weerbericht", parameters); 

		// Sets the title.
		TextView headerText = (TextView) findViewById(R.id.TitleText);
		headerText.setText(R.string.weather_report);
		
		CustomPager = (ViewPager) findViewById(R.id.custom_pager);
		
		// Shows the weather periods in the pager.
		CustomPager.setAdapter(new CustomPagerAdapter(this, villageName, streeknaam, weatherList));
	}
}
