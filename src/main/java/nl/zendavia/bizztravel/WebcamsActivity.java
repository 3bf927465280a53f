/*
 * Shows a village's webcams in a swipeable pager under a custom title bar. onCreate takes the
 * webcam list and village name from the intent extras and logs a screen-view event tagged with the
 * village name. It then sets the header and hands the list to the pager adapter.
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
import nl.zendavia.bizztravel.object.Webcam;

public class WebcamsActivity extends FooterBarActivity {
	private ViewPager CustomPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires the title feature to be requested before setContentView, and the title
		// layout is set only when the request was granted.
		boolean customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.page_slider);
		if (customTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}
		super.onCreate(savedInstanceState);
		
		// Get the intent & pass on the list of webcams.
		Bundle extras = getIntent().getExtras();
		// The caller must put a serializable ArrayList of Webcam under "webcams".
		ArrayList<Webcam> webcams = (ArrayList<Webcam>) extras.getSerializable("webcams");
		String villageName = extras.getString("villageName");
		
		TextView headerText = (TextView) findViewById(R.id.TitleText);
		headerText.setText(R.string.webcams);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", villageName);

	    FlurryAgent.logEvent("Scherm Favorieten / Dorp / Webcams", parameters); 
		
		CustomPager = (ViewPager) findViewById(R.id.custom_pager);

		CustomPager.setAdapter(new CustomPagerAdapter(this, webcams));
	}
}
