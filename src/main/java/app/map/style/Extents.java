/*
 * Axis-aligned bounding box in integer microdegrees, with X as longitude and Y as latitude. The
 * no-argument constructor starts with each min at Integer.MAX_VALUE and each max at MIN_VALUE, so
 * the first expand call sets all four bounds to that point.
 */
package app.map.style;

import app.text.TextUtil;
import org.osmdroid.util.GeoPoint;

public class Extents {

	public int minX, maxX, minY, maxY;
	/**
	 * Starts at -1 in both constructors and is not changed here.
	 */
	public int index;

	public Extents(int minX, int maxX, int minY, int maxY) {
		super();
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		index = -1;
	}

	public Extents() {
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		index = -1;
	}
	
	/**
	 * getLongitudeE6() is treated as X and getLatitudeE6() as Y.
	 */
	public Extents expand(GeoPoint p) {
		if (p.getLongitudeE6() < minX) minX = p.getLongitudeE6();
		if (p.getLongitudeE6() > maxX) maxX = p.getLongitudeE6();
		if (p.getLatitudeE6() < minY) minY = p.getLatitudeE6();
		if (p.getLatitudeE6() > maxY) maxY = p.getLatitudeE6();

		return this;
	}

	public GeoPoint center() {
		int x = (minX + maxX) / 2;
		int y = (minY + maxY) / 2;
		return new GeoPoint(y, x);
	}

	/**
	 * Boxes that share only a border still count as intersecting.
	 */
	public boolean intersects(Extents other) {
		return minX <= other.maxX && maxX >= other.minX && minY <= other.maxY
			&& maxY >= other.minY;
	}

	public int height() {
		return maxY - minY;
	}

	public boolean contains(GeoPoint pl) {
		// The comparisons are strict, so a point lying on an edge is not contained, unlike in
		// intersects.
		return pl.getLatitudeE6() < maxY && pl.getLatitudeE6() > minY && pl.getLongitudeE6() < maxX && pl.getLongitudeE6() > minX;
	}

	public int width() {
		return maxX - minX;
	}

	@Override
	public String toString() {
		return TextUtil.newBuilder("Extents; xMin: ").append(minX).append("; xMax: ").append(maxX).append(" ;yMin: ")
			.append(minY).append("; yMax: ").append(maxY).append("; Extents; width: ").append(width())
			.append("; height: ").append(height()).toString();
	}
}
