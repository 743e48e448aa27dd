package app.map.layers;

import android.content.Context;

import i.b.e.k.p;

import java.io.File;

import app.util.AppConfig;
import app.util.FileUtils;

public class LocalTileProvider extends i.b.e.e_2
                 implements i.b.e.b
{
	public LocalTileProvider( Context context, String fileName, boolean snapshot )
	{
		super( new TileSourceInfo( fileName, 1, 20, 256, ".png" ), new i.b.e.m.d_2( context ), new p[0] );

		i.b.e.m.d_2 cache = new i.b.e.m.d_2( context );

		// Snapshot tiles are kept under snapshotsDir and all others under servicesDir.
		String fileDir = snapshot? AppConfig.snapshotsDir : AppConfig.servicesDir;
		// If the directory cannot be ensured, no downloader is added.
		if( ! FileUtils.ensureDirectory( context, fileDir ))
			return;

		new File( fileDir );

		TileDownloader downloader = new TileDownloader( cache, f_3 );
		downloader.init( fileName, ! snapshot );
		i_3.add( downloader );
	}
}
