/*
 * Wraps one Place together with a level, a generation timestamp and weather video details. The two
 * date getters parse their stored strings on every call and return weekday, day and month name in
 * the default locale, so the setters must have stored numeric dates first.
 */
package nl.zendavia.bizztravel.object;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PlaceDataSet {
	
	private String level = "";
	private String generationDate = "";
	private String weatherVideoLastUpdate = "";
	private String weatherVideoURL = "";
	/**
	 * Starts as an empty Place, so getPlace returns an object even before setPlace.
	 */
	private Place place = new Place();
	
    private static SimpleDateFormat dateString = new SimpleDateFormat("EEEEE dd MMMM");
	
	public String getLevel() {
		return level;
	}
	
	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getGenerationDate() {
		Calendar dateObject = Calendar.getInstance();
		
		// Expects "yyyy-MM-ddTHH:mm:ss": date and time split at the first 'T', each with three
		// numeric parts, since one loop over the time parts fills both arrays.
		String[] TimeArray = generationDate.substring(generationDate.indexOf('T') + 1).split(":");
		String[] DateArray = generationDate.substring(0, generationDate.indexOf('T')).split("-");
		
		int[] intTimeArray = new int[TimeArray.length];
		int[] intDateArray = new int[DateArray.length];
		
		for(int i = 0; i < TimeArray.length; i++){
			intTimeArray[i] = Integer.parseInt(TimeArray[i]);
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}
		
		dateObject.set(intDateArray[0],intDateArray[1] - 1,intDateArray[2],intTimeArray[0],intTimeArray[1],intTimeArray[2]);
		
		return dateString.format(dateObject.getTime());
	}
	
	public void setGenerationDate(String generationDate) {
		this.generationDate = generationDate;
	}
	
	public String getWeatherVideoLastUpdate() {
		Calendar dateObject = Calendar.getInstance();
		
		// Expects "yyyy-MM-dd"; the month is lowered by one below because Calendar months start at
		// 0.
		String[] DateArray = weatherVideoLastUpdate.split("-");
		
		
		int[] intDateArray = new int[DateArray.length];
		
		for(int i = 0; i < DateArray.length; i++){
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}
		
		dateObject.set(intDateArray[0],intDateArray[1] - 1,intDateArray[2]);

		// A local formatter with the same pattern as the static one, so both getters give the same
		// layout.
		SimpleDateFormat dateString = new SimpleDateFormat("EEEEE dd MMMM");
		
		return dateString.format(dateObject.getTime());
	}
	
	public void setWeatherVideoLastUpdate(String weatherVideoLastUpdate) {
		this.weatherVideoLastUpdate = weatherVideoLastUpdate;
	}
	
	public String getWeatherVideoURL() {
		return weatherVideoURL;
	}
	
	public void setWeatherVideoURL(String weatherVideoURL) {
		this.weatherVideoURL = weatherVideoURL;
	}

	public void setPlace(Place place) {
		this.place = place;
	}
	
	public Place getPlace() {
		return place;
	}

}
