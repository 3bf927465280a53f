/*
 * Describes one list row: an id, main and extra text, valley and mountain values with their types,
 * and two image resource ids, with rows sorted alphabetically by main text. The constructor sets
 * every field, and each can be changed afterwards through its setter.
 */
package nl.zendavia.bizztravel.object;

public class ListItem implements Comparable<ListItem> {
	//
	// Use this class to expand the list with new information.
	//
	
	//
	// Private
	//
	private int ID;
	private String mainText;
	private String additionalInfo;
	private String valleyValue;
	private String mountainValue;
	private String valleyType;
	private String mountainType;
	/**
	 * Resource id of the main image, taken from imageResourceID.
	 */
	private int image;
	/**
	 * Resource id of the right-hand image, taken from rImageResourceID.
	 */
	private int rightImage;

	//
	// Constructor
	//
	public ListItem(int ID, String mainText, String additionalInfo, String valleyValue, String mountainValue, String valleyType, String mountainType, int imageResourceID, int rImageResourceID) {
		
		// Values are stored as given without checks, so a null string is kept until a method such
		// as compareTo uses it.
		this.ID 			 = ID;
		this.mainText 		 = mainText;
		this.additionalInfo	 = additionalInfo;
		this.valleyValue 	 = valleyValue;
		this.mountainValue 	 = mountainValue;
		this.valleyType 	 = valleyType;
		this.mountainType 	 = mountainType;
		this.image 			 = imageResourceID;
		this.rightImage 	 = rImageResourceID;		
	}
	
	//
	//Added Overrides
	//
	
	@Override
	public int compareTo(ListItem compareObject){
		// Uses case-sensitive String.compareTo, so capitals sort before lowercase letters ("Z"
		// before "a"); a null mainText on this item throws.
		return this.mainText.compareTo(compareObject.mainText);
	}
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getMainText() {
		return mainText;
	}

	public void setMainText(String mainText) {
		this.mainText = mainText;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getValleyValue() {
		return valleyValue;
	}

	public void setValleyValue(String valleyValue) {
		this.valleyValue = valleyValue;
	}

	public String getMountainValue() {
		return mountainValue;
	}

	public void setMountainValue(String mountainValue) {
		this.mountainValue = mountainValue;
	}

	public String getValleyType() {
		return valleyType;
	}

	public void setValleyType(String valleyType) {
		this.valleyType = valleyType;
	}

	public String getMountainType() {
		return mountainType;
	}

	public void setMountainType(String mountainType) {
		this.mountainType = mountainType;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public int getRightImage() {
		return rightImage;
	}

	public void setRightImage(int rightImage) {
		this.rightImage = rightImage;
	}
}
