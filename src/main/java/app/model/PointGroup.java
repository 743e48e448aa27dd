/*
 * Named list of track points that starts out empty.
 */
package app.model;

import app.map.style.TrackPoint;

import java.util.ArrayList;

public class PointGroup {
	public String name = "";
	public ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();

	// Methods
	public PointGroup(String name) {
		this.name = name;
	}
}
