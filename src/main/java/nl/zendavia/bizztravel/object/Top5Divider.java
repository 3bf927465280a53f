/*
 * Carries no data or behaviour; an instance is marked only by its type.
 */
package nl.zendavia.bizztravel.object;

public class Top5Divider {
	
	public Top5Divider() {
	}
	
}
