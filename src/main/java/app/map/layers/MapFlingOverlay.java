/*
 * Tile overlay that takes over two gestures: a fling scrolls the shared map view within bounds set
 * by the current zoom, and a double tap is consumed.
 */
package app.map.layers;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Scroller;

import org.osmdroid.views.MapView;

import app.util.AppConfig;

public class MapFlingOverlay extends org.osmdroid.views.overlay.TilesOverlay
{
	public MapFlingOverlay( org.osmdroid.tileprovider.MapTileProviderBase tileProvider, Context context )
	{
		super( tileProvider, context, true, true );
	}

	// fling limited to the map size at the current zoom level
	@Override
	public boolean onFling( final MotionEvent e1, final MotionEvent e2,
	                  final float velocityX, final float velocityY, final MapView mapView )
	{
		// Uses AppConfig.mapView, not the mapView argument, so that field must be set before any
		// fling.
		MapView view = AppConfig.mapView;
		// The world is 256 pixels times 2 to the zoom wide, so at zoom 3 scrolling stays within
		// -2048 to 2048 on each axis.
		int mapSize = 256 << view.getZoomLevel();
		Scroller scroller = view.getScroller();
		scroller.fling( view.getScrollX(), view.getScrollY(),
		                (int) -velocityX, (int) -velocityY, -mapSize, mapSize,
		                -mapSize, mapSize );
		return true;
	}

	@Override
	public boolean onDoubleTap( final MotionEvent e, final MapView mapView )
	{
		return true;
	}
}
