/*
 * Text anchored at a point; x becomes longitude and y becomes latitude.
 */
package app.map.style;

import org.osmdroid.util.GeoPoint;

public class PointLabel {
	public GeoPoint location;
	public String text;
	
	public PointLabel(int x, int y, String text) {
		super();
		this.location = new GeoPoint(y, x);
		this.text = text;
	}
}
