/*
 * Holds one tile's bounds, the shapes and labels read for it, and its load-state flags; applyTheme
 * recolours the held shapes, and unload empties both lists and clears loaded while keeping id,
 * bounds and reading.
 */
package com.fenrario.formap.drawing;

import java.util.ArrayList;
import java.util.HashMap;

public class Bucket {
	public int id;
	public Extents bounds; 
	public boolean loaded, reading;
	public ArrayList<Shape> shapes;
	public ArrayList<Label> labels;
	public int redrawId;
	
	public Bucket(int id, Extents bounds)
	{
		this.id = id;
		this.bounds = bounds;
		this.loaded = false;
		reading = false;
		shapes = new ArrayList<Shape>();
		labels = new ArrayList<Label>();
	}
	
	public void addShape(Shape shp) {
		shapes.add(shp);
	}
	public void addLabel(Label label) {
		labels.add(label);
	}
	
	/**
	 * A null map changes nothing; otherwise each shape whose id is missing from the map gets
	 * defaultColor.
	 */
	public void applyTheme(HashMap<Integer, Integer> list, int defaultColor)
	{
		if (list != null) {
			for (Shape shp : shapes)
			{
				if (list.containsKey(shp.id)) {
					shp.color = list.get(shp.id);
				}
				else {
					shp.color = defaultColor;
				}
			}
		}
	}
	
	public void unload()
	{
		loaded = false;
		shapes.clear();
		labels.clear();
	}
}
