/*
 * Loads tiles from image files already on disk, in a directory chosen by init, and decodes each
 * with the current tile source on osmdroid's file-system threads. init must run before the first
 * load, since loadTile puts directory in front of every path. A missing file or a read error gives
 * no tile; only low memory is passed on as CantContinueException.
 */
package app.map.layers;

import android.graphics.drawable.Drawable;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.CantContinueException;
import org.osmdroid.tileprovider.modules.MapTileFileStorageProviderBase;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppConfig;

/**
 * Reads the tiles already on disk: directory + the source's relative name (z/x/y.png). The
 * directory is set by init; no data connection is used.
 */
public class TileDownloader extends MapTileFileStorageProviderBase {
	public ITileSource tileSource;
	/**
	 * Ends with a slash, so the source's relative file name can be appended directly.
	 */
	public String directory;

	public TileDownloader(IRegisterReceiver receiver, ITileSource source) {
		super(receiver, Configuration.getInstance().getTileFileSystemThreads(),
				Configuration.getInstance().getTileFileSystemMaxQueueSize());
		tileSource = source;
	}

	/**
	 * serviceDir true reads from servicesDir, false from snapshotsDir; name is the folder in it.
	 */
	public void init(String name, boolean serviceDir) {
		// With name "topo" and serviceDir false, this becomes snapshotsDir followed by "topo/".
		directory = (serviceDir ? AppConfig.servicesDir : AppConfig.snapshotsDir) + name + "/";
	}

	@Override
	protected String getName() {
		return "Local tiles";
	}

	@Override
	protected String getThreadGroupName() {
		return "localtiles";
	}

	@Override
	public TileLoader getTileLoader() {
		return new TileLoader();
	}

	@Override
	public boolean getUsesDataConnection() {
		// Reading local files needs no data connection.
		return false;
	}

	@Override
	public int getMinimumZoomLevel() {
		return tileSource.getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		return tileSource.getMaximumZoomLevel();
	}

	@Override
	public void setTileSource(ITileSource source) {
		tileSource = source;
	}

	public class TileLoader extends MapTileModuleProviderBase.TileLoader {
		@Override
		public Drawable loadTile(long index) throws CantContinueException {
			// The source gives "" for a tile it does not serve (zoom gate).
			String relative = tileSource.getTileRelativeFilenameString(index);
			if (relative.length() == 0)
				return null;
			File file = new File(directory + relative);
			// A missing file just means no tile; nothing is downloaded.
			if (!file.exists())
				return null;
			// Read through a stream, which every host decodes (decoding by path needs file descriptors).
			try (InputStream in = new FileInputStream(file)) {
				return tileSource.getDrawable(in);
			} catch (BitmapTileSourceBase.LowMemoryException e) {
				throw new CantContinueException(e);
			} catch (IOException e) {
				// A read error gives no tile, the same as a missing file.
				return null;
			}
		}
	}
}
