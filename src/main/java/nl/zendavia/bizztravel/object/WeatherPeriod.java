/*
 * Holds the forecast for one numbered period: a date, from and to text, a frost line, an icon
 * name, and snowfall, temperature, wind speed and wind direction for mountain and valley. Numeric
 * values are stored as int or float and returned as strings, each paired with a separate Type
 * string. Only getDate does work beyond storing and returning, parsing the stored date and
 * formatting it with the shared static formatter.
 */
package nl.zendavia.bizztravel.object;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeatherPeriod implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Four or more E letters give the full weekday name, so the output is weekday, day and full
	 * month name in the default locale.
	 */
	private static SimpleDateFormat dateString = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
	
	/**
	 * Plain number with default 0; nothing here checks it or keeps it unique.
	 */
	private int nr = 0;

	private String date = "--";
	private String from = "--";
	private String to = "--";

	private String frostlineType = "--";
	/**
	 * Defaults to 0, which getFrostline returns as "0" rather than "--", so the getter alone
	 * cannot tell an unset value from zero.
	 */
	private int frostline = 0;
	
	private String weathericon = "--";

	private String mountainSnowfallType = "--";
	private float mountainSnowfall = 0;
	
	private String mountainTemperatureType = "--";
	private float mountainTemperature = 0;
	
	private String mountainWindspeedType = "--";
	private int mountainWindspeed = 0;
	
	private String mountainWinddirection = "--";

	private String valleySnowfallType = "--";
	private float valleySnowfall = 0;
	
	private String valleyTemperatureType = "--";
	private float valleyTemperature = 0;
	
	private String valleyWindspeedType = "--";
	private int valleyWindspeed = 0;
	
	private String valleyWinddirection = "--";
	
	
	public int getNr() {
		return nr;
	}
	
	public void setNr(int nr) {
		this.nr = nr;
	}

	/**
	 * Expects "yyyy-MM-dd" with numeric parts; the "--" default splits into an empty array, so
	 * index 0 below throws and nothing here catches it, so call only after setDate has stored a
	 * date.
	 */
	public String getDate() {
		Calendar dateObject = Calendar.getInstance();
		
		String[] DateArray = date.split("-");

		int[] intDateArray = new int[DateArray.length];
		for (int i = 0; i < DateArray.length; i++) {
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}

		// Months count from 0 in Calendar, hence the minus one: a stored month of 12 becomes 11.
		// The time of day is left at the current time but not shown.
		dateObject.set(intDateArray[0], intDateArray[1] - 1, intDateArray[2]);

		return dateString.format(dateObject.getTime());
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getFrom() {
		return from;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}
	
	public String getTo() {
		return to;
	}
	
	public void setTo(String to) {
		this.to = to;
	}
	
	public String getFrostlineType() {
		return frostlineType;
	}
	
	public void setFrostlineType(String frostlineType) {
		this.frostlineType = frostlineType;
	}
	
	/**
	 * The int comes back as text: 1500 gives "1500".
	 */
	public String getFrostline() {
		return String.valueOf(frostline);
	}
	
	public void setFrostline(int frostline) {
		this.frostline = frostline;
	}
	
	public String getWeathericon() {
		return weathericon;
	}
	
	public void setWeathericon(String weathericon) {
		this.weathericon = weathericon;
	}
	
	public String getMountainSnowfallType() {
		return mountainSnowfallType;
	}
	
	public void setMountainSnowfallType(String mountainSnowfallType) {
		this.mountainSnowfallType = mountainSnowfallType;
	}
	
	/**
	 * A float always prints with a decimal point: 5 gives "5.0" and -2.5 gives "-2.5", unlike the
	 * rounded track figures in Place.
	 */
	public String getMountainSnowfall() {
		return String.valueOf(mountainSnowfall);
	}
	
	public void setMountainSnowfall(float mountainSnowfall) {
		this.mountainSnowfall = mountainSnowfall;
	}
	
	public String getMountainTemperatureType() {
		return mountainTemperatureType;
	}
	
	public void setMountainTemperatureType(String mountainTemperatureType) {
		this.mountainTemperatureType = mountainTemperatureType;
	}
	
	public String getMountainTemperature() {
		return String.valueOf(mountainTemperature);
	}
	
	public void setMountainTemperature(float mountainTemperature) {
		this.mountainTemperature = mountainTemperature;
	}
	
	public String getMountainWindspeedType() {
		return mountainWindspeedType;
	}
	
	public void setMountainWindspeedType(String mountainWindspeedType) {
		this.mountainWindspeedType = mountainWindspeedType;
	}
	
	/**
	 * Wind speeds are ints, so they print without decimals: 40 gives "40".
	 */
	public String getMountainWindspeed() {
		return String.valueOf(mountainWindspeed);
	}
	
	public void setMountainWindspeed(int mountainWindspeed) {
		this.mountainWindspeed = mountainWindspeed;
	}
	
	public String getMountainWinddirection() {
		return mountainWinddirection;
	}
	
	public void setMountainWinddirection(String mountainWinddirection) {
		this.mountainWinddirection = mountainWinddirection;
	}
	
	public String getValleySnowfallType() {
		return valleySnowfallType;
	}
	
	public void setValleySnowfallType(String valleySnowfallType) {
		this.valleySnowfallType = valleySnowfallType;
	}
	
	public String getValleySnowfall() {
		return String.valueOf(valleySnowfall);
	}
	
	public void setValleySnowfall(float valleySnowfall) {
		this.valleySnowfall = valleySnowfall;
	}
	
	public String getValleyTemperatureType() {
		return valleyTemperatureType;
	}
	
	public void setValleyTemperatureType(String valleyTemperatureType) {
		this.valleyTemperatureType = valleyTemperatureType;
	}
	
	public String getValleyTemperature() {
		return String.valueOf(valleyTemperature);
	}
	
	public void setValleyTemperature(float valleyTemperature) {
		this.valleyTemperature = valleyTemperature;
	}
	
	public String getValleyWindspeedType() {
		return valleyWindspeedType;
	}
	
	public void setValleyWindspeedType(String valleyWindspeedType) {
		this.valleyWindspeedType = valleyWindspeedType;
	}
	
	public String getValleyWindspeed() {
		return String.valueOf(valleyWindspeed);
	}
	
	public void setValleyWindspeed(int valleyWindspeed) {
		this.valleyWindspeed = valleyWindspeed;
	}
	
	public String getValleyWinddirection() {
		return valleyWinddirection;
	}
	
	public void setValleyWinddirection(String valleyWinddirection) {
		this.valleyWinddirection = valleyWinddirection;
	}
}
