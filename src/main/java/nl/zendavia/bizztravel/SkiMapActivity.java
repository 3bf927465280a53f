/*
 * Shows a village's ski map image in a WebView. The image address and village name come from the
 * launching intent's extras, and the screen view is logged to Flurry with the village name. The
 * image is wrapped in a small centered HTML page that can be pinch-zoomed.
 */
package nl.zendavia.bizztravel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class SkiMapActivity extends FooterBarActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		boolean customTitleSupported = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ski_map);
		if ( customTitleSupported ) {
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}
		super.onCreate(savedInstanceState);
		
		final Bundle extras = getIntent().getExtras();
		final String mapLink = extras.getString("mapLink");
		final String villageName = extras.getString("villageName");
		
		TextView title = (TextView)findViewById(R.id.TitleText);
		title.setText(R.string.ski_map);
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", villageName);
		FlurryAgent.logEvent("Scherm Favorieten / Dorp / Skikaart", parameters);
		
		WebView ski_map = (WebView)findViewById(R.id.SkiMap);
		ski_map.setBackgroundColor(Color.TRANSPARENT);
		
		// The vertical spacing is half of what remains after taking 450 px from the screen height:
		// a 1280 px tall screen gives (1280 - 450) / 2 = 415. Screens under 450 px give a negative
		// value.
		int vSpace = (getApplicationContext().getResources().getDisplayMetrics().heightPixels - 450) / 2;
		
		String html = "<center><img src=\"" +mapLink+ "\""+ " vspace=\"" +vSpace+ "px\"/></center>";
		ski_map.loadData(html, "text/html", null);
		// Overview mode with a wide viewport fits the page to the screen. Built-in zoom allows
		// pinching, while the on-screen zoom buttons stay hidden.
		ski_map.getSettings().setLoadWithOverviewMode(true);
		ski_map.getSettings().setUseWideViewPort(true);
		ski_map.getSettings().setBuiltInZoomControls(true);
		ski_map.getSettings().setDisplayZoomControls(false);
	}
}
