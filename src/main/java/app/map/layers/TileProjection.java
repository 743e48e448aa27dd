/*
 * Converts between Web Mercator pixel coordinates, tile indices, latitude/longitude and meters. It
 * assumes 256-pixel tiles, so the world at zoom z is 256·2^z pixels wide. tileCornerGeoPoint and
 * tileToMeters both go through tileToGeoPoint, and latLngToPixel is its inverse up to rounding.
 */
package app.map.layers;

import android.graphics.Point;
import android.graphics.PointF;

import org.osmdroid.util.GeoPoint;

public final class TileProjection {

  /**
   * Pixel x maps linearly to longitude, and pixel y maps through 90 − 360·atan(exp(−2π·t))/π,
   * where t = 0.5 − y/n. At zoom 0 (n = 256), pixel (128,128) gives t = 0 and atan(1) = π/4, so
   * latitude is 0 and longitude is 0. Pixel (0,0) gives longitude −180 and latitude about 85.05.
   */
  public static GeoPoint tileToGeoPoint(final int pixelX, final int pixelY, final int zoom, GeoPoint gp) {
    if (gp == null) {
      gp = new GeoPoint(0, 0);
    }
    // zoom + 8 must stay below 31, so zoom is at most 22; beyond that the int shift goes negative.
    final double n = 1 << (zoom + 8);
    final double minx = 0.0;
    final double miny = 0.0;
    final double maxx = n -1;
    final double maxy = n -1;
    // Clamping to n − 1 keeps the far edge just inside the world, so pixel n is treated as n − 1.
    final double x = clamp(pixelX, minx, maxx);
    final double y = clamp(pixelY, miny, maxy);
    double lng = x / n - 0.5;
    lng = 360.0 * lng;
    final double lat = 0.5 - y / n;
    final double rLat = Math.atan(Math.exp(-lat * 2 * Math.PI));
    final double alat = 360.0 * rLat / Math.PI;
    final double lat_final = 90.0 - alat;
    
    gp.setLatitude(lat_final);
    gp.setLongitude(lng);
    return gp;
  }

  public static GeoPoint tileCornerGeoPoint(final int tileX, final int tileY, final int zoom) {
    final Point p = new Point();
    // Multiplying by 256 gives the tile's top-left pixel. For example, tile (1,0) at zoom 1 is
    // pixel (256,0), which is longitude 0 and latitude about 85.05.
    p.x = 256 * tileX;
    p.y = 256 * tileY;
    return tileToGeoPoint(p.x, p.y, zoom, null);
  }

  public static double clamp(final double pValue, final double pMinimum, final double pMaximum) {
    return Math.min(Math.max(pValue, pMinimum), pMaximum);
  }

  public static Point latLngToPixel(final double aLat, final double aLon, final int aZoom, Point reuse) {
    if (null == reuse) {
      reuse = new Point();
    }

    // ±85.05112878 is where the square Mercator map ends; clamping keeps the log below finite near
    // the poles.
    final double minLatitude = -85.05112878;
    final double maxLatitude = 85.05112878;
    final double minLongitude = -180;
    final double maxLongitude = 180;

    final double latitude = clamp(aLat, minLatitude, maxLatitude);
    final double longitude = clamp(aLon, minLongitude, maxLongitude);

    final double x = (longitude + 180) / 360;
    final double sinLatitude = Math.sin(latitude * Math.PI / 180);
    final double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

    // Adding 0.5 before the int cast rounds to the nearest pixel, and the clamp keeps the result
    // at most mapSize − 1. For example, (0,0) at zoom 0 gives 128.5, which becomes 128.
    final int mapSize = 256 << aZoom;
    reuse.x = (int) clamp(x * mapSize + 0.5, 0, mapSize - 1);
    reuse.y = (int) clamp(y * mapSize + 0.5, 0, mapSize - 1);

    return reuse;
  }
  
  public static PointF tileToMeters(final int tileX, final int tileY, final int zoom) {
	  final GeoPoint ll = TileProjection.tileToGeoPoint(256 * tileX, 256 * tileY, zoom, null);
	  // The E6 getters give microdegrees, hence the divisions by 1,000,000. The meters are x =
	  // R·lon and y = R·ln(tan(π/4 + lat/2)) with R = 6378137 and angles in radians; tile (0,0) at
	  // zoom 0 gives x ≈ −20037508.
	  final double lng = ll.getLongitudeE6();
	  final double lat = ll.getLatitudeE6();
	  final double x_m = 6378137.0 * lng / 1000000 * Math.PI / 180;
	  final double y_m =  6378137.0 * Math.log(Math.tan((lat / 1000000) * Math.PI / 180 / 2 + Math.PI / 4));
	  final PointF meters = new PointF((float)x_m, (float)y_m);
	  return meters;
  }
}
