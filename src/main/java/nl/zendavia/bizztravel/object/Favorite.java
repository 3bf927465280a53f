/*
 * Carries one favorite place's snow report between classes, keeping values as strings with "--" as
 * the unset default, and orders favorites by mountain snow height. compareTo puts deeper mountain
 * snow first and breaks ties by place name; the two date getters parse the stored strings and
 * return weekday, day and month text in the default locale.
 */
package nl.zendavia.bizztravel.object;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Favorite implements Comparable<Favorite> {
	//
	// This object is intended for data transfer between classes.
	//

	//
	// This class is intentionally without a settable public field to prevent confusion for users editing and updating values
	//
	
	//
	// Private
	//
	private int 	ID 						= 0;
	private String 	placeName 				= "--";
	private int 	placeID 				= 0;
	private String 	snowdataLastReceived 	= "--";
	private String 	lastsnowfall 			= "--";
	private String 	snowheightMountainType 	= "--";
	private String 	snowheightValleyType 	= "--";
	private String 	snowheightMountain 		= "--";
	private String 	snowheightValley 		= "--";

	//
	// Overrides
	//
	@Override
	public int compareTo(Favorite compareFavorite){
		// Values that do not parse as integers, including the "--" default, count as 0 snow.
		int oSnow = 0;
		int tSnow = 0;
		
		try {
			oSnow = Integer.parseInt(compareFavorite.snowheightMountain);
		} catch (Exception e) {
			// catch invalid values ("-" and such)
		}
		try {
			tSnow = Integer.parseInt(snowheightMountain);
		} catch (Exception e) {
			// catch invalid values ("-" and such)
		}
		
		// Other minus this gives descending order: this at 50 and the other at 120 yields 70, so
		// this sorts after the other.
		int result = oSnow - tSnow;
		
		// Equal heights, including two unparsable ones, fall back to case-sensitive alphabetical
		// order of place names.
		if (result == 0) result = placeName.compareTo(compareFavorite.placeName);
		
		return result;
	}

	//
	// Getters and setters
	//
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public int getPlaceID() {
		return placeID;
	}
	public void setPlaceID(int placeID) {
		this.placeID = placeID;
	}
	
	public String getSnowdataLastReceived() {
		// DATE
		Calendar dateObject = Calendar.getInstance();
		// Expects "yyyy-MM-dd HH:mm:ss" with a space between date and time; the loop fills both
		// arrays over the three time parts, so each half needs three numeric parts, and the "--"
		// default has no space and makes the substring throw.
		String[] TimeArray = snowdataLastReceived.substring(snowdataLastReceived.indexOf(' ')+1).split(":");
		String[] DateArray = snowdataLastReceived.substring(0,snowdataLastReceived.indexOf(' ')).split("-");
		int[] intTimeArray =new int[TimeArray.length];
		int[] intDateArray =new int[DateArray.length];
		
		for(int i=0;i<TimeArray.length;i++){
			intTimeArray[i] = Integer.parseInt(TimeArray[i]);
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}
		
		// Calendar months are zero-based, so a parsed month of 1 becomes 0.
		dateObject.set(intDateArray[0],intDateArray[1]-1,intDateArray[2],intTimeArray[0],intTimeArray[1],intTimeArray[2]);
		
		SimpleDateFormat dateString = new SimpleDateFormat("EEEEE dd MMMM");
		
		return dateString.format(dateObject.getTime());
	}
	public void setSnowdataLastReceived(String snowdataLastReceived) {
		this.snowdataLastReceived = snowdataLastReceived;
	}
	
	public String getLastsnowfall() {
		//DATE
		Calendar dateObject = Calendar.getInstance();
		// Expects "yyyy-MM-dd"; the time of day is left at the current time and is not shown by
		// the pattern.
		String[] DateArray = lastsnowfall.split("-");
		int[] intDateArray =new int[DateArray.length];
		
		for(int i=0;i<DateArray.length;i++){
			intDateArray[i] = Integer.parseInt(DateArray[i]);
		}
		
		dateObject.set(intDateArray[0],intDateArray[1]-1,intDateArray[2]);
		
		SimpleDateFormat dateString = new SimpleDateFormat("EEEEE dd MMMM");
		
		return dateString.format(dateObject.getTime());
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
	
	public String getSnowheightMountain() {
		return snowheightMountain;
	}
	public void setSnowheightMountain(String snowheightMountain) {
		this.snowheightMountain = snowheightMountain;
	}

	public String getSnowheightValley() {
		return snowheightValley;
	}
	public void setSnowheightValley(String snowheightValley) {
		this.snowheightValley = snowheightValley;
	}
}
