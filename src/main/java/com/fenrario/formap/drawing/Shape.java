/*
 * Feature geometry decoded from packed big-endian x/y int pairs, with cached bounds. The
 * constructor fills arr and the bounds; convertPoints builds points from arr once. contains calls
 * it itself, but addToPath reads points directly, so convertPoints must run before it.
 */
package com.fenrario.formap.drawing;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;

import com.fenrario.formap.utils.Globals;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Shape
{
	public int xMin = Integer.MAX_VALUE;
	public int xMax = Integer.MIN_VALUE;
	public int yMin = Integer.MAX_VALUE;
	public int yMax = Integer.MIN_VALUE;

	public int id;
	public int redrawId = 0;
	public int color = Color.GREEN;

	public int arr[];
	public GeoPoint[] points = null;

	public Shape(int id, byte[] point, int color, boolean polygon)
	{
		this.id = id;
		this.color = color;
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(point));
		try {
			// Eight bytes per vertex, leftovers ignored; with fewer than 8 bytes arr stays null
			// and the bounds keep their inverted start values.
			int size = point.length / 8;
			if (size > 0)
			{
				arr = new int[size * 2];
				int x;
				int y;
				for (int i = 0; i < size; i++)
				{
					x = stream.readInt();
					y = stream.readInt();
					arr[i * 2] = x;
					arr[i * 2 + 1] = y;
				}
				stream.reset();
			}
			stream.close();
			refreshExtents();
		} catch (Exception e) {}
	}

	public int numPoints()
	{
		// Before conversion this is arr.length, two ints per vertex; afterwards it is the vertex
		// count.
		return points != null ? points.length : arr.length;
	}

	public void convertPoints()
	{
		// arr holds x (lng), y (lat) pairs
		if (points == null) {
			points = new GeoPoint[arr.length / 2];
			for (int i = 0; i < arr.length; i += 2)
			{
				// GeoPoint takes latitude first, so each pair is swapped.
				GeoPoint pnt = new GeoPoint(arr[i + 1], arr[i]);
				points[i / 2] = pnt;
			}
		}
	}

	private void refreshExtents()
	{
		int x, y;
		for (int i = 0; i < arr.length; i += 2)
		{
			x = arr[i + 0];
			y = arr[i + 1];
			if (y < yMin) yMin = y;
			if (y > yMax) yMax = y;

			if (x < xMin) xMin = x;
			if (x > xMax) xMax = x;
		}
	}

	public GeoPoint getCenter()
	{
		int x = (this.xMin + this.xMax) / 2;
		int y = (this.yMin + this.yMax) / 2;
		return new GeoPoint(y, x);
	}

	public boolean contains(GeoPoint pnt) {
		return contains(pnt.getLongitudeE6(), pnt.getLatitudeE6());
	}
	
	public boolean contains(int x, int y)
	{
		// Inclusive bounding-box test first, so points outside the box skip the edge walk.
		if (!(xMin <= x && xMax >= x && yMin <= y
				&& yMax >= y)) return false;
		
		convertPoints();

		if (points.length < 2) {
			return false;
		}
		{
			// Even-odd rule: each edge crossed by a ray from the point toward larger x flips hits;
			// horizontal edges are skipped, and half-open y ranges count a shared vertex once.
			// Example: (5,5) in square (0,0),(10,0),(10,10),(0,10) crosses only the x=10 edge, so
			// it is inside.
			boolean hits = false;
			int npoints = points.length;
			int lastx = points[npoints - 1].getLongitudeE6(), curx;
			int lasty = points[npoints - 1].getLatitudeE6(), cury;
			// Walk the edges of the polygon
			for (int i = 0; i < npoints; lastx = curx, lasty = cury, i++)
			{
				curx = points[i].getLongitudeE6();
				cury = points[i].getLatitudeE6();

				if (cury == lasty)
				{
					continue;
				}

				int leftx;
				if (curx < lastx)
				{
					if (x >= lastx)
					{
						continue;
					}
					leftx = curx;
				}
				else
				{
					if (x >= curx)
					{
						continue;
					}
					leftx = lastx;
				}

				double test1, test2;
				if (cury < lasty)
				{
					if (y < cury || y >= lasty)
					{
						continue;
					}
					if (x < leftx)
					{
						hits = !hits;
						continue;
					}
					test1 = x - curx;
					test2 = y - cury;
				}
				else
				{
					if (y < lasty || y >= cury)
					{
						continue;
					}
					if (x < leftx)
					{
						hits = !hits;
						continue;
					}
					test1 = x - lastx;
					test2 = y - lasty;
				}

				// Compares the point's x offset with the edge's x offset at the point's y, in
				// double so the division keeps fractions.
				if (test1 < (test2 / (lasty - cury) * (lastx - curx))) {
					hits = !hits;
				}
			}
			return hits;
		}
	}

	public void addToPath(Projection projection, Path path)
	{
		// The shared Globals.point receives every projection; the first vertex starts the subpath
		// and later ones extend it without closing it.
		Point pnt = Globals.point;
		for (int j = 0; j < numPoints(); j++)
		{
			projection.toPixels(points[j], pnt);
			if (pnt != null) {
				if (j == 0) {
					path.moveTo(pnt.x, pnt.y);
				}
				else {
					path.lineTo(pnt.x, pnt.y);
				}
			}
		}
	}
	
	public double getExtentsArea() {
		// Casting before multiplying avoids int overflow, e.g. 100000 by 100000 is 1e10.
		return ((double)(xMax - xMin)*(yMax - yMin));
	}
}
