package nl.zendavia.bizztravel.xmlhandler;

import java.util.ArrayList;
import java.util.List;

import nl.zendavia.bizztravel.object.Photo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one Photo per photo element, each tagged with the country name passed to the constructor.
 */
public class XMLPhotoHandler extends DefaultHandler{

	private List<Photo> photos;
	private boolean done = false;
	private boolean inPlace = false;
	private String characterString;
	
	// -- objects to be parsed --
	private Photo photo;
	// -------------------------
	
	private String countryName;
	
	public XMLPhotoHandler(String countryName){
		characterString = "";
		photo = new Photo();
		
		this.countryName = countryName;
	}
	
	/**
	 * Null until parsing starts; startDocument creates a new list for each parse.
	 */
	public List<Photo> getParsedData(){
		return photos;
	}
	
	@Override  
	public void startDocument() throws SAXException {  
	       photos = new ArrayList<Photo>();  
	}  
	       
	@Override  
	public void endDocument() throws SAXException {
	
	}  
	       
	@Override  
	public void startElement(String namespaceURI, String localName,  
	String qName, Attributes atts) throws SAXException  {
		
		// photos
		if(localName.equals("photo")){
			// create new photo
			photo = new Photo();
			photo.setCountryName(countryName);
			
			// photo ID
			String ID = atts.getValue("id");
			photo.setID(ParseInt(ID));
			
			// photo type
			String type = atts.getValue("type");
			photo.setType(ParseString(type));
		}
		
		// get village ID
		else if(localName.equals("place")){
			inPlace = true;
			String villageID = atts.getValue("id");
			// The place id, and via inPlace the place name, go to the current photo rather than to
			// a separate object.
			photo.setVillageID(ParseInt(villageID));
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,
	String qName) throws SAXException {

		if(localName.equals("appdata"))
		{
			done = true;
		}
		
		else if(localName.equals("photo"))
		{
			// add the finished photo to the list
			photos.add(photo);
		}
		
		else if(localName.equals("place")){
			inPlace = false;
		}

		// string variables parsed here
		characterString = characterString.trim();
		if(characterString.equals(""))
			return;
		
		// url thumbnail
		if (localName.equals("url_thumb")) 
		{	
			photo.setThumbnailUrl(characterString);
		}
	
		// url normal
		if (localName.equals("url")) 
		{	
			photo.setPhotoUrl(characterString);
		}
		
		// uploader name if not inPlace
		if (localName.equals("name") && !inPlace) 
		{	
			// A name outside place is the uploader; inside place it is the village name set below.
			photo.setUploaderName(characterString);
		}
		
		// photo description
		if(localName.equals("description"))
		{
			photo.setDescription(characterString);
		}
		
		// description of time created
		if(localName.equals("created"))
		{
			photo.setCreated(characterString);
		}
		
		// village name if inPlace
		if (localName.equals("name") && inPlace) 
		{	
			photo.setVillageName(characterString);
		}
		
		
		// reset character string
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
	 * Returns 0 for a missing or non-numeric id.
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
