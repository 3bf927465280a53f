package nl.zendavia.bizztravel.object;

import java.io.Serializable;

/**
 * A condition of a place, such as "piste", "offpiste" or "village", with its description.
 */
public class Condition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type = "--";
	private String condition = "--";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
