/*
 * Keeps the process-wide current tile provider and rebuilds the map's tile overlay to match it.
 * switchProvider records the new config, removes the old overlay, builds a provider for the
 * config's type and inserts a new overlay at index 0. It then calls refreshTileSettings, which
 * applies the visibility and data-connection settings from Settings2. setProvider only records the
 * config, so the view changes at the next switchProvider call. Neither method touches a view while
 * AppConfig.mapView is null.
 */
package app.map.layers;

import android.content.Context;
import android.util.Log;

import app.util.AppConfig;
import app.util.Settings2;
import app.support.FormapUtils;

import org.osmdroid.views.MapView;

public class TileManager {
	/**
	 * Used until another config is set; Settings2.save persists this field's name and type code.
	 */
	public static ProviderConfig current = new ProviderConfig(TileType.Online, "GoogleHybrid");

	public static void refreshTileSettings() {
		if (AppConfig.mapView != null) {
			// The OnlineTiles setting drives the data connection of both the view and the tile
			// overlay, so the two stay in step.
			boolean useMobile = Settings2.isEnabled(Settings2.SettingKey.OnlineTiles);
			MapView view = AppConfig.mapView;
			view.setUseDataConnection(useMobile);

			boolean isVisible = Settings2.isEnabled(Settings2.SettingKey.TilesVisible);
			MapFlingOverlay tilesOverlay = FormapUtils.findTilesOverlay();
			if (tilesOverlay != null) {
				tilesOverlay.setEnabled(isVisible);
				tilesOverlay.setUseDataConnection(useMobile);
			}
		}
	}
	
	public static void switchProvider(ProviderConfig provider) {
		current = provider;
		if (AppConfig.mapView != null) {
			MapFlingOverlay tilesOverlay = FormapUtils.findTilesOverlay();
			// The old overlay is removed first so that the rebuilt one does not stack on top of
			// it.
			AppConfig.mapView.getOverlayManager().remove(tilesOverlay);
			
			Context ctx = AppConfig.mapActivity;

			org.osmdroid.tileprovider.MapTileProviderBase tileProvider;
			switch (current.type) {
				// Offline and Raster both read local tiles; the last argument is true only for
				// Raster.
				case Offline:  tileProvider = new LocalTileProvider(ctx.getApplicationContext(), current.name, false); break;
				case Raster:   tileProvider = new LocalTileProvider(ctx.getApplicationContext(), current.name, true); break;
	
				case Mixed:
				case Online:   tileProvider = new OnlineMapProvider(ctx.getApplicationContext(), current.name);
	                           Log.i("my", "Online provider created");
				               break;
		
				default:
					tileProvider = null;
			}	
			
			// The handler redraws the map view as tile requests complete.
			org.osmdroid.tileprovider.util.SimpleInvalidationHandler handler = new org.osmdroid.tileprovider.util.SimpleInvalidationHandler(AppConfig.mapView);
			tileProvider.setTileRequestCompleteHandler(handler);
			
			tilesOverlay = new MapFlingOverlay(tileProvider, ctx);
			// Index 0 places the tiles beneath every other overlay, so other layers draw over
			// them.
			AppConfig.mapView.getOverlayManager().add(0, tilesOverlay);
			// Gives the new overlay the current visibility and data-connection settings before the
			// map is redrawn.
			refreshTileSettings();
        	AppConfig.refreshMap();
		}
	}

	public static void setProvider(ProviderConfig _current) {
		current = _current;
	}

	public static void disableTiles(MapView view) {
		// Replaces the view's tile source with a placeholder named "__dummy__" that has zoom range
		// 0 to 0, 256-pixel tiles and the ending ".none".
		view.setTileSource(new DateLabelFormatter("__dummy__", 0, 0, 256, ".none"));
	}
}
