/*
 * GeoPoint carrying GPS fix details and display flags, built from microdegrees or an Android
 * Location; getValues maps them to named columns, and the static bearing helpers give the initial
 * great-circle heading between two points in degrees clockwise from north.
 */
package com.fenrario.formap.drawing;

import android.content.ContentValues;
import android.location.Location;

import com.google.android.maps.GeoPoint;

public class GeoPointExt extends GeoPoint {
	public float accuracy = 0;
	public long time = 0;
	public boolean visible = true;
	public boolean manual = false;

	public GeoPointExt(int lat, int lng)
	{
		super(lat, lng);

	}

	public GeoPointExt(Location location)
	{
		// Degrees are scaled by one million and truncated toward zero, e.g. 55.7558231 becomes
		// 55755823.
		super((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		this.accuracy = location.getAccuracy();
		this.time = location.getTime();
	}

	@Override
	public String toString()
	{
		return ("lat: " + getLatitudeE6() + "; lng: " + getLongitudeE6());
	}

	public ContentValues getValues()
	{
		ContentValues values = new ContentValues();
		values.put("Lat", getLatitudeE6());
		values.put("Lng", getLongitudeE6());
		values.put("Accuracy", accuracy);
		values.put("Time", time);
		values.put("Visible", visible);
		return values;
	}

	public static double bearing(GeoPoint p1, GeoPoint p2)
	{
		double lat1 = p1.getLatitudeE6() / 1E6;
		double lon1 = p1.getLongitudeE6() / 1E6;
		double lat2 = p2.getLatitudeE6() / 1E6;
		double lon2 = p2.getLongitudeE6() / 1E6;

		return bearing(lat1, lon1, lat2, lon2);
	}

	public static double bearing(double lat1, double lon1, double lat2, double lon2)
	{
		double latitude1 = Math.toRadians(lat1);
		double latitude2 = Math.toRadians(lat2);
		double longDiff = Math.toRadians(lon2 - lon1);
		double y = Math.sin(longDiff) * Math.cos(latitude2);
		// y and x are the two components of the forward azimuth; atan2 returns it in radians
		// between -pi and pi.
		double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longDiff);

		return radToBearing(Math.atan2(y, x));
	}

	public static double radToBearing(double rad)
	{
		// Adding 360 before the modulo maps negative angles into 0 to 360, e.g. -90 becomes 270
		// while 45 stays 45.
		return (Math.toDegrees(rad) + 360) % 360;
	}

}
