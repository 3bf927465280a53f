package nl.zendavia.bizztravel.object;

import java.util.ArrayList;

/**
 * A country with all its places, as the country feed gives them.
 */
public class Country {

	private int ID = 0;
	private String name = "--";
	private ArrayList<Place> places = new ArrayList<Place>();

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

	public ArrayList<Place> getPlaces() {
		return places;
	}

	public void addPlace(Place place) {
		this.places.add(place);
	}
}
