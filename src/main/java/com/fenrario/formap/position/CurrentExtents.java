/*
 * Persists, restores and computes map extents in integer microdegrees, and supplies distance,
 * scale and area helpers. save writes the current rectangle to the Buckets row with Id -2. restore
 * reads that row, or the row with Id -1 when it is absent. get derives the visible rectangle from
 * Globals.mapView's centre and spans, and set moves the map controller to fit a given rectangle.
 * getArea converts visible track points to grid coordinates and applies the shoelace formula in
 * polygonArea.
 */
package com.fenrario.formap.position;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.drawing.Extents;
import com.fenrario.formap.drawing.GeoPointExt;
import com.fenrario.formap.overlays.MapOverlay;
import com.fenrario.formap.utils.CoordinateConversion;
import com.fenrario.formap.utils.Globals;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class CurrentExtents {

	private static final String EXTENTS_WHERE = "[Id] = -2";

	/**
	 * Null until calculateScales runs; afterwards it holds 20 extents, where index 0 belongs to
	 * zoom level 1.
	 */
	public static ArrayList<Extents> scales = null;

	/**
	 * Updates the row if the query finds one and inserts otherwise. A null extents or an
	 * unavailable database returns without writing anything.
	 */
	public static void save(Extents ext) {
		if (ext == null)
			return;
		ContentValues cv = new ContentValues();
		cv.put("Id", -2);
		cv.put("xMin", ext.xMin);
		cv.put("xMax", ext.xMax);
		cv.put("yMin", ext.yMin);
		cv.put("yMax", ext.yMax);

		SQLiteDatabase db = DbAdapter.open();
		if (db == null)
			return;
		Cursor cursor = db.query("Buckets", null, EXTENTS_WHERE,
				null, null, null, null);

		try {
			if (!cursor.moveToFirst())
				db.insert("Buckets", null, cv);
			else
				db.update("Buckets", cv, EXTENTS_WHERE, null);
		} finally {
			cursor.close();
		}

	}

	/**
	 * Returns null when neither row can be read, including when the database cannot be opened.
	 */
	public static Extents restore() {
		Extents ext = restoreFromId(-2);
		if (ext == null)
			ext = restoreFromId(-1);
		return ext;
	}

	public static Extents restoreFromId(int id) {
		Extents ext = null;
		SQLiteDatabase db = DbAdapter.open();
		if (db == null)
			return ext;

		// The four names are passed as one column string, and their order fixes the getInt indices
		// 0 to 3 below.
		Cursor cursor = db.query("Buckets", new String[] { "xMin, xMax, yMin, yMax" },
				"[Id] = " + id, null, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				ext = new Extents(cursor.getInt(0), cursor.getInt(1), cursor
						.getInt(2), cursor.getInt(3));
			}
		} finally {
			cursor.close();
		}

		return ext;
	}

	/**
	 * Requires a non-null Globals.mapView, unlike getMax and set. Example: centre longitude
	 * 30,000,000 with span 2,000,000 gives xMin 29,000,000 and xMax 31,000,000; an odd span loses
	 * one unit to integer division.
	 */
	public static Extents get() {
		GeoPoint point = Globals.mapView.getMapCenter();

		int dx = Globals.mapView.getLongitudeSpan() / 2;
		int dy = Globals.mapView.getLatitudeSpan() / 2;

		int xMin = point.getLongitudeE6() - dx;
		int xMax = point.getLongitudeE6() + dx;
		int yMin = point.getLatitudeE6() - dy;
		int yMax = point.getLatitudeE6() + dy;

		return new Extents(xMin, xMax, yMin, yMax);
	}

	/**
	 * Grows an empty Extents by each MapOverlay's extents and ignores overlays of other types;
	 * returns null when there is no map view.
	 */
	public static Extents getMax() {
		if (Globals.mapView != null) {
			Extents extents = new Extents();
			List<Overlay> list = Globals.mapView.getOverlays();
			for (Overlay o : list)
				if (o instanceof MapOverlay) {
					MapOverlay mo = (MapOverlay) o;
					extents.add(mo.extents);
				}
			return extents;
		}
		return null;
	}

	public static void set(Extents ext) {
		if (Globals.mapView != null && ext != null) {
			MapController mc = Globals.mapView.getController();
			mc.setCenter(ext.center());
			// zoomToSpan takes the latitude span first, then the longitude span.
			mc.zoomToSpan(ext.heightLat(), ext.widthLng() );

			Extents newExt = CurrentExtents.get();
			if (newExt.widthLng() < ext.widthLng()
					|| newExt.heightLat() < ext.heightLat()) {
			}
		}
	}

	/**
	 * Changes the live zoom through each level from 1 to 20 and reads get() at each one, then puts
	 * back the zoom saved beforehand.
	 */
	public static void calculateScales() {
		scales = new ArrayList<Extents>();

		MapController mc = Globals.mapView.getController();
		int zoom = Globals.mapView.getZoomLevel();

		for (int ii = 1; ii < 21; ii++) {
			mc.setZoom(ii);
			Extents ext = get();
			scales.add(ext);
		}

		mc.setZoom(zoom);
	}

	/**
	 * Measures the ground distance across 100 horizontal pixels on pixel row 100 and divides by
	 * 100, giving metres per pixel.
	 */
	public static float getMetersPerPixel(Projection projection) {
		GeoPoint p1 = projection.fromPixels(0, 100);
		GeoPoint p2 = projection.fromPixels(100, 100);

		return distance(p1, p2) / 100;
	}

	public static float distance(GeoPoint p1, GeoPoint p2) {
		float[] results = new float[1];
		double lat1 = p1.getLatitudeE6() / 1E6;
		double lng1 = p1.getLongitudeE6() / 1E6;
		double lat2 = p2.getLatitudeE6() / 1E6;
		double lng2 = p2.getLongitudeE6() / 1E6;
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	/**
	 * Planar Euclidean distance; for example, (0,0) and (3,4) give 5.
	 */
	public static double distance(int x1, int y1, int x2, int y2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	/**
	 * Only visible points count, and fewer than three of them give 0. The first pass counts them
	 * so that the arrays can be sized.
	 */
	public static double getArea(ArrayList<GeoPointExt> trackPoints) {
		int count = 0;
		for (int i = 0; i < trackPoints.size(); i++) {
			GeoPointExt pnt = trackPoints.get(i);
			if (pnt.visible)
				count++;
		}

		if (count < 3)
			return 0;

		int[] x = new int[count];
		int[] y = new int[count];
		int i = 0;
		CoordinateConversion cc = new CoordinateConversion();

		for (int ii = 0; ii < trackPoints.size(); ii++) {
			GeoPointExt pnt = trackPoints.get(ii);
			if (pnt.visible) {
				double lat = pnt.getLatitudeE6() / 1E6;
				double lng = pnt.getLongitudeE6() / 1E6;
				String pnt_utm = cc.latLon2MGRUTM(lat, lng);
				// Characters 5 to 9 are parsed as the easting and characters 10 to 14 as the
				// northing; parseInt throws if either contains a non-digit.
				String east = pnt_utm.substring(5, 10);
				String north = pnt_utm.substring(10, 15);

				x[i] = Integer.parseInt(east);
				y[i] = Integer.parseInt(north);

				i++;
			}
		}

		return polygonArea(x, y);
	}

	/**
	 * Shoelace formula in which j trails i, starting at the last vertex so that the closing edge
	 * is included. Example: the square (0,0),(10,0),(10,10),(0,10) sums to -200, halves to -100,
	 * and the sign flip gives 100.
	 */
	private static Double polygonArea(int[] x, int[] y) {
		Double area = 0.0;

		int j = x.length - 1;
		for (int i = 0; i < x.length; i++) {
			// The double cast makes the product double arithmetic, so large coordinate products do
			// not wrap as ints.
			area = area + (double) (x[j] + x[i]) * (y[j] - y[i]);
			j = i; // j is previous vertex to i
		}
		area = area / 2.0;

		if (area < 0.0) {
			area *= -1;
		}

		return area;
	}
}
