/*
 * Static helpers over the map view's overlay list, which get returns, or null when no map view is
 * set. They also hold shared references to the points, tracks and location overlays, and the layer
 * Type values stored in the Layers table.
 */
package com.fenrario.formap.overlays;

import com.fenrario.formap.utils.Globals;
import com.google.android.maps.Overlay;

import java.util.List;

public class Overlays {
	/**
	 * Returns the first ShapeOverlay that has database set and type Polygon. Each non-matching
	 * shape resets the candidate to null, so the result is null when no overlay matches.
	 */
	public static ShapeOverlay getUnits(){
		ShapeOverlay unitsOverlay = null;
		List<Overlay> overlays = get();
		for (Overlay overlay : overlays) {
			if (overlay instanceof ShapeOverlay) {
				unitsOverlay = (ShapeOverlay)overlay;
				if (unitsOverlay != null && unitsOverlay.database && unitsOverlay.type == MapOverlay.OverlayType.Polygon)
					break; 
				unitsOverlay = null;
			}
		}	
		return unitsOverlay;
	}

	
	/**
	 * Returns the first CompassOverlay in the list, or null.
	 */
	public static CompassOverlay getCompass(){
		List<Overlay> overlays = get();
		CompassOverlay compassOverlay = null;
		for (Overlay overlay : overlays) {
			if (overlay instanceof CompassOverlay) {
				compassOverlay = (CompassOverlay)overlay;
				break;
			}
		}	
		return compassOverlay;
	}
	
	public static List<Overlay> get() {
		List<Overlay> overlays = null;
		if (Globals.mapView!=null)
			overlays = Globals.mapView.getOverlays();
		return overlays;
	}
	
	public static PointOverlay point;
	public static TrackOverlay track;
	public static LocationOverlay location;
	
	public static final int POLYGON_OVERLAY_ID = 0; 
	public static final int POLYLINE_OVERLAY_ID = 1;
	public static final int LABEL_OVERLAY_ID = 4;
	/**
	 * MapOverlay.save writes TRACKS_OVERLAY_ID and POINTS_OVERLAY_ID into the Type column to find
	 * the tracks and points layer rows.
	 */
	public static final int TRACKS_OVERLAY_ID = 256;
	public static final int POINTS_OVERLAY_ID = 257; 

	public static boolean exists(Overlay overlay) {
		List<Overlay> overlays = get();
		for (Overlay ov : overlays) {
			// Compares by reference, so only this exact instance counts as present.
			if (ov == overlay) {
				return true;
			}
		}
		return false;
	}
}
