/*
 * Builds each tile from several online sources. The first source's image is the base, and each
 * later source's image is painted over it in list order. The merged picture is stored as a PNG in
 * the cache under the base source and decoded by that source, so later reads see one combined
 * tile.
 */
package app.map.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.tilesource.ITileSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Like SingleTileProvider, but downloads every layer and draws them bottom-up into one tile,
 * which is cached under the first (base) layer.
 */
public class MultiTileProvider extends SingleTileProvider {
	public ArrayList<ITileSource> sources;

	public MultiTileProvider(ArrayList<ITileSource> sources, IFilesystemCache cache, INetworkAvailablityCheck networkCheck) {
		super(sources.get(0), cache, networkCheck);
		this.sources = sources;
	}

	/**
	 * Without the base layer there is no tile; a missing upper layer is left out.
	 */
	@Override
	public Drawable fetchTile(long index) throws Exception {
		Bitmap tile = null;
		Canvas canvas = null;
		for (ITileSource source : sources) {
			byte[] data = download(source, index);
			Bitmap layer = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			if (tile == null) {
				if (layer == null)
					return null;
				// A mutable ARGB copy is made because the canvas draws into it; the decoded base
				// is recycled below.
				tile = layer.copy(Bitmap.Config.ARGB_8888, true);
				canvas = new Canvas(tile);
			} else if (layer != null) {
				// Each layer is stretched to the base tile's size.
				canvas.drawBitmap(layer, null, new Rect(0, 0, tile.getWidth(), tile.getHeight()), null);
			}
			if (layer != null)
				layer.recycle();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect on it.
		tile.compress(Bitmap.CompressFormat.PNG, 100, out);
		tile.recycle();
		byte[] data = out.toByteArray();
		saveTile(index, data);
		return tileSource.getDrawable(new ByteArrayInputStream(data));
	}

	@Override
	public void setTileSource(ITileSource source) {
		// A new source replaces the base layer.
		super.setTileSource(source);
		// Keeps the two in step, so index 0 of sources and tileSource name the same base.
		sources.set(0, source);
	}
}
