/*
 * Builds the pages of a ViewPager for three screens and picks the layout and the fill method by
 * comparing the running Activity's class name. Each constructor sets up one mode: weather (a list
 * of WeatherPeriod items shown four per page, plus day names), webcam (one Webcam per page) or
 * area info (two fixed pages from one Place). instantiateItem inflates the page, fills it through
 * the matching method and adds it to the pager, and destroyItem removes it again. Because
 * getItemPosition answers POSITION_NONE, every page is rebuilt after a data change. Saving and
 * restoring adapter state does nothing.
 */
package nl.zendavia.bizztravel.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import nl.zendavia.bizztravel.R;
import nl.zendavia.bizztravel.object.Place;
import nl.zendavia.bizztravel.object.WeatherPeriod;
import nl.zendavia.bizztravel.object.Webcam;
import nl.zendavia.bizztravel.view.LoaderImageView;

/**
 * Is responsible to create an Page per pager. Is especially useful with a ViewPager. The following Pages are possible to create:
 * 
 * <ul>
 * <li>Area Info Activity Overview</li>
 * <li>Area Info Activity Detail</li>
 * <li>Weather report Activity Overview</li>
 * <li>Webcams Activity</li>
 * </ul>
 * 
 * This class defines the information based on the Context.
 */
public class CustomPagerAdapter extends PagerAdapter {

	/**
	 * Used for inflating and also as the mode switch, through its class name in instantiateItem.
	 */
	private Activity context;
	/**
	 * Layout id per page position; only area info fills both slots, the other modes use slot 0 for
	 * every page.
	 */
	private int[] pageStyleXml = new int[2];
	private int nrOfViews;
	private Place place;
	/**
	 * Holds WeatherPeriod or Webcam objects depending on the constructor, and is cast on each
	 * read.
	 */
	private ArrayList<?> data;
	private String villageName, regionName;
	/**
	 * Static, so it is shared by every instance and overwritten by each weather constructor; it is
	 * indexed by page position, so it needs at least one entry per weather page.
	 */
	private static String[] respectiveDay;
	/**
	 * Serves both as the prefix for the Activity class names and as the package for the
	 * getIdentifier lookups.
	 */
	private final String packageName = "nl.zendavia.bizztravel";

	/**
	 * Creates the adapter object for the Weather Report Activity
	 * 
	 * @param context
	 *            The Context to use which the Pager will be in
	 * @param nameValuePairs
	 *            The data to be assigned
	 * @param streeknaam
	 *            The string name of the region where the place is in
	 * @param name
	 *            The string name of the village
	 */
	public CustomPagerAdapter(Activity context, String name, String streeknaam, ArrayList<?> nameValuePairs) {
		data = nameValuePairs;
		// Integer division: 10 periods give 2 pages, and periods past the last full group of four
		// get no page.
		nrOfViews = (nameValuePairs.size() / 4);
		pageStyleXml[0] = R.layout.page_weather;
		this.context = context;
		villageName = name;
		regionName = streeknaam;
		// Day names, one per weather page, read by page position.
		respectiveDay = context.getResources().getStringArray(R.array.weather_days);
	}

	/**
	 * Creates the adapter object for the Webcam Activity
	 * 
	 * @param context
	 *            The Context to use which the Pager will be in
	 * @param nameValuePairs
	 *            The data to be assigned
	 */
	public CustomPagerAdapter(Activity context, ArrayList<?> nameValuePairs) {
		data = nameValuePairs;
		// One page per webcam.
		nrOfViews = data.size();
		pageStyleXml[0] = R.layout.page_webcam;
		this.context = context;
	}

	/**
	 * Creates the adapter object for the Area Info Activity
	 * 
	 * @param context
	 *            The Context to use which the Pager will be in
	 * @param place
	 *            The object to be assigned
	 */
	public CustomPagerAdapter(Activity context, Place place) {
		// Area info always has exactly two pages, each with its own layout.
		nrOfViews = 2;
		pageStyleXml[0] = R.layout.page_area_first;
		pageStyleXml[1] = R.layout.page_area_second;
		this.context = context;
		this.place = place;
	}

	@Override
	public int getCount() {
		return nrOfViews;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and recreate every page after
		// notifyDataSetChanged, so changed data is shown.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = context.getLayoutInflater();
		// In area info mode this view is replaced by the layout for the page's own position.
		View layout = inflater.inflate(pageStyleXml[0], null);
		// Names are compared exactly, so an Activity class matching none of the three names gets
		// the inflated page back unfilled.
		if (context.getClass().getName().equals(packageName + "." + "AreaInfoActivity")) {
			layout = inflater.inflate(pageStyleXml[position], null);
			AreaInfoActivity(layout,position);
		}
		if (context.getClass().getName().equals(packageName + "." + "WeatherReportActivity")) {
			WeatherReportActivity(layout,position);
		}
		if (context.getClass().getName().equals(packageName + "." + "WebcamsActivity")) {
			WebcamsActivity(layout,position);
		}
		((ViewPager) collection).addView(layout, 0);
		return layout;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public void restoreState(Parcelable p, ClassLoader c) {
	}

	@Override
	public Parcelable saveState() {
		// No adapter state is saved, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}

	/**
	 * Both area pages show the place name and region in the header; page 0 adds lifts and
	 * elevations, page 1 slope lengths with bars.
	 */
	public void AreaInfoActivity(View layout, int position) {
		TextView tv = (TextView) layout.findViewById(R.id.Header);
		tv.setText(place.getName());
		TextView tv2 = (TextView) layout.findViewById(R.id.SubHeader);
		tv2.setText(place.getStreeknaam());

		if (position == 0) {
			ImageView iv = (ImageView) layout.findViewById(R.id.HeaderImage);
			// The header image is made visible only on the first of the two pages.
			iv.setVisibility(View.VISIBLE);

			TextView tv3 = (TextView) layout.findViewById(R.id.drag);
			tv3.setText(place.getAreaLiftsDrag());
			TextView tv4 = (TextView) layout.findViewById(R.id.chair);
			tv4.setText(place.getAreaLiftsChair());
			TextView tv5 = (TextView) layout.findViewById(R.id.cabin);
			tv5.setText(place.getAreaLiftsCabin());
			TextView tv6 = (TextView) layout.findViewById(R.id.gondola);
			tv6.setText(place.getAreaLiftsGondola());

			TextView tv13 = (TextView) layout.findViewById(R.id.high_point);
			// Value and unit are joined by a space, the same way as the low point below.
			tv13.setText(place.getAreaMountain() + " " + place.getAreaMountainType());
			TextView tv14 = (TextView) layout.findViewById(R.id.low_point);
			tv14.setText(place.getAreaValley() + " " + place.getAreaValleyType());

		} else {
			int areaSlopesBlue = place.getAreaSlopesBlue();
			int areaSlopesRed = place.getAreaSlopesRed();
			int areaSlopesBlack = place.getAreaSlopesBlack();
			// With no slopes at all the divisions below are 0/0, giving NaN; Math.round(NaN) is 0,
			// so the percentages show 0.
			int areaSlopesTotal = areaSlopesBlue + areaSlopesRed + areaSlopesBlack;
			float easy_length_percentage = ((float) areaSlopesBlue) / areaSlopesTotal;
			float medium_length_percentage = ((float) areaSlopesRed) / areaSlopesTotal;
			float hard_length_percentage = ((float) areaSlopesBlack) / areaSlopesTotal;

			// Example with 1, 1 and 1 slopes: 1/3 is 0.3333, times 100 rounds to 33.
			int easy_perc = Math.round(easy_length_percentage * 100);
			int medium_perc = Math.round(medium_length_percentage * 100);
			// The hard share takes the remainder, so the three shown percentages add up to 100,
			// or are all 0 without slopes. For example, 1/1/1 slopes give 33, 33 and 34.
			int hard_perc = areaSlopesTotal == 0 ? 0 : 100 - easy_perc - medium_perc;

			TextView tvl1 = (TextView) layout.findViewById(R.id.track_length);
			tvl1.setText((areaSlopesTotal) + " " + place.getTrackLengthType());
			TextView tvl2 = (TextView) layout.findViewById(R.id.easy_length);
			tvl2.setText(areaSlopesBlue + " " + place.getTrackLengthType() + " (" + easy_perc + "%)");
			TextView tvl3 = (TextView) layout.findViewById(R.id.medium_length);
			tvl3.setText(areaSlopesRed + " " + place.getTrackLengthType() + " (" + medium_perc + "%)");
			TextView tvl4 = (TextView) layout.findViewById(R.id.hard_length);
			tvl4.setText(areaSlopesBlack + " " + place.getTrackLengthType() + " (" + hard_perc + "%)");
			
			// bars span a third of the screen width, split by each slope share
			DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			// Each bar spans a third of the screen width, e.g. 1080 pixels give 360 per bar.
			int totalTrackWidth = screenWidth / 3;
			// The orange part is the truncated share of the bar and the white part takes the
			// remainder, so each pair always fills the full bar; slopes 1/1/2 give an easy share
			// of 0.25, so 90 orange and 270 white out of 360.
			int easy_trackWidth = (int) (easy_length_percentage * (0.0 + totalTrackWidth));
			int easy_trackRest = totalTrackWidth - easy_trackWidth;
			View easy_orange = layout.findViewById(R.id.easy_orange);
			LayoutParams easy_rel_params_orange = new LinearLayout.LayoutParams(easy_trackWidth, LayoutParams.FILL_PARENT);
			easy_orange.setLayoutParams(easy_rel_params_orange);
			View easy_white = layout.findViewById(R.id.easy_white);
			LayoutParams easy_rel_params_white = new LinearLayout.LayoutParams(easy_trackRest, LayoutParams.FILL_PARENT);
			easy_white.setLayoutParams(easy_rel_params_white);
			int medium_trackWidth = (int) (medium_length_percentage * (0.0 + totalTrackWidth));
			int medium_trackRest = totalTrackWidth - medium_trackWidth;
			View medium_orange = layout.findViewById(R.id.medium_orange);
			LayoutParams medium_rel_params_orange = new LinearLayout.LayoutParams(medium_trackWidth, LayoutParams.FILL_PARENT);
			medium_orange.setLayoutParams(medium_rel_params_orange);
			View medium_white = layout.findViewById(R.id.medium_white);
			LayoutParams medium_rel_params_white = new LinearLayout.LayoutParams(medium_trackRest, LayoutParams.FILL_PARENT);
			medium_white.setLayoutParams(medium_rel_params_white);
			int hard_trackWidth = (int) (hard_length_percentage * (0.0 + totalTrackWidth));
			int hard_trackRest = totalTrackWidth - hard_trackWidth;
			View hard_orange = layout.findViewById(R.id.hard_orange);
			LayoutParams hard_rel_params_orange = new LinearLayout.LayoutParams(hard_trackWidth, LayoutParams.FILL_PARENT);
			hard_orange.setLayoutParams(hard_rel_params_orange);
			View hard_white = layout.findViewById(R.id.hard_white);
			LayoutParams hard_rel_params_white = new LinearLayout.LayoutParams(hard_trackRest, LayoutParams.FILL_PARENT);
			hard_white.setLayoutParams(hard_rel_params_white);
			
		}
	}

	/**
	 * Fills one weather page: the header takes the day name for this page and the date of its
	 * first period, and the body shows four columns, one period each.
	 */
	public void WeatherReportActivity(View layout, int position) {
		// each page shows four consecutive weather periods
		int newPos = position * 4;
		WeatherPeriod weatherObject = (WeatherPeriod) data.get(newPos);
		String full_date = respectiveDay[position] + " - " + weatherObject.getDate();
		TextView tv = (TextView) layout.findViewById(R.id.Header);
		tv.setText(full_date);
		tv.setTextSize(14f);
		TextView tv2 = (TextView) layout.findViewById(R.id.SubHeader);
		tv2.setText(villageName + " | " + regionName);
		// The header image is shown on every page except the last, the same as on the webcam
		// pages.
		if (position < getCount() - 1) {
			ImageView iv = (ImageView) layout.findViewById(R.id.HeaderImage);
			iv.setVisibility(View.VISIBLE);
		}

		// u runs from 1 to 4 because the layout's view ids end in 1 to 4; column u shows the
		// period at newPos + u - 1.
		for (int u = 1; u < 5; u++) {
			WeatherPeriod second_weatherObject = (WeatherPeriod) data.get(newPos + u - 1);

			// The ids are resolved by name at runtime; getIdentifier returns 0 when no resource
			// has that name.
			int weather_from_time = layout.getResources().getIdentifier("from_time" + u, "id", packageName);
			int weather_to_time = layout.getResources().getIdentifier("to_time" + u, "id", packageName);

			int weather_image = layout.getResources().getIdentifier("weather_image" + u, "id", packageName);
			int snowfall_mountain = layout.getResources().getIdentifier("snowfall_mountain" + u, "id", packageName);
			int snowfall_valley = layout.getResources().getIdentifier("snowfall_valley" + u, "id", packageName);

			int temperature_mountain = layout.getResources().getIdentifier("temp_mountain" + u, "id", packageName);
			int temperature_valley = layout.getResources().getIdentifier("temp_valley" + u, "id", packageName);

			int frostline = layout.getResources().getIdentifier("frostline" + u, "id", packageName);

			int mountain_wind_image = layout.getResources().getIdentifier("wind_image_mountain" + u, "id", packageName);
			int mountain_wind_speed = layout.getResources().getIdentifier("wind_mountain" + u, "id", packageName);
			int valley_wind_image = layout.getResources().getIdentifier("wind_image_valley" + u, "id", packageName);
			int valley_wind_speed = layout.getResources().getIdentifier("wind_valley" + u, "id", packageName);

			// Turns the icon text into a drawable name: lower case, spaces removed, hyphens turned
			// into underscores, so "Light Snow-Showers" becomes "lightsnow_showers".
			String lcase_weathericon = second_weatherObject.getWeathericon().toLowerCase(Locale.getDefault()).replace(" ", "").replace("-", "_");
			int resID = layout.getResources().getIdentifier(lcase_weathericon, "drawable", packageName);
			String temperature_type = second_weatherObject.getMountainTemperatureType();
			// The mountain temperature type names a string resource, and its text labels both the
			// mountain and the valley temperature below.
			int temperature_type_id = layout.getResources().getIdentifier(temperature_type, "string", packageName);
			String lcase_mountain_winddirection = second_weatherObject.getMountainWinddirection();
			// The lower-cased wind direction names the arrow drawable, e.g. "NW" becomes "nw";
			// lower-casing follows the device's default locale.
			int mountain_winddirection_id = layout.getResources().getIdentifier(lcase_mountain_winddirection.toLowerCase(Locale.getDefault()), "drawable", packageName);
			String lcase_valley_winddirection = second_weatherObject.getValleyWinddirection();
			int valley_winddirection_id = layout.getResources().getIdentifier(lcase_valley_winddirection.toLowerCase(Locale.getDefault()), "drawable", packageName);
			
			TextView tv3 = (TextView) layout.findViewById(weather_from_time);
			tv3.setText(second_weatherObject.getFrom());

			TextView tv4 = (TextView) layout.findViewById(weather_to_time);
			tv4.setText(second_weatherObject.getTo());

			ImageView image = (ImageView) layout.findViewById(weather_image);
			image.setImageResource(resID);

			TextView tv6 = (TextView) layout.findViewById(snowfall_mountain);
			tv6.setText(second_weatherObject.getMountainSnowfall() + " "
					+ second_weatherObject.getMountainSnowfallType());

			TextView tv7 = (TextView) layout.findViewById(snowfall_valley);
			tv7.setText(second_weatherObject.getValleySnowfall() + " "
					+ second_weatherObject.getValleySnowfallType());

			TextView tv8 = (TextView) layout.findViewById(temperature_mountain);
			tv8.setText(second_weatherObject.getMountainTemperature() + " " + layout.getResources().getString(temperature_type_id));

			TextView tv9 = (TextView) layout.findViewById(temperature_valley);
			tv9.setText(second_weatherObject.getValleyTemperature() + " " + layout.getResources().getString(temperature_type_id));

			TextView tv12 = (TextView) layout.findViewById(frostline);
			tv12.setText(second_weatherObject.getFrostline() + " " + second_weatherObject.getFrostlineType());

			ImageView image_mountainWind = (ImageView) layout.findViewById(mountain_wind_image);
			image_mountainWind.setImageResource(mountain_winddirection_id);

			TextView tv13 = (TextView) layout.findViewById(mountain_wind_speed);
			// Shows the raw direction text followed by the speed.
			tv13.setText(second_weatherObject.getMountainWinddirection() + " " + second_weatherObject.getMountainWindspeed());

			ImageView image_valleyWind = (ImageView) layout.findViewById(valley_wind_image);
			image_valleyWind.setImageResource(valley_winddirection_id);

			TextView tv14 = (TextView) layout.findViewById(valley_wind_speed);
			tv14.setText(second_weatherObject.getValleyWinddirection() + " " + second_weatherObject.getValleyWindspeed());
		}
	}

	/**
	 * Fills one webcam page: the title goes in the header, and the image comes from the webcam's
	 * link.
	 */
	public void WebcamsActivity(View layout, int position) {
		Webcam second_webcamObject = (Webcam) data.get(position);
		TextView tv = (TextView) layout.findViewById(R.id.Header);
		tv.setText(second_webcamObject.getTitle());
		if (position < getCount() - 1) {
			ImageView iv = (ImageView) layout.findViewById(R.id.HeaderImage);
			iv.setVisibility(View.VISIBLE);
		}

		String image_url = second_webcamObject.getLink();

		LoaderImageView webcams = (LoaderImageView) layout.findViewById(R.id.Webcam);
		// The link is passed as a string to the custom LoaderImageView, which is given the image
		// to load.
		webcams.setImageDrawable(image_url, true);
	}
}
