/*
 * Axis-aligned box in microdegree integers, x for longitude and y for latitude; add, move and
 * expand change it in place, and add returns it so calls can be chained.
 */
package com.fenrario.formap.drawing;

import com.google.android.maps.GeoPoint;

public class Extents
{
	public int xMin;
	public int xMax;
	public int yMin;
	public int yMax;

	public Extents()
	{
		// Starts inverted, min above max, so the first add adopts the other box's edges outright,
		// e.g. adding (1,5,2,8) yields exactly (1,5,2,8).
		xMin = Integer.MAX_VALUE;
		xMax = Integer.MIN_VALUE;
		yMin = Integer.MAX_VALUE;
		yMax = Integer.MIN_VALUE;
	}

	public Extents(int xMin, int xMax, int yMin, int yMax)
	{
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}

	public Extents add(Extents ext)
	{
		if (ext.xMin < this.xMin) this.xMin = ext.xMin;
		if (ext.xMax > this.xMax) this.xMax = ext.xMax;
		if (ext.yMin < this.yMin) this.yMin = ext.yMin;
		if (ext.yMax > this.yMax) this.yMax = ext.yMax;

		return this;
	}

	public GeoPoint center()
	{
		int x = (this.xMin + this.xMax) / 2;
		int y = (this.yMin + this.yMax) / 2;
		// GeoPoint takes latitude first, hence y before x.
		return new GeoPoint(y, x);
	}

	public int widthLng()
	{
		return xMax - xMin;
	}

	public int heightLat()
	{
		return yMax - yMin;
	}

	public boolean touches(Extents other)
	{
		// Boxes sharing only an edge count as touching, whereas within rejects points lying on the
		// border.
		return (this.xMin <= other.xMax && this.xMax >= other.xMin && this.yMin <= other.yMax && this.yMax >= other.yMin);
	}

	@Override
	public String toString()
	{
		return "Extents; xMin: " + xMin + "; xMax: " + xMax + " ;yMin: " + yMin + "; yMax: " + yMax + "; Extents; width: " + widthLng() + "; height: " + heightLat();
	}

	public void move(int xLng, int yLat)
	{
		this.xMin += xLng;
		this.xMax += xLng;
		this.yMin += yLat;
		this.yMax += yLat;
	}

	public boolean equal(Extents ext)
	{
		return (this.xMin == ext.xMin) && (this.xMax == ext.xMax) && (this.yMin == ext.yMin) && (this.yMax == ext.yMax);
	}

	public void expand(double k)
	{
		int x = (this.xMin + this.xMax) / 2;
		int y = (this.yMin + this.yMax) / 2;

		// Example: x from 0 to 100 with k 1.5 gives centre 50 and width 150, so x becomes -25 to
		// 125; halving an odd width drops one unit.
		int width = (int) ((this.xMax - this.xMin) * k);
		int height = (int) ((this.yMax - this.yMin) * k);

		this.xMin = x - width / 2;
		this.xMax = x + width / 2;
		this.yMin = y - height / 2;
		this.yMax = y + height / 2;
	}
	
	public boolean within(GeoPoint pnt)
	{
		return (pnt.getLatitudeE6() < yMax && pnt.getLatitudeE6() > yMin && pnt.getLongitudeE6() < xMax && pnt.getLongitudeE6() > xMin);
	}

}
