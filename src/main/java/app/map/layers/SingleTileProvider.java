/*
 * Fetches map tiles over HTTP for osmdroid's module-provider queue and copies each into the
 * file-system cache under the current tile source, with an expiry time. TileLoader runs on the
 * provider's download threads and skips all work while the network check reports no connection. It
 * turns any failure except low memory into a missing tile. download is static, so
 * MultiTileProvider can fetch from several sources with it, while fetchTile and saveTile use the
 * single tileSource field.
 */
package app.map.layers;

import android.graphics.drawable.Drawable;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.modules.CantContinueException;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads each tile from UrlTileSource.buildUrl and writes it to the file-system cache, where
 * MapTileFilesystemProvider finds it next time.
 */
public class SingleTileProvider extends MapTileModuleProviderBase {
	public ITileSource tileSource;
	public IFilesystemCache cache;
	public INetworkAvailablityCheck networkCheck;

	public SingleTileProvider(ITileSource source, IFilesystemCache cache, INetworkAvailablityCheck networkCheck) {
		// The thread count and queue length come from osmdroid's global configuration.
		super(Configuration.getInstance().getTileDownloadThreads(),
				Configuration.getInstance().getTileDownloadMaxQueueSize());
		this.tileSource = source;
		this.cache = cache;
		this.networkCheck = networkCheck;
	}

	/**
	 * The tile's bytes as the server sends them, or null when the source has no address for it
	 * (zoom gate) or the server does not answer 200.
	 */
	public static byte[] download(ITileSource source, long index) throws Exception {
		// The source must be a UrlTileSource; any other type makes this cast throw, which
		// TileLoader turns into a missing tile.
		String url = ((UrlTileSource) source).buildUrl(index);
		if (url.length() == 0)
			return null;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setUseCaches(true);
			// The user-agent header name and value come from osmdroid's configuration.
			connection.setRequestProperty(Configuration.getInstance().getUserAgentHttpHeader(),
					Configuration.getInstance().getUserAgentValue());
			connection.connect();
			// Any status other than 200, redirects included, counts as no tile.
			if (connection.getResponseCode() != 200)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			// Runs on every exit, the early null return included.
			connection.disconnect();
		}
	}

	/**
	 * Downloads the tile, stores it in the cache under tileSource and returns it.
	 */
	public Drawable fetchTile(long index) throws Exception {
		byte[] data = download(tileSource, index);
		if (data == null)
			return null;
		saveTile(index, data);
		return tileSource.getDrawable(new ByteArrayInputStream(data));
	}

	public final void saveTile(long index, byte[] data) {
		// The file expires at the current time plus osmdroid's default maximum cache age.
		cache.saveFile(tileSource, index, new ByteArrayInputStream(data),
				System.currentTimeMillis() + OpenStreetMapTileProviderConstants.DEFAULT_MAXIMUM_CACHED_FILE_AGE);
	}

	@Override
	protected String getName() {
		return "Online tiles";
	}

	@Override
	protected String getThreadGroupName() {
		return "onlinetiles";
	}

	@Override
	public TileLoader getTileLoader() {
		return new TileLoader();
	}

	@Override
	public boolean getUsesDataConnection() {
		// Tells osmdroid that this provider needs the network.
		return true;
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
			// Without a network the tile is skipped at once, before any connection is attempted.
			if (!networkCheck.getNetworkAvailable())
				return null;
			try {
				return fetchTile(index);
			} catch (BitmapTileSourceBase.LowMemoryException e) {
				// Low memory is rethrown as CantContinueException instead of counting as a missing
				// tile.
				throw new CantContinueException(e);
			} catch (Exception e) {
				// A failed download leaves the tile to the next request.
				return null;
			}
		}
	}
}
