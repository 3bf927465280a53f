/*
 * Holds one photo's feed values as plain fields, with 0 and empty text as defaults until a setter
 * runs; compareTo is the only logic and reads just the creation time and the ID.
 */
package nl.zendavia.bizztravel.object;

/**
 * A photo from the photo feed. Photos sort oldest first by their creation time
 * ("yyyy-MM-dd HH:mm:ss", which sorts as text) and then by ID, so a reversed sort puts the newest
 * first.
 */
public class Photo implements Comparable<Photo> {

	private int ID = 0;
	private String type = "";
	private int villageID = 0;
	private String villageName = "";
	private String countryName = "";
	private String thumbnailUrl = "";
	private String photoUrl = "";
	private String uploaderName = "";
	private String description = "";
	private String created = "";

	/**
	 * Ties on creation time fall back to the ID difference, so two photos with the same time and
	 * IDs 7 and 9 give 7 - 9 = -2 and 7 sorts first.
	 */
	@Override
	public int compareTo(Photo comparePhoto) {
		// A photo whose creation time was never set keeps the empty default, which compares below
		// any non-empty time, so it sorts before every photo that has one.
		int result = created.compareTo(comparePhoto.created);
		if (result == 0)
			result = ID - comparePhoto.ID;
		return result;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVillageID(int villageID) {
		this.villageID = villageID;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getUploaderName() {
		return uploaderName;
	}

	public void setUploaderName(String uploaderName) {
		this.uploaderName = uploaderName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
