package nl.zendavia.bizztravel.xmlhandler;

import nl.zendavia.bizztravel.object.Country;
import nl.zendavia.bizztravel.object.CountryDataSet;
import nl.zendavia.bizztravel.object.Place;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a CountryDataSet. Read getParsedData after parsing, since startDocument
 * replaces the instance.
 */
public class XMLCountryHandler extends DefaultHandler{

	private CountryDataSet countryDataSet;
	private boolean in_place = false;
	private boolean done = false;
	private String characterString;
	
	// -- objects to be parsed --
	private Country country;
	private Place place;
	// --------------------------
	
	public XMLCountryHandler(){
		countryDataSet = new CountryDataSet();
		// country and place start non-null so a child element seen before its parent still has a
		// target.
		country = new Country();
		place = new Place();
		characterString = "";
	}
	
	public CountryDataSet getParsedData(){
		return countryDataSet;
	}
	
	@Override  
	public void startDocument() throws SAXException {  
	        countryDataSet = new CountryDataSet();
	}  
	       
	@Override  
	public void endDocument() throws SAXException {
	
	}  
	       
	@Override  
	public void startElement(String namespaceURI, String localName,  
	String qName, Attributes atts) throws SAXException  {
		
		if(localName.equals("appdata")){
			// get datetime of generation
			String generated = atts.getValue("generated");
			countryDataSet.setGenerationDate(ParseString(generated));
			
		}else if(localName.equals("weathervideo")){
			// get last update of weathervideo
			String lastupdate = atts.getValue("lastupdate");
			countryDataSet.setWeatherVideoLastUpdate(ParseString(lastupdate));
		}
		
		else if(localName.equals("country")){
			// get the country
			country = new Country();
			String ID = atts.getValue("id");
			country.setID(ParseInt(ID));
		}
		
		else if(localName.equals("place")){
			// the creation of a place means we will be adding data to a place object
			in_place = true;
			place = new Place();
			
			String ID = atts.getValue("id");
			place.setID(ParseInt(ID));
		}
		
		// snowdata last received time
		else if(localName.equals("snowdata")){
			String lastreceived = atts.getValue("lastreceived");
			// Attributes of snowdata, mountain and valley go to the most recently started place.
			place.setSnowdataLastReceived(ParseString(lastreceived));
		}

		// type of snowheight for mountain stations
		else if(localName.equals("mountain"))
		{
			String snowheight_type = atts.getValue("type");
			place.setSnowheightMountainType(ParseString(snowheight_type));
		}
		
		// type of snowheight for valley stations
		else if(localName.equals("valley"))
		{
			String snowheight_type = atts.getValue("type");
			place.setSnowheightValleyType(ParseString(snowheight_type));
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,
	String qName) throws SAXException {

		if(localName.equals("appdata"))
		{
			// done becomes true only when appdata closes, so isDone tells whether the document was
			// read to the end.
			done = true;
		}else if(localName.equals("place")){
			in_place = false;
			// A place is attached to its country on close, so all its child values must already be
			// set.
			country.addPlace(place);
		}else if(localName.equals("country")){
			// The country is handed to the data set on close, once per country element.
			countryDataSet.setCountry(country);
		}

		// string variables parsed here
		characterString = characterString.trim();
		if(characterString.equals(""))
			return;
		
		// level
		if (localName.equals("level")) 
		{	
			countryDataSet.setLevel(characterString);
		}

		// weathervideo
		else if(localName.equals("weathervideo"))
		{
			countryDataSet.setWeatherVideoURL(characterString);
		}
		
		// name
		else if(localName.equals("name"))
		{
			// A name inside a place belongs to the place; otherwise it is the country name.
			if(in_place)
				place.setName(characterString);
			if(!in_place)	// check if we are still parsing the country
				country.setName(characterString);
		}
		
		// link
		else if(localName.equals("link"))
		{
			place.setLink(characterString);
		}

		// snow height mountain station
		else if(localName.equals("mountain"))
		{
			place.setSnowheightMountain(characterString);
		}
		
		// snow height valley station
		else if(localName.equals("valley"))
		{
			place.setSnowheightValley(characterString);
		}
		
		// reset character string
		characterString = "";
	}
	
	@Override
    public void characters(char[] ch, int start, int length) 
    {
		// SAX may deliver one text node in several calls, so chunks are concatenated with their
		// newlines removed; endElement trims the result.
		characterString = characterString+ParseString(new String(ch, start, length)).replace("\n", "");
    }
	
	public boolean isDone(){
		return done;
	}
	
	/**
	 * Returns 0 for null or non-numeric input.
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
	
	private String ParseString(String string){
		if(string == null)
			return "";
		else
			return string;
	}
}
