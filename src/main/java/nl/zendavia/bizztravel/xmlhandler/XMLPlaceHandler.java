package nl.zendavia.bizztravel.xmlhandler;

import nl.zendavia.bizztravel.object.Condition;
import nl.zendavia.bizztravel.object.Place;
import nl.zendavia.bizztravel.object.PlaceDataSet;
import nl.zendavia.bizztravel.object.Snowheight;
import nl.zendavia.bizztravel.object.WeatherPeriod;
import nl.zendavia.bizztravel.object.Webcam;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler building one PlaceDataSet. The boolean flags record which enclosing element is open,
 * because tags like mountain, valley, open, snowfall and link fill different fields depending on
 * context.
 */
public class XMLPlaceHandler extends DefaultHandler{

	// used to check where the (string value element) is sitting
	// true == inside else false
	private boolean in_piste = false;					// <snowheight offpiste="x">
	private boolean in_snowheight = false;
	private boolean in_mountain = false;
	private boolean in_valley = false;
	private boolean in_track = false;
	private boolean in_lifts = false;
	private boolean in_webcam = false;
	private boolean in_area = false;					// <area>
	private boolean in_snowdata = false;				// <snowdata>
	
	private boolean done = false;

	private PlaceDataSet placeDataSet;
	private String characterString;
	
	// -- objects to be parsed --
	private Place place;
	private WeatherPeriod weatherPeriod;
	private Webcam webcam;
	private Snowheight snowheight;
	private Condition condition;
	// --------------------------
	
	public XMLPlaceHandler(){
		placeDataSet = new PlaceDataSet();
		// All working objects start non-null so a child element arriving before its parent does
		// not dereference null.
		place = new Place();
		weatherPeriod = new WeatherPeriod();
		webcam = new Webcam();
		snowheight = new Snowheight();
		condition = new Condition();
		characterString = "";
	}
	
	public PlaceDataSet getParsedData(){
		return placeDataSet;
	}
	
	@Override  
	public void startDocument() throws SAXException {  
	        placeDataSet = new PlaceDataSet();
	} 
	
	@Override  
	public void endDocument() throws SAXException {
	
	}
	
	@Override  
	public void startElement(String namespaceURI, String localName,  
	String qName, Attributes atts) throws SAXException 
	{
		if(localName.equals("appdata")){
			// get datetime of generation
			String generated = atts.getValue("generated");
			placeDataSet.setGenerationDate(ParseString(generated));
			
		}else if(localName.equals("weathervideo")){
			// get last update of weathervideo
			String lastupdate = atts.getValue("lastupdate");
			placeDataSet.setWeatherVideoLastUpdate(ParseString(lastupdate));
		}
		
		// Place
		else if(localName.equals("place"))
		{
			// the creation of a place means we will be adding data to a place object
			place = new Place();
			
			String ID = atts.getValue("id");
			// Unlike the other numbers, the place id must be present and numeric: Integer.parseInt
			// throws NumberFormatException and ends the parse otherwise.
			place.setID(Integer.parseInt(ID));
		}
		
		// Lifts
		else if(localName.equals("lifts"))
		{
			in_lifts = true;
		}
		
		// snowdata last received time
		else if(localName.equals("snowdata"))
		{
			in_snowdata = true;
			String lastreceived = atts.getValue("lastreceived");
			place.setSnowdataLastReceived(ParseString(lastreceived));
		}
		
		// Snowheight (for on piste tables)
		else if(localName.equals("snowheight"))
		{
			in_snowheight = true;
			// A missing offpiste attribute reads as "", so only offpiste="0" counts as on piste;
			// off-piste snowheights are never stored.
			in_piste = ParseString(atts.getValue("offpiste")).equals("0");	// 0 = inpiste
			if(in_piste)
			{
				snowheight = new Snowheight();	// the creation of a snowheight means
												// we'll be adding data to a snowheight object
				
				String side = atts.getValue("side");
				snowheight.setSide(ParseString(side));
			}	
		}
		
		// Mountain station
		else if(localName.equals("mountain")){
			in_mountain = true;
			if(in_snowheight && in_piste){			// check if we are in an on piste snowheight
				
				// set snowfall type
				snowheight.setMountainSnowfallType(ParseString(atts.getValue("type")));
			}
			
			// set area mountain type
			if(in_area)
				place.setAreaMountainType(ParseString(atts.getValue("type")));
			
			// set the place's own mountain snowheight type
			if(in_snowdata)
				place.setSnowheightMountainType(ParseString(atts.getValue("type")));
		}
		
		// Middle station
		else if(localName.equals("middle")){
			// middle sets in_mountain until it closes, so weather values inside a middle element
			// land in the mountain fields.
			in_mountain = true;
			if(in_snowheight && in_piste){
				
				// set the snowfall type
				snowheight.setMiddleSnowfallType(ParseString(atts.getValue("type")));
			}
		}
		
		// Valley station
		else if(localName.equals("valley")){
			in_valley = true;
			if(in_snowheight && in_piste){
				
				// set the snowfall type
				snowheight.setValleySnowfallType(ParseString(atts.getValue("type")));
			}
			// set area valley_type
			if(in_area)
				place.setAreaValleyType(ParseString(atts.getValue("type")));
			
			// set the place's own valley snowheight type
			if(in_snowdata)
				place.setSnowheightValleyType(ParseString(atts.getValue("type")));
		}
	
		// Track
		else if(localName.equals("track"))
		{
			in_track = true;
		}
		
		// track length type
		else if(localName.equals("length"))
		{
			// The length type is stored even outside a track; the numeric length is stored only
			// inside a track.
			place.setTrackLengthType(ParseString(atts.getValue("type")));
		}
		
		// open type of tracks
		else if(localName.equals("open"))
		{
			if(in_track)
			{
				place.setTrackOpenType(ParseString(atts.getValue("type")));
			}
		}
		
		// condition
		else if(localName.equals("condition"))
		{
			condition = new Condition();
			condition.setType(ParseString(atts.getValue("type")));
		}	
		
		// Weather
		else if(localName.equals("weather"))
		{
			place.setWeatherLastReceived(ParseString(atts.getValue("lastreceived")));
		}
		
		// period
		else if(localName.equals("period"))
		{
			weatherPeriod = new WeatherPeriod();			// the creation of a weatherPeriod means we
															// will be adding data to a weatherPeriod object
			weatherPeriod.setNr(ParseInt(atts.getValue("n")));
			weatherPeriod.setDate(ParseString(atts.getValue("date")));
		}
		
		// frostline
		else if(localName.equals("frostline"))
		{
			weatherPeriod.setFrostlineType(ParseString(atts.getValue("type")));
		}
		
		// snowfall
		else if(localName.equals("snowfall"))
		{
			if(in_mountain)
			{
				weatherPeriod.setMountainSnowfallType(ParseString(atts.getValue("type")));
			}
			if(in_valley)
			{
				weatherPeriod.setValleySnowfallType(ParseString(atts.getValue("type")));
			}
		}
		
		// temperature
		else if(localName.equals("temperature"))
		{
			if(in_mountain)
			{
				weatherPeriod.setMountainTemperatureType(ParseString(atts.getValue("type")));
			}
			if(in_valley)
			{
				weatherPeriod.setValleyTemperatureType(ParseString(atts.getValue("type")));
			}
		}
		
		// windspeed
		else if(localName.equals("windspeed"))
		{
			if(in_mountain)
			{
				weatherPeriod.setMountainWindspeedType(ParseString(atts.getValue("type")));
			}
			if(in_valley)
			{
				weatherPeriod.setValleyWindspeedType(ParseString(atts.getValue("type")));
			}
		}
		
		// normal webcam
		else if(localName.equals("webcam"))
		{
			in_webcam = true;
			// Each webcam gets a new object, added to the place when webcam closes.
			webcam = new Webcam();			// the creation of a webcam means we will be adding data to a
											// webcam object
		}
		
		// area tag
		else if(localName.equals("area"))
		{
			in_area = true;
		}
	}
	
	@Override
	public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) 
	throws org.xml.sax.SAXException {

		// The joined text is trimmed as a whole, so spaces between its chunks stay.
		characterString = characterString.trim();
		if(localName.equals("appdata"))
		{
			done = true;
		}
		
		else if(localName.equals("place"))
		{
			// place complete so set it in the data set
			placeDataSet.setPlace(place);
		}
		
		else if(localName.equals("lifts"))
		{
			in_lifts = false;
		}
		
		else if(localName.equals("snowdata"))
		{
			in_snowdata = false;
		}
		
		else if(localName.equals("snowheight"))
		{
			// add the finished on piste snowheight to the place
			if(in_piste){
				// Only on-piste snowheights are added; both flags are cleared so the next
				// snowheight starts clean.
				place.addSnowheight(snowheight);
			}
			in_snowheight = false;
			in_piste = false;		
		}
		
		// closing area tag
		else if(localName.equals("area"))
		{
			in_area = false;
		}
		
		// period complete so add it to the place
		else if(localName.equals("period"))
		{
			// Periods are appended on close, in document order.
			place.addWeatherPeriod(weatherPeriod);
		}
		
		else if(localName.equals("track"))
		{
			in_track = false;
		}
		
		// normal webcam
		else if(localName.equals("webcam"))
		{
			in_webcam = false;
			place.addWebcam(webcam);		// place new webcam in webcam list
		}
		
		// set condition_description to place after parsing is complete
		else if(localName.equals("condition_description"))
		{
			// condition_description and condition are handled before the empty-text check, so they
			// are stored even when their text is empty.
			place.setConditionDescription(characterString);
		}
		
		// set condition to place after parsing is complete
		else if(localName.equals("condition"))
		{
			condition.setCondition(characterString);
			place.addCondition(condition);
		}
		
		// Snow height on mountain station
		else if(localName.equals("mountain")){
			if(in_snowheight && in_piste){
				snowheight.setMountainSnowfall(characterString);
			}
			
			// set area mountain
			if(in_area)
				place.setAreaMountain(ParseInt(characterString));
			
			// Area values go through ParseInt, so empty text becomes 0. Clearing in_mountain keeps
			// later snowfall, temperature and windspeed out of the mountain fields.
			in_mountain = false;
		}
		
		// Snow height on middle station
		else if(localName.equals("middle")){
			if(in_snowheight && in_piste){
				snowheight.setMiddleSnowfall(characterString);
			}
			in_mountain = false;
		}
		
		// Snow height on valley station
		else if(localName.equals("valley")){
			if(in_snowheight && in_piste){
				snowheight.setValleySnowfall(characterString);
			}
			
			// set area valley
			if(in_area)
				place.setAreaValley(ParseInt(characterString));
			
			in_valley = false;
		}

		// the following XML keys (that charactersString could extract) have the same meaning for all 'levels' (like country, village, etc.)
		// regardless where in the XML tree we are
		if(characterString.equals(""))
			return;
		
		// level
		if (localName.equals("level")) 
		{	
			placeDataSet.setLevel(characterString);
		}
		// weathervideo
		else if(localName.equals("weathervideo"))
		{
			placeDataSet.setWeatherVideoURL(characterString);
		}
		
		// This starts a new if chain after level/weathervideo; the tag names never overlap, so at
		// most one branch runs.
		if (localName.equals("name")) 
		{	
			place.setName(characterString);				// set name
		}
		
		// region name
		else if(localName.equals("streeknaam"))
		{
			place.setStreeknaam(characterString);
		}
		
		// link normal_webcam or general link
		else if(localName.equals("link")){
			// A link inside webcam is the webcam link; otherwise it is the place link.
			if(in_webcam){
				webcam.setLink(characterString);
			}else{
				place.setLink(characterString);
			}
		}
		
		// URL map
		else if(localName.equals("map"))
		{
			place.setMap(characterString);
		}
		
		// the place's own snow height on mountain and valley station
		else if(localName.equals("mountain"))
		{
			if(in_snowdata)
				place.setSnowheightMountain(characterString);
		}
		else if(localName.equals("valley"))
		{
			if(in_snowdata)
				place.setSnowheightValley(characterString);
		}
		
		// Lastsnowfall
		else if(localName.equals("lastsnowfall"))
		{
			place.setLastsnowfall(characterString);
		}
		// Lastsnow amount
		else if(localName.equals("lastsnowamount"))
		{
			place.setLastsnowamount(characterString);
		}
		// Lastsnow level
		else if(localName.equals("lastsnowlevel"))
		{
			place.setLastsnowlevel(characterString);
		}
		
		// length numeric length of track
		else if(localName.equals("length"))
		{
			// check if we are in a track
			if(in_track)
			{
				place.setTrackLength(ParseFloat(characterString));
			}
		}
		
		// open tracks in case of tracks 
		// open lifts in case of lifts
		else if(localName.equals("open"))
		{
			// open is lifts open as an integer inside lifts, and tracks open as a float inside
			// track.
			if (in_lifts)
			{
				place.setLiftsOpen(ParseInt(characterString));
			}
			if(in_track){
				place.setTrackOpen(ParseFloat(characterString));
			}
		}

		// total lifts
		else if(localName.equals("total"))
		{
			place.setLiftsTotal(ParseInt(characterString));
		}
		
		// start of period 
		else if(localName.equals("from"))
		{
			weatherPeriod.setFrom(characterString);
		}
		
		// end of period
		else if(localName.equals("to"))
		{
			weatherPeriod.setTo(characterString);
		}

		// frostline
		else if(localName.equals("frostline"))
		{
			weatherPeriod.setFrostline(ParseInt(characterString));
		}
		
		// weathericon
		else if(localName.equals("weathericon"))
		{
			weatherPeriod.setWeathericon(characterString);
		}
		
		// snowfall
		else if(localName.equals("snowfall"))
		{
			if(in_mountain)
			{
				weatherPeriod.setMountainSnowfall(ParseFloat(characterString));
			}
			if(in_valley)
			{
				weatherPeriod.setValleySnowfall(ParseFloat(characterString));
			}
		}
		
		// temperatures
		else if(localName.equals("temperature"))
		{
			if(in_mountain)
			{
				weatherPeriod.setMountainTemperature(ParseFloat(characterString));
			}
			if(in_valley)
			{
				weatherPeriod.setValleyTemperature(ParseFloat(characterString));
			}
		}
		
		// windspeed
		else if(localName.equals("windspeed"))
		{
			if(in_mountain)
			{
				weatherPeriod.setMountainWindspeed(ParseInt(characterString));
			}
			if(in_valley)
			{
				weatherPeriod.setValleyWindspeed(ParseInt(characterString));
			}
		}
		
		// winddirection
		else if(localName.equals("winddirection"))
		{
			if(in_mountain)
			{
				weatherPeriod.setMountainWinddirection(characterString);
			}
			if(in_valley)
			{
				weatherPeriod.setValleyWinddirection(characterString);
			}
		}
	
		// webcam title
		else if(localName.equals("title"))
		{
			if(in_webcam)
				webcam.setTitle(characterString);
		}
		
		// area number of lift types
		// drag
		else if(localName.equals("drag"))
		{
			place.setAreaLiftsDrag(ParseInt(characterString));
		}
		// chair
		else if(localName.equals("chair"))
		{
			place.setAreaLiftsChair(ParseInt(characterString));
		}
		// cabin
		else if(localName.equals("cabin"))
		{
			place.setAreaLiftsCabin(ParseInt(characterString));
		}
		// gondola
		else if(localName.equals("gondola"))
		{
			place.setAreaLiftsGondola(ParseInt(characterString));
		}
		
		// area number of slope types
		// blue
		else if(localName.equals("blue"))
		{
			place.setAreaSlopesBlue(ParseInt(characterString));
		}
		// red
		else if(localName.equals("red"))
		{
			place.setAreaSlopesRed(ParseInt(characterString));
		}
		// black
		else if(localName.equals("black"))
		{
			place.setAreaSlopesBlack(ParseInt(characterString));
		}

		// String value belonging to app extra Information
		else if(localName.equals("app_extra_info"))
		{
			place.setExtraInfo(characterString);
		}
		
		// Reached only with non-empty text; an empty buffer is already reset.
		characterString = "";
	}
	
	@Override
    public void characters(char[] ch, int start, int length) 
    {
		// Concatenates text chunks, since SAX may split one text node across calls; endElement
		// trims the result.
		characterString = characterString+ParseString(new String(ch, start, length)).replace("\n", "");
    }
	
	public boolean isDone(){
		return done;
	}
	
	/**
	 * Returns 0 for empty or non-numeric text.
	 */
	private int ParseInt(String input){
		int output = 0;
		try{
			output = Integer.parseInt(input);
		}catch(Exception e){
		return output;	
		}
		return output;
	}
	
	/**
	 * Returns 0.0 for null or unparseable text, including "".
	 */
	private float ParseFloat(String input){
		float output = 0.0f;
		try{
			output = Float.parseFloat(input);
		}catch(Exception e){
		return output;	
		}
		return output;
	}
	
	private String ParseString(String string){
		if(string == null)
			return "";
		else
			return string;
	}
}
