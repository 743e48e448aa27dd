/*
 * Static helpers around the shared AppConfig.mapView for fitting the zoom to an area, bounding the
 * database overlays and the visible region, measuring pixel and ground distances, and storing a
 * view in the Buckets table. loadBucket reads a row into Extents and puts its zoom in index.
 * zoomToBucket applies such bounds by calling zoomToFit and then centering, and saveBucket writes
 * the fixed row -2. Extents built here use microdegrees, with longitude as X and latitude as Y.
 */
package app.gps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import app.map.layer.DatabaseLayer;
import app.map.style.Extents;
import app.mapdata.MapDatabase;
import app.util.AppConfig;

import org.osmdroid.views.MapView;

public class MapHelper {

    /**
     * Does nothing when either size is zero or negative. h and w are the target area's spans in
     * microdegrees, compared with the spans of the current view.
     */
    public static void zoomToFit(int h, int w, boolean extraZoomStep) {
        if (w > 0 && h > 0) {
            MapView mapView = AppConfig.mapView;
            org.osmdroid.util.BoundingBox currBounds = mapView.getBoundingBox();

            int currZoomLevel = mapView.getZoomLevel();

            // Find ratio of view with regard to bounds, take the largest
            float pixelsPerLatRatio = (float) h / ((int) (currBounds.getLatitudeSpan() * 1E6));
            float pixelsPerLonRatio = (float) w / ((int) (currBounds.getLongitudeSpan() * 1E6));
            // The axis that fits worse decides the zoom.
            float largestRatio = Math.max(pixelsPerLatRatio, pixelsPerLonRatio);
            // Each zoom level doubles the scale, so a ratio of 3 gives ceil(log2 3) = 2 levels
            // out; rounding up makes the area fit.
            if (largestRatio > 1) {
                int zoomDelta = (int) Math.ceil((Math.log(largestRatio) / Math.log(2)));
                org.osmdroid.api.IMapController controller = mapView.getController();
                controller.setZoom(currZoomLevel - zoomDelta);
            } else if (largestRatio < 0.5) {
                int zoomDelta = (int) Math.round(Math.log((1 / largestRatio)) / Math.log(2));
                if (extraZoomStep)
                    zoomDelta++;
                org.osmdroid.api.IMapController controller = mapView.getController();
                controller.setZoom(currZoomLevel + zoomDelta);
            }
        }
    }

    /**
     * Widens a default Extents by the bounds of each DatabaseLayer overlay and ignores other
     * overlays; with no such layer it is returned unchanged, and null means there is no map view.
     */
    public static Extents getOverlayBounds() {
        if (AppConfig.mapView != null) {
            Extents bnd = new Extents();
            for (org.osmdroid.views.overlay.Overlay lyr : AppConfig.mapView.getOverlays()) {
                if (lyr instanceof DatabaseLayer) {
                    Extents lyrBnd = ((DatabaseLayer) lyr).bounds;

                    if (lyrBnd.minX < bnd.minX)
                        bnd.minX = lyrBnd.minX;
                    if (lyrBnd.maxX > bnd.maxX)
                        bnd.maxX = lyrBnd.maxX;
                    if (lyrBnd.minY < bnd.minY)
                        bnd.minY = lyrBnd.minY;
                    if (lyrBnd.maxY > bnd.maxY)
                        bnd.maxY = lyrBnd.maxY;
                }
            }
            return bnd;
        }
        return null;
    }

    public static double pixelDistance(int x1, int y1, int x2, int y2) {
        // Euclidean distance: (0,0) to (3,4) gives 5.
        return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * Converts microdegrees to degrees and returns the distance in meters that
     * Location.distanceBetween writes into the array.
     */
    public static float geoDistance(org.osmdroid.util.GeoPoint p1, org.osmdroid.util.GeoPoint p2) {
        float[] distance = new float[1]; // meters between points
        Location.distanceBetween(p1.getLatitudeE6() / 1E6, p1.getLongitudeE6() / 1E6,
                p2.getLatitudeE6() / 1E6, p2.getLongitudeE6() / 1E6, distance);
        return distance[0];
    }

    /**
     * Measures the ground distance between two points 100 pixels apart on row 100, so 2500 m gives
     * 25 m per pixel.
     */
    public static float metersPerPixel(org.osmdroid.views.Projection proj) {
        // meters per pixel
        return geoDistance((org.osmdroid.util.GeoPoint) proj.fromPixels(0, 100), (org.osmdroid.util.GeoPoint) proj.fromPixels(100, 100)) / 100f;
    }

    /**
     * Builds bounds from the map center plus and minus half the current spans; a 0.02 degree
     * latitude span around 55.0 gives 54990000 to 55010000.
     */
    public static Extents getVisibleBounds() {
        org.osmdroid.util.GeoPoint center = (org.osmdroid.util.GeoPoint) AppConfig.mapView.getMapCenter();
        int w = (int) (AppConfig.mapView.getBoundingBox().getLongitudeSpan() / 2.0 * 1E6);
        int h = (int) (AppConfig.mapView.getBoundingBox().getLatitudeSpan() / 2.0 * 1E6);
        return new Extents(
                center.getLongitudeE6() - w,
                center.getLongitudeE6() + w,
                center.getLatitudeE6() - h,
                center.getLatitudeE6() + h);
    }

    public static Extents loadBucket(int zoomBucketId) {
        SQLiteDatabase db = MapDatabase.openDatabase();
        if (db == null) return null;

        final String selectCols = "xMin, xMax, yMin, yMax, Zoom";
        Extents bnd = null;
        // The column list is a single entry that the query joins into the SELECT list, so cursor
        // indices 0 to 4 follow its order. The result is null when the database or the row is
        // missing.
        Cursor c = db.query("Buckets", new String[]{selectCols}, "[Id] = " + zoomBucketId, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                bnd = new Extents(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3));
                bnd.index = c.getInt(4);
            }
        } finally {
            c.close();
        }

        return bnd;
    }

    /**
     * Zooms before centering; a null map or null bounds leave the view as it is.
     */
    public static void zoomToBucket(Extents bnd) {
        if (AppConfig.mapView != null) {
            if (bnd != null) {
                org.osmdroid.api.IMapController controller = AppConfig.mapView.getController();
                zoomToFit(bnd.height(), bnd.width(), false);

                org.osmdroid.util.GeoPoint center = bnd.center();
                controller.setCenter(center);
            }
        }
    }

    /**
     * Upserts the single bookmark row with Id -2, updating an existing row and otherwise inserting
     * one. The zoom goes into the Zoom column, which loadBucket reads back as index.
     */
    public static void saveBucket(Extents bnd, int zoom) {
        if (bnd == null)
            return;

        final int bookmarkId = -2;
        ContentValues cv = new ContentValues();
        cv.put("Id", bookmarkId);
        cv.put("xMin", bnd.minX);
        cv.put("xMax", bnd.maxX);
        cv.put("yMin", bnd.minY);
        cv.put("yMax", bnd.maxY);
        cv.put("Zoom", zoom);

        SQLiteDatabase db = MapDatabase.openDatabase();
        if (db != null) {
            Cursor c = db.query("Buckets", null, "[Id] = -2", null, null, null, null);
            try {
                if (!c.moveToFirst()) {
                    db.insert("Buckets", null, cv);
                } else {
                    db.update("Buckets", cv, "[Id] = -2", null);
                }
            } finally {
                c.close();
            }
        }
    }
}
