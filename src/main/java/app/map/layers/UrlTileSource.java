/*
 * Base for tile sources that build each tile's address from a numeric tile index.
 */
package app.map.layers;

public abstract class UrlTileSource extends DateLabelFormatter {

	/**
	 * Subclasses turn one tile index into the full address of that tile.
	 */
	public abstract String buildUrl(long index);

	public UrlTileSource(String name, int minZoomLevel, int maxZoomLevel,
						 int tileSizePixels, String imageFilenameEnding,
						 String... baseUrl) {
		super(name, minZoomLevel, maxZoomLevel, tileSizePixels, imageFilenameEnding);
	}
}
