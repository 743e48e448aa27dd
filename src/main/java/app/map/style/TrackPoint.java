/*
 * A recorded position in integer microdegrees, with accuracy, time and visibility flags. It can be
 * built from raw coordinates or from an Android Location, gives the initial bearing to another
 * point, and turns itself into ContentValues for a database row.
 */
package app.map.style;

import android.content.ContentValues;
import android.location.Location;

import app.text.TextUtil;
import org.osmdroid.util.GeoPoint;

public class TrackPoint extends GeoPoint { 

	public float accuracy = 0;
	public long time = 0;
	public boolean visible = true, manual = false;
	
	public TrackPoint(int lat, int lng) {
		
		super(lat, lng);
	}
	
	public TrackPoint(Location location) {
		
		// Degrees are scaled by a million and truncated, e.g. 55.7512345 becomes 55751234.
		super((int)(location.getLatitude() * 1e6),(int)(location.getLongitude() * 1e6));

		accuracy = location.getAccuracy();
		time = location.getTime();		
	}
	
	static public double bearingBetween(GeoPoint p1, GeoPoint p2) {

        double lat1 = p1.getLatitudeE6();
        double lng1 = p1.getLongitudeE6();
        double lat2 = p2.getLatitudeE6();
        double lng2 = p2.getLongitudeE6();
		
		double longitude1 = lng1 / 1E6;
	    double latitude1 = Math.toRadians(lat1 / 1E6);
	    double longitude2 = lng2 / 1E6;
	    double latitude2 = Math.toRadians(lat2 / 1E6);
	    double longDiff = Math.toRadians(longitude2 - longitude1);
	    double y = Math.sin(longDiff) * Math.cos(latitude2);
	    double x = Math.cos(latitude1) * Math.sin(latitude2)
	            - Math.cos(longDiff) * (Math.cos(latitude2) * Math.sin(latitude1));
	    // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps the result to
	    // 0 up to 360, e.g. -90 becomes 270.
	    return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;

	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("Lat", getLatitudeE6());
		cv.put("Lng", getLongitudeE6());
		cv.put("Accuracy", accuracy);
		cv.put("Time", time);
		// The row holds position, accuracy, time and visibility; manual is not written.
		cv.put("Visible", visible);
		return cv;
	}

    @Override
	public String toString() {
		return TextUtil.newBuilder("lat: ").append(getLatitudeE6()).append("; lng: ").append(getLongitudeE6()).toString();
	}
}
