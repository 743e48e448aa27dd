package app.map.style;

import i.b.f.e_2;

public class PointLabel {
	public e_2 location;
	public String text;
	
	public PointLabel(int x, int y, String text) {
		super();
		// Coordinates are passed y first, the same order Extents.center uses.
		this.location = new e_2(y, x);
		this.text = text;
	}
}
