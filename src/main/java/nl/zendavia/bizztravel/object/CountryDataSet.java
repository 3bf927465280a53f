/*
 * Holds one country report for passing between classes: a level, a country, a weather video URL
 * and two raw date strings, which the date getters parse and reformat as weekday, day and month
 * text with the shared static formatter.
 */
package nl.zendavia.bizztravel.object;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CountryDataSet {
	//
	// This object is intended for data transfer between classes.
	//
	
	//
	// Private
	//
	private static SimpleDateFormat dateString = new SimpleDateFormat("EEEEE dd MMMM");
	
	private String level = "";
	private String generationDate = "";
	private String weatherVideoLastUpdate = "";
	private String weatherVideoURL = "";
	private Country country= new Country();
	
	//
	// Writeables
	//
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getGenerationDate() {
		// DATE
		Calendar dateObject = Calendar.getInstance();
		// Expects "yyyy-MM-ddTHH:mm:ss". The loop runs over the time parts and fills both arrays,
		// so each half needs exactly three numeric parts; the empty default has no 'T' and makes
		// the second substring throw.
		String[] TimeArray = generationDate.substring(generationDate.indexOf('T')+1).split(":");
		String[] DateArray = generationDate.substring(0,generationDate.indexOf('T')).split("-");
		int[] intTimeArray =new int[TimeArray.length];
		int[] intDateArray =new int[DateArray.length];
		
		for(int i=0;i<TimeArray.length;i++){
			intTimeArray[i] = Integer.parseInt(TimeArray[i]);
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}
		
		// Calendar months start at 0, so a parsed month of 1 is set as 0.
		dateObject.set(intDateArray[0],intDateArray[1]-1,intDateArray[2],intTimeArray[0],intTimeArray[1],intTimeArray[2]);
		
		return dateString.format(dateObject.getTime());
	}
	public void setGenerationDate(String generationDate) {
		this.generationDate = generationDate;
	}
	
	public String getWeatherVideoLastUpdate() {
		// DATE
		Calendar dateObject = Calendar.getInstance();
		// Expects "yyyy-MM-dd"; the time of day stays at the current time, which the pattern does
		// not show.
		String[] DateArray = weatherVideoLastUpdate.split("-");
		int[] intDateArray =new int[DateArray.length];
		
		for(int i=0;i<DateArray.length;i++){
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}
		
		dateObject.set(intDateArray[0],intDateArray[1]-1,intDateArray[2]);
		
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
	
	public void setCountry(Country country) {
		this.country = country;
	}
	public Country getCountry() {
		return country;
	}
}
