/*
 * Runs as plain JUnit without Robolectric: each XML case goes through the same namespace-aware SAX
 * set-up that favoWebserviceConnector uses, fed from an in-memory string, and each sort case
 * builds objects with just the fields its order needs.
 */
package nl.zendavia.bizztravel;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import nl.zendavia.bizztravel.object.Favorite;
import nl.zendavia.bizztravel.object.Photo;
import nl.zendavia.bizztravel.object.Place;
import nl.zendavia.bizztravel.object.Snowheight;
import nl.zendavia.bizztravel.object.WeatherPeriod;
import nl.zendavia.bizztravel.xmlhandler.XMLCountryHandler;
import nl.zendavia.bizztravel.xmlhandler.XMLPlaceHandler;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The rules of the XML handlers and the orderings that the screens rest on. */
public class DataRulesTest {

	/**
	 * Returns the handler it was given, typed as passed, so a test can go on to isDone or
	 * getParsedData without a cast; any parse error fails the test.
	 */
	private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void responseIsDoneOnlyOnOkWithType200() throws Exception {
		// The three answers separate the two conditions: only type 200 with the text OK counts as
		// done, which is what makes favoWebserviceConnector return 0 rather than 2.
		assertTrue(parse(new XMLResponseHandler(), "<response><result type=\"200\">OK</result></response>").isDone());
		assertFalse(parse(new XMLResponseHandler(), "<response><result type=\"403\">OK</result></response>").isDone());
		assertFalse(parse(new XMLResponseHandler(), "<response><result type=\"200\">Invalid signature</result></response>").isDone());
	}

	private static Favorite favorite(String name, String mountain) {
		Favorite favorite = new Favorite();
		favorite.setPlaceName(name);
		favorite.setSnowheightMountain(mountain);
		return favorite;
	}

	private static Place place(String name, String mountain) {
		Place place = new Place();
		place.setName(name);
		place.setSnowheightMountain(mountain);
		return place;
	}

	@Test
	public void favoritesAndPlacesSortMostSnowFirstThenByName() {
		List<Favorite> favorites = new ArrayList<Favorite>();
		// Insertion order differs from the result, so the sort does the work: Ischgl with 160
		// leads, Alta and Davos tie at 120 and fall back to name order, and Bormio with no number
		// (--) comes last.
		Collections.addAll(favorites, favorite("Bormio", "--"), favorite("Davos", "120"), favorite("Alta", "120"), favorite("Ischgl", "160"));
		Collections.sort(favorites);
		String[] order = { "Ischgl", "Alta", "Davos", "Bormio" };
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], favorites.get(i).getPlaceName());

		List<Place> places = new ArrayList<Place>();
		// Places repeat the order with 12.5 in place of --, so a decimal height below the others
		// also lands last.
		Collections.addAll(places, place("Bormio", "12.5"), place("Davos", "120"), place("Alta", "120"), place("Ischgl", "160"));
		Collections.sort(places);
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], places.get(i).getName());
	}

	private static Photo photo(int id, String created) {
		Photo photo = new Photo();
		photo.setID(id);
		photo.setCreated(created);
		return photo;
	}

	@Test
	public void photosSortOldestFirstByCreationThenId() {
		// Two photos share one time so their IDs decide, 7 before 9; the other two differ only
		// across a midnight, where text order still matches time order.
		Photo newest = photo(9, "2026-12-16 08:15:00"), sameTime = photo(7, "2026-12-16 08:15:00");
		Photo oldest = photo(3, "2026-12-09 23:59:59"), middle = photo(1, "2026-12-10 00:00:00");
		List<Photo> photos = new ArrayList<Photo>();
		Collections.addAll(photos, newest, oldest, sameTime, middle);
		Collections.sort(photos);
		// Photo does not override equals, so this compares the very objects, in order.
		assertEquals(List.of(oldest, middle, sameTime, newest), photos);
	}

	/**
	 * The place packs cases the handler must tell apart by context: an off-piste snowheight next
	 * to an on-piste one, mountain and valley tags meaning snow depth, area height or weather by
	 * their parent, and a link inside webcam as well as the place's own.
	 */
	private static final String PLACE = "<appdata><place id=\"7\"><name>Alta</name>"
			+ "<snowheight side=\"north\" offpiste=\"1\"><mountain type=\"cm\">300</mountain></snowheight>"
			+ "<snowheight side=\"north\" offpiste=\"0\"><mountain type=\"cm\">150</mountain><middle type=\"cm\">90</middle><valley type=\"cm\">40</valley></snowheight>"
			+ "<track><length type=\"km\">120.4</length><open>80</open></track><lifts><open>20</open><total>25</total></lifts>"
			+ "<area><mountain type=\"m\">3200</mountain><valley type=\"m\">1400</valley><drag>5</drag><blue>10</blue></area>"
			+ "<weather><period n=\"1\" date=\"2026-12-17\"><mountain><snowfall type=\"cm\">6</snowfall><temperature type=\"celsius\">-9</temperature>"
			+ "<winddirection>NW</winddirection></mountain><valley><snowfall type=\"cm\">2</snowfall><temperature type=\"celsius\">-1</temperature>"
			+ "<winddirection>Z</winddirection></valley></period></weather>"
			+ "<webcam><title>Top</title><link>http://cam</link></webcam><link>http://place</link></place></appdata>";

	@Test
	public void placeHandlerReadsValuesByTheirContext() throws Exception {
		XMLPlaceHandler handler = parse(new XMLPlaceHandler(), PLACE);
		assertTrue(handler.isDone());
		Place place = handler.getParsedData().getPlace();

		// Only the offpiste=0 block is kept, which is why the list has one entry reading 150, 90
		// and 40 and not 300.
		assertEquals(1, place.getSnowheights().size());
		Snowheight onPiste = place.getSnowheights().get(0);
		assertEquals("150", onPiste.getMountainSnowfall());
		assertEquals("90", onPiste.getMiddleSnowfall());
		assertEquals("40", onPiste.getValleySnowfall());

		assertEquals("3200", place.getAreaMountain());
		assertEquals("m", place.getAreaMountainType());
		assertEquals("1400", place.getAreaValley());
		assertEquals("5", place.getAreaLiftsDrag());
		// Blue slopes come back as an int while the other area values stay text.
		assertEquals(10, place.getAreaSlopesBlue());
		// The track length 120.4 comes back as 120, without its fraction.
		assertEquals("120", place.getTrackLength());
		assertEquals("80", place.getTrackOpen());
		assertEquals("20", place.getLiftsOpen());

		WeatherPeriod period = place.getWeatherPeriods().get(0);
		// Weather numbers come back as decimal text: 6 becomes 6.0 and -9 becomes -9.0.
		assertEquals("6.0", period.getMountainSnowfall());
		assertEquals("2.0", period.getValleySnowfall());
		assertEquals("-9.0", period.getMountainTemperature());
		assertEquals("-1.0", period.getValleyTemperature());
		assertEquals("NW", period.getMountainWinddirection());
		assertEquals("Z", period.getValleyWinddirection());

		assertEquals("http://cam", place.getWebcams().get(0).getLink());
		assertEquals("http://place", place.getLink());
	}

	@Test
	public void countryHandlerTellsCountryFromPlaceNames() throws Exception {
		// Snow heights for a country's places come from snowdata; Verbier has none and still
		// appears, second, in document order.
		XMLCountryHandler handler = parse(new XMLCountryHandler(), "<appdata><country id=\"4\"><name>Zwitserland</name><places>"
				+ "<place id=\"401\"><name>Zermatt</name><snowdata><mountain type=\"cm\">220</mountain><valley type=\"cm\">80</valley></snowdata></place>"
				+ "<place id=\"402\"><name>Verbier</name></place></places></country></appdata>");
		assertTrue(handler.isDone());
		assertEquals("Zwitserland", handler.getParsedData().getCountry().getName());
		assertEquals(4, handler.getParsedData().getCountry().getID());
		List<Place> places = handler.getParsedData().getCountry().getPlaces();
		assertEquals("Zermatt", places.get(0).getName());
		assertEquals("220", places.get(0).getSnowheightMountain());
		assertEquals("80", places.get(0).getSnowheightValley());
		assertEquals("Verbier", places.get(1).getName());
	}
}
