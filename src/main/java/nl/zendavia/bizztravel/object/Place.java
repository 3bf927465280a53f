/*
 * Holds one place's snow, piste, lift and weather figures as text and numbers for display, plus
 * lists of weather periods, webcams, conditions and snow heights. Most string fields start as
 * "--", which getSnowheightsEmpty treats as no data, and the numeric counters start at 0, which
 * getAreaEmpty checks. The date getters parse the raw stored strings on every call and format them
 * with the shared static formatters in the default locale, so the matching setter must have stored
 * a well-formed value first. Places sort by mountain snow height, deepest first, then by name.
 */
package nl.zendavia.bizztravel.object;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Place implements Serializable, Comparable<Place> {

	private static final long serialVersionUID = 1L;

	/**
	 * Full weekday name, day and full month name in the default locale, also used by
	 * getWeatherLastReceived; being static, neither formatter is part of the serialized state.
	 */
	private static SimpleDateFormat lastSnowdataDateString = new SimpleDateFormat("EEEEE dd MMMM", Locale.getDefault());
	/**
	 * Day, full month name and four-digit year, used only by getLastsnowfall.
	 */
	private static SimpleDateFormat lastSnowfallDateString = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
	
	//PlaceItem
	private int ID = 0;
	/**
	 * Used as the tiebreak in compareTo, so it must not be null when places are sorted.
	 */
	private String name = "--";
	private String streeknaam = "--";
	private String link = "";
	private String map = "";
	
	private String extraInfo = "--";
	private String snowdataLastReceived = "--";
	private String lastsnowfall = "--";
	
	/**
	 * Has no initializer, so it stays null until setConditionDescription is called.
	 */
	private String conditionDescription;
	/**
	 * This and lastsnowlevel have no initializer; the constructor sets both to "--" through their
	 * setters.
	 */
	private String lastsnowamount;
	
	private String lastsnowlevel;
	
	private String snowheightMountainType = "--";
	private String snowheightValleyType = "--";

	private String areaMountainType =  "--";
	private String areaValleyType =  "--";
	
	private String trackLengthType =  "--";
	private String trackOpenType =  "--";
	
	//WEATHER
	private String weatherLastReceived = "--";
	
	//NEW SNOWHEIGHT
	private String snowheightMountain = "--";
	private String snowheightValley = "--";
	
	private int areaMountain = 0;
	private int areaValley = 0;
	
	private float trackLength = 0;
	private float trackOpen = 0;
	
	private int liftsTotal = 0;
	private int liftsOpen = 0;
	
	private int areaLiftsDrag = 0;
	private int areaLiftsChair = 0;
	private int areaLiftsCabin = 0;
	private int areaLiftsGondola = 0;
	
	private int areaSlopesBlue = 0;
	private int areaSlopesRed = 0;
	private int areaSlopesBlack = 0;

	private ArrayList<WeatherPeriod> weatherPeriods= new ArrayList<WeatherPeriod>();
	private ArrayList<Webcam> webcams = new ArrayList<Webcam>();
	private ArrayList<Condition> conditions = new ArrayList<Condition>();
	private ArrayList<Snowheight> snowheights = new ArrayList<Snowheight>();

	/**
	 * Only lastsnowamount and lastsnowlevel get a value here that the field declarations do not
	 * already give; the other assignments repeat the initializers.
	 */
	public Place() {
		this.setLastsnowamount("--");
		this.setLastsnowlevel("--");
		
		this.snowheightMountainType = "--";
		this.snowheightValleyType = "--";
		this.areaMountainType =  "--";
		this.areaValleyType =  "--";
		this.trackLengthType =  "--";
		this.trackOpenType =  "--";
		
		this.weatherLastReceived = "--";
		this.snowheightMountain = "--";
		this.snowheightValley = "--";
		this.areaMountain = 0;
		this.areaValley = 0;
		this.trackLength = 0;
		this.trackOpen = 0;
		this.liftsTotal = 0;
		this.liftsOpen = 0;
		
		this.areaLiftsDrag = 0;
		this.areaLiftsChair = 0;
		this.areaLiftsCabin = 0;
		this.areaLiftsGondola = 0;
		
		this.areaSlopesBlue = 0;
		this.areaSlopesRed = 0;
		this.areaSlopesBlack = 0;
	}
	/**
	 * True only when all nine integer counters for area size, lift types and slope colours are 0;
	 * the track and lift totals are checked by getSnowheightsEmpty instead.
	 */
	public boolean getAreaEmpty(){
		if(areaMountain == 0 && areaValley == 0 && areaLiftsDrag == 0 && areaLiftsChair == 0 && areaLiftsCabin == 0 && areaLiftsGondola == 0 && areaSlopesBlue == 0 && areaSlopesRed == 0 && areaSlopesBlack == 0 ){
			return true;
		}
		return false;
	}
	public boolean getSnowheightsEmpty(){
		// Compares the raw fields against the "--" default, so a lastsnowfall that getLastsnowfall
		// would show as "Onbekend" still counts as data here.
		if(snowheightMountain.equals("--") && snowheightValley.equals("--") && lastsnowfall.equals("--") && extraInfo.equals("--")){
			// Both groups must be empty for true: any string other than "--" or any non-zero track
			// or lift figure gives false.
			if(trackOpen == 0 && trackLength == 0 && liftsTotal == 0 && liftsOpen == 0){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int compareTo(Place o) {
		int oSnow = 0, tSnow = 0, result;
		// A height that is not a plain integer, such as the "--" default, ranks as 0 instead of
		// throwing.
		try { oSnow = Integer.parseInt(o.snowheightMountain); } catch(Exception e) {}
		try { tSnow = Integer.parseInt(this.snowheightMountain); } catch(Exception e) {}
		// The reversed subtraction puts deeper snow first: this "120" and other "80" give 80 - 120
		// = -40, so this place sorts before the other.
		result = oSnow - tSnow;
		if (result == 0)
			result = this.name.compareTo(o.name);
		return result;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStreeknaam() {
		return streeknaam;
	}

	public void setStreeknaam(String streeknaam) {
		this.streeknaam = streeknaam;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getMap() {
		return map;
	}
	public void setMap(String map) {
		this.map = map;
	}

	public String getSnowdataLastReceived() {
		Calendar dateObject = Calendar.getInstance();
		
		// Expects date and time separated by the first space, as "yyyy-MM-dd HH:mm:ss"; the part
		// after the space is split on colons and the part before on dashes.
		String[] TimeArray = snowdataLastReceived.substring(snowdataLastReceived.indexOf(' ') + 1).split(":");
		String[] DateArray = snowdataLastReceived.substring(0, snowdataLastReceived.indexOf(' ')).split("-");
		
		int[] intTimeArray = new int[TimeArray.length];
		int[] intDateArray = new int[DateArray.length];
		
		// One loop bounded by the time part's length fills both arrays, so date and time each need
		// three numeric parts.
		for(int i = 0; i < TimeArray.length; i++){
			intTimeArray[i] = Integer.parseInt(TimeArray[i]);
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}
		
		// Calendar months count from 0, so a stored month of 3 becomes 2; the time fields are set
		// too, though the output pattern shows only weekday, day and month.
		dateObject.set(intDateArray[0],intDateArray[1] - 1,intDateArray[2],intTimeArray[0],intTimeArray[1],intTimeArray[2]);
		
		return lastSnowdataDateString.format(dateObject.getTime());
	}

	public void setSnowdataLastReceived(String snowdataLastReceived) {
		this.snowdataLastReceived = snowdataLastReceived;
	}
	public String getLastsnowfall() {
		Calendar dateObject = Calendar.getInstance();
		
		// The "--" default splits into an empty array, so reading index 0 below throws and is
		// caught, returning "Onbekend"; any non-numeric part ends the same way.
		String[] DateArray = lastsnowfall.split("-");
		String lastSnowfallDate = "Onbekend";
		try{
			int[] intDateArray = new int[DateArray.length];
			
			for(int i = 0; i < DateArray.length; i++){
				intDateArray[i] = Integer.parseInt(DateArray[i]);
			}
			
			// Only year, month and day are set; the current time of day stays in the calendar but
			// the pattern does not show it.
			dateObject.set(intDateArray[0],intDateArray[1] - 1,intDateArray[2]);
		}catch (Exception e){
			// Unparseable date: report it as unknown
			return lastSnowfallDate;
		}
		lastSnowfallDate = lastSnowfallDateString.format(dateObject.getTime());
		return lastSnowfallDate;
	}

	public void setLastsnowfall(String lastsnowfall) {
		this.lastsnowfall = lastsnowfall;
	}
	
	public String getSnowheightMountainType() {
		return snowheightMountainType;
	}

	public void setSnowheightMountainType(String snowheightMountainType) {
		this.snowheightMountainType = snowheightMountainType;
	}

	public String getSnowheightValleyType() {
		return snowheightValleyType;
	}

	public void setSnowheightValleyType(String snowheightValleyType) {
		this.snowheightValleyType = snowheightValleyType;
	}

	public String getAreaMountainType() {
		return areaMountainType;
	}

	public void setAreaMountainType(String areaMountainType) {
		this.areaMountainType = areaMountainType;
	}

	public String getAreaValleyType() {
		return areaValleyType;
	}

	public void setAreaValleyType(String areaValleyType) {
		this.areaValleyType = areaValleyType;
	}

	public String getTrackLengthType() {
		return trackLengthType;
	}

	public void setTrackLengthType(String trackLengthType) {
		this.trackLengthType = trackLengthType;
	}

	public String getTrackOpenType() {
		return trackOpenType;
	}
	public void setTrackOpenType(String trackOpenType) {
		this.trackOpenType = trackOpenType;
	}

	public String getWeatherLastReceived() {
		Calendar dateObject = Calendar.getInstance();
		
		// Same parsing as getSnowdataLastReceived but with 'T' between date and time, as
		// "yyyy-MM-ddTHH:mm:ss"; a time carrying a zone or fractional seconds fails to parse as
		// integers.
		String[] TimeArray = weatherLastReceived.substring(weatherLastReceived.indexOf('T') + 1).split(":");
		String[] DateArray = weatherLastReceived.substring(0, weatherLastReceived.indexOf('T')).split("-");
		
		int[] intTimeArray = new int[TimeArray.length];
		int[] intDateArray = new int[DateArray.length];
		
		for(int i = 0; i < TimeArray.length; i++){
			intTimeArray[i] = Integer.parseInt(TimeArray[i]);
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}
		
		dateObject.set(intDateArray[0],intDateArray[1] - 1,intDateArray[2],intTimeArray[0],intTimeArray[1],intTimeArray[2]);
		
		// Uses the snow data pattern, so weather and snow timestamps read alike.
		return lastSnowdataDateString.format(dateObject.getTime());
	}

	public void setWeatherLastReceived(String weatherLastReceived) {
		this.weatherLastReceived = weatherLastReceived;
	}

	public String getSnowheightMountain() {
		return snowheightMountain;
	}

	/**
	 * The value drives compareTo and getSnowheightsEmpty: an integer string ranks the place, "--"
	 * marks no data.
	 */
	public void setSnowheightMountain(String string) {
		this.snowheightMountain = string;
	}

	public String getSnowheightValley() {
		return snowheightValley;
	}

	public void setSnowheightValley(String string) {
		this.snowheightValley = string;
	}

	/**
	 * Area and lift counters are stored as ints but returned as text for display.
	 */
	public String getAreaMountain() {
		return String.valueOf(areaMountain);
	}

	public void setAreaMountain(int areaMountain) {
		this.areaMountain = areaMountain;
	}

	public String getAreaValley() {
		return String.valueOf(areaValley);
	}

	public void setAreaValley(int areaValley) {
		this.areaValley = areaValley;
	}

	public String getTrackLength() {
		// Math.round gives the nearest whole number with halves rounding up: 12.5 becomes "13" and
		// 12.4 becomes "12".
		return String.valueOf(Math.round(trackLength));
	}

	public void setTrackLength(float trackLength) {
		this.trackLength = trackLength;
	}

	public String getTrackOpen() {
		return String.valueOf(Math.round(trackOpen));
	}
	
	public void setTrackOpen(float trackOpen) {
		this.trackOpen = trackOpen;
	}
	
	public String getLiftsTotal() {
		return String.valueOf(liftsTotal);
	}
	
	public void setLiftsTotal(int liftsTotal) {
		this.liftsTotal = liftsTotal;
	}
	
	public String getLiftsOpen() {
		return String.valueOf(liftsOpen);
	}
	
	public void setLiftsOpen(int liftsOpen) {
		this.liftsOpen = liftsOpen;
	}
	
	public String getAreaLiftsDrag() {
		return String.valueOf(areaLiftsDrag);
	}
	public void setAreaLiftsDrag(int areaLiftsDrag) {
		this.areaLiftsDrag = areaLiftsDrag;
	}
	
	public String getAreaLiftsChair() {
		return String.valueOf(areaLiftsChair);
	}
	public void setAreaLiftsChair(int areaLiftsChair) {
		this.areaLiftsChair = areaLiftsChair;
	}
	
	public String getAreaLiftsCabin() {
		return String.valueOf(areaLiftsCabin);
	}
	public void setAreaLiftsCabin(int areaLiftsCabin) {
		this.areaLiftsCabin = areaLiftsCabin;
	}
	
	public String getAreaLiftsGondola() {
		return String.valueOf(areaLiftsGondola);
	}
	public void setAreaLiftsGondola(int areaLiftsGondola) {
		this.areaLiftsGondola = areaLiftsGondola;
	}
	
	/**
	 * The slope counts, unlike the area and lift counters, come back as raw ints.
	 */
	public int getAreaSlopesBlue() {
		return areaSlopesBlue;
	}
	public void setAreaSlopesBlue(int areaSlopesBlue) {
		this.areaSlopesBlue = areaSlopesBlue;
	}
	
	public int getAreaSlopesRed() {
		return areaSlopesRed;
	}
	public void setAreaSlopesRed(int areaSlopesRed) {
		this.areaSlopesRed = areaSlopesRed;
	}
	
	public int getAreaSlopesBlack() {
		return areaSlopesBlack;
	}
	public void setAreaSlopesBlack(int areaSlopesBlack) {
		this.areaSlopesBlack = areaSlopesBlack;
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in this place; the same holds
	 * for the other list getters.
	 */
	public ArrayList<WeatherPeriod> getWeatherPeriods() {
		return weatherPeriods;
	}

	/**
	 * Appends in call order; duplicates are kept.
	 */
	public void addWeatherPeriod(WeatherPeriod weatherPeriod) {
		this.weatherPeriods.add(weatherPeriod);
	}

	public ArrayList<Webcam> getWebcams() {
		return webcams;
	}

	public void addWebcam(Webcam webcam) {
		this.webcams.add(webcam);
	}

	public ArrayList<Condition> getConditions() {
		return conditions;
	}

	public void addCondition(Condition condition) {
		this.conditions.add(condition);
	}

	public ArrayList<Snowheight> getSnowheights() {
		return snowheights;
	}

	public void addSnowheight(Snowheight snowheight) {
		this.snowheights.add(snowheight);
	}
	public String getConditionDescription() {
		return conditionDescription;
	}
	public void setConditionDescription(String conditionDescription) {
		this.conditionDescription = conditionDescription;
	}
	public String getLastsnowamount() {
		return lastsnowamount;
	}
	public void setLastsnowamount(String lastsnowamount) {
		this.lastsnowamount = lastsnowamount;
	}
	public String getLastsnowlevel() {
		return lastsnowlevel;
	}
	public void setLastsnowlevel(String lastsnowlevel) {
		this.lastsnowlevel = lastsnowlevel;
	}
}
