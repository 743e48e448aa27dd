/*
 * Holds one layer's settings: a private id with getter and setter, plus public name, visibility,
 * maximum scale and type.
 */
package com.fenrario.formap.overlays;

public class Layer {	
	public enum OverlayType {
		Polygon,
		Polyline,
		Point,
		Tracks,
		Places
	};

	private int id;	
	public String name;	
	public boolean visible;
	public int maxScale;
	public OverlayType type;
	
	
	public int getId() {
		return id;
	}

	public void setId(int val) {
		id = val;
	}
	
}
