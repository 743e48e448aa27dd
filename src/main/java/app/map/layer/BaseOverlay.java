package app.map.layer;

import android.content.Context;

import app.util.AppConfig;

import org.osmdroid.views.MapView;

/**
 * Every overlay registers a tap receiver that hands the tap to onSingleTap. Subclasses override
 * onSingleTap to consume taps.
 */
public abstract class BaseOverlay extends org.osmdroid.views.overlay.FolderOverlay {

	public BaseOverlay(Context context) {
		super(context);
		org.osmdroid.events.MapEventsReceiver receiver = new org.osmdroid.events.MapEventsReceiver() {
			public boolean singleTapConfirmedHelper(org.osmdroid.util.GeoPoint p) {
				return onSingleTap(p, AppConfig.mapView);
			}
			public boolean longPressHelper(org.osmdroid.util.GeoPoint p) {
				return false;
			}
		};
		mOverlayManager.add(new org.osmdroid.views.overlay.MapEventsOverlay(context, receiver));
	}
	
	public boolean onSingleTap(org.osmdroid.util.GeoPoint point, MapView mapView) {
		return false;
	}
}
