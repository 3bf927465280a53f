package nl.zendavia.bizztravel.object;

import java.io.Serializable;

/**
 * One webcam of a place: its title and the link to its image.
 */
public class Webcam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title = "--";
	private String link = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
