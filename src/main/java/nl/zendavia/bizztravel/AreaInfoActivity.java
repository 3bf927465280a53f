/*
 * Displays area information for the Place passed in the intent extras under "place": it logs a
 * Flurry event carrying the place's name, sets the title text, and gives the place to a
 * CustomPagerAdapter that feeds the ViewPager.
 */
package nl.zendavia.bizztravel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import nl.zendavia.bizztravel.adapter.CustomPagerAdapter;
import nl.zendavia.bizztravel.object.Place;

public class AreaInfoActivity extends FooterBarActivity
{

    private ViewPager CustomPager;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // The custom title must be requested before setContentView; the title layout is applied
        // only when the window accepts the feature.
        final boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.page_slider);

        if (customTitleSupported)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);

        super.onCreate(savedInstanceState);
        final Bundle extrasBundle = getIntent().getExtras();
        // Assumes the extras exist and hold a Place; otherwise getName below throws.
        final Place place = (Place) extrasBundle.getSerializable("place");

        Map<String, String> params = new HashMap<String, String>();
        params.put("Dorpnaam", place.getName());

        FlurryAgent.logEvent("Scherm Favorieten / Dorp / Gebiedsinformatie", params);

        ((TextView) findViewById(R.id.TitleText)).setText(R.string.area_info);

        CustomPager = (ViewPager) findViewById(R.id.custom_pager);
        CustomPager.setAdapter(new CustomPagerAdapter(this, place));
    }
}
