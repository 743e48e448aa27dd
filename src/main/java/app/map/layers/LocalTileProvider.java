/*
 * Sets up a tile provider for one named local tile set whose only module is a TileDownloader,
 * added once the snapshots or services directory, chosen by snapshot, has been ensured to exist.
 */
package app.map.layers;

import android.content.Context;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

import app.util.AppConfig;
import app.util.FileUtils;

public class LocalTileProvider extends org.osmdroid.tileprovider.MapTileProviderArray
                 implements org.osmdroid.tileprovider.IMapTileProviderCallback
{
	public LocalTileProvider( Context context, String fileName, boolean snapshot )
	{
		super( new DateLabelFormatter( fileName, 1, 20, 256, ".png" ), new org.osmdroid.tileprovider.util.SimpleRegisterReceiver( context ), new MapTileModuleProviderBase[0] );

		org.osmdroid.tileprovider.util.SimpleRegisterReceiver receiver = new org.osmdroid.tileprovider.util.SimpleRegisterReceiver( context );

		String fileDir = snapshot? AppConfig.snapshotsDir : AppConfig.servicesDir;
		// On failure the constructor returns with mTileProviderList still empty, so the provider
		// has no module to load tiles from.
		if( ! FileUtils.ensureDirectory( context, fileDir ))
			return;

		TileDownloader downloader = new TileDownloader( receiver, getTileSource() );
		downloader.init( fileName, ! snapshot );
		mTileProviderList.add( downloader );
	}
}
