/*
 * A SAX handler that turns an XML response into a list of Favorite objects and also keeps a news
 * message, an id and a success flag. startElement opens a new Favorite for each favorite tag and
 * fills its attribute-based fields, characters gathers text, and endElement stores the trimmed
 * text by tag name and then clears it. Callers read the getters once parsing has finished.
 */
package nl.zendavia.bizztravel.xmlhandler;

import java.util.ArrayList;

import nl.zendavia.bizztravel.object.Favorite;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResponseHandler extends DefaultHandler {
	/**
	 * Set to true only when the response end tag arrives after a result text of "OK" and a result
	 * type attribute of 200.
	 */
	private boolean			done			= false;
	private String			newsMessage		= "";
	private String			characterString	= "";
	private Favorite		favorite		= new Favorite();
	private ArrayList<Favorite>		favorites		= new ArrayList<Favorite>();
	private String 			id, result;
	private int				resultType;

	public String getNewsMessage() {
		return newsMessage;
	}

	public ArrayList<Favorite> getParsedData() {
		return favorites;
	}

	@Override
	public void startDocument() throws SAXException {
		// Only the list is reset here, so a reused handler keeps its old current favorite, id,
		// result and news message.
		this.favorites = new ArrayList<Favorite>();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("favorite")) {
			this.favorite = new Favorite();
			this.favorite.setID(ParseInt(atts.getValue("id")));
		} else if (localName.equals("place")) {
			this.favorite.setPlaceID(ParseInt(atts.getValue("id")));
		} else if (localName.equals("snowdata")) {
			this.favorite.setSnowdataLastReceived(ParseString(atts
					.getValue("lastreceived")));
		} else if (localName.equals("mountain")) {
			// For mountain and valley the type comes from an attribute here, while the height
			// comes from the text in endElement.
			this.favorite.setSnowheightMountainType(ParseString(atts.getValue("type")));
		} else if (localName.equals("valley")) {
			this.favorite.setSnowheightValleyType(ParseString(atts.getValue("type")));
		} else if(localName.equals("result")) {
			resultType = ParseInt(atts.getValue("type"));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		this.characterString = this.characterString.trim();
		if(localName.equals("response")) {
			// Writing "OK".equals(result) stays false rather than throwing when no result element
			// came before.
			if("OK".equals(result) && resultType == 200) {
				this.done = true;
			}
		} else if (localName.equals("favorite")) {
			// The list keeps this reference, and the next favorite start tag makes a new object,
			// so earlier entries are not overwritten.
			this.favorites.add(this.favorite);
		} else if (localName.equals("name")) {
			this.favorite.setPlaceName(this.characterString);
		} else if (localName.equals("lastsnowfall")) {
			this.favorite.setLastsnowfall(this.characterString);
		} else if (localName.equals("mountain")) {
			this.favorite.setSnowheightMountain(this.characterString);
		} else if (localName.equals("valley")) {
			this.favorite.setSnowheightValley(this.characterString);
		} else if (localName.equals("id")) {
			this.id = this.characterString;
		} else if (localName.equals("result")) {
			this.result = this.characterString;
		} else if (localName.equals("nieuwsbericht")) {
			this.newsMessage = this.characterString;
		}
		// Because the text is cleared at every end tag, a parent element only receives the text
		// that comes after its last child closes.
		this.characterString = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node across several calls, so chunks are appended here, trimmed
		// and cleared at the next end tag.
		this.characterString += ParseString(new String(ch, start, length))
				.replace("\n", "");
	}
	
	public boolean isDone() {
		return done;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Gives 0 for null, empty or non-numeric input, since Integer.parseInt throws
	 * NumberFormatException and it is caught; for example "42" gives 42 and "abc" gives 0.
	 */
	private int ParseInt(String input) {
		int output = 0;
		try {
			output = Integer.parseInt(input);
		} catch (Exception e) {

		}
		return output;
	}

	/**
	 * Attributes.getValue returns null for a missing attribute, and this turns that into an empty
	 * string.
	 */
	private String ParseString(String string) {
		return string == null ? "" : string;
	}
}
