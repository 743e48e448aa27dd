/*
 * Checks the map's tile projection in two ways. A pixel found for a latitude and longitude at zoom
 * 12 must lead back to the same place within 0.001°. Tile corners at zoom 1 must match the XYZ
 * layout, in which y grows southward.
 */
package app.map.layers;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;

public class TileProjectionTest {

	@Test
	public void pixelsAndCoordinatesRoundTrip() {
		Point p = TileProjection.latLngToPixel(53.9, 27.56, 12, null);
		GeoPoint g = TileProjection.tileToGeoPoint(p.x, p.y, 12, null);
		assertEquals(53.9, g.getLatitude(), 0.001);
		assertEquals(27.56, g.getLongitude(), 0.001);
	}

	@Test
	public void tileCornersFollowTheXyzScheme() {
		// At zoom 1, the corner of the top-left tile is the world's north-west: longitude -180 and
		// the Web Mercator latitude limit of about 85.0511.
		GeoPoint nw = TileProjection.tileCornerGeoPoint(0, 0, 1);
		assertEquals(-180, nw.getLongitude(), 1e-9);
		assertEquals(85.0511, nw.getLatitude(), 1e-4);
		// Tile (1, 1) starts where the four zoom-1 tiles meet, at latitude 0 and longitude 0.
		GeoPoint centre = TileProjection.tileCornerGeoPoint(1, 1, 1);
		assertEquals(0, centre.getLongitude(), 1e-9);
		assertEquals(0, centre.getLatitude(), 1e-9);
	}
}
