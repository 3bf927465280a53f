/*
 * Holds snow heights for one side at three levels, mountain, middle and valley, each as a value
 * string with a paired type string. All seven fields start as "--", so unset values read as "--"
 * rather than null, and no getter parses or converts anything.
 */
package nl.zendavia.bizztravel.object;

import java.io.Serializable;

public class Snowheight implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Plain text kept as given; no check is made on its value.
	 */
	private String side = "--";

	/**
	 * Each Type field pairs with the value field of the same level below; both are plain strings
	 * set independently.
	 */
	private String mountainSnowfallType = "--";
	private String middleSnowfallType = "--";
	private String valleySnowfallType = "--";
	
	private String mountainSnowfall = "--";
	private String middleSnowfall = "--";
	private String valleySnowfall = "--";
	
	public String getSide() {
		return side;
	}
	
	public void setSide(String side) {
		this.side = side;
	}

	public String getMountainSnowfallType() {
		return mountainSnowfallType;
	}
	
	public void setMountainSnowfallType(String mountainSnowfallType) {
		this.mountainSnowfallType = mountainSnowfallType;
	}
	
	public String getMountainSnowfall() {
		return mountainSnowfall;
	}

	public void setMountainSnowfall(String mountainSnowfall) {
		this.mountainSnowfall = mountainSnowfall;
	}
	
	public String getMiddleSnowfallType() {
		return middleSnowfallType;
	}
	
	public void setMiddleSnowfallType(String middleSnowfallType) {
		this.middleSnowfallType = middleSnowfallType;
	}

	public String getMiddleSnowfall() {
		return middleSnowfall;
	}

	public void setMiddleSnowfall(String middleSnowfall) {
		this.middleSnowfall = middleSnowfall;
	}
	
	public String getValleySnowfallType() {
		return valleySnowfallType;
	}
	
	public void setValleySnowfallType(String valleySnowfallType) {
		this.valleySnowfallType = valleySnowfallType;
	}
	
	public String getValleySnowfall() {
		return valleySnowfall;
	}

	public void setValleySnowfall(String valleySnowfall) {
		this.valleySnowfall = valleySnowfall;
	}
}
