/*
 * Builds a tile provider for a name in mapNames by chaining three modules in this order: a
 * TileDownloader for the base layer, a filesystem provider, and a network module that is a
 * MultiTileProvider when the map has several layers and a SingleTileProvider otherwise.
 * buildTileSources runs twice, first for the base layer alone with unprefixed file paths, then for
 * every layer with paths prefixed by the name. An unknown name, or a directory that can't be
 * ensured, leaves the provider with no modules.
 */
package app.map.layers;

import android.content.Context;

import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;

import java.util.ArrayList;

import app.util.AppConfig;
import app.util.FileUtils;

/** for showing online maps; supported map names are listed in mapNames */
public class OnlineMapProvider extends org.osmdroid.tileprovider.MapTileProviderArray
             implements org.osmdroid.tileprovider.IMapTileProviderCallback
{
    public static final String[]  mapNames =
	    { "GoogleMaps", "GoogleSatellite", "Topomapper", "GoogleHybrid", "Rosreestr" };

    public enum MapType
    {
         None( 0 ),
         GoogleMaps( 1 ), GoogleSatellite( 2 ), GoogleHybrid( 3 ),
         Topomapper( 4 ),  Rosreestr( 5 ), RosreestrLabels( 6 ), RosreestrBorders( 7 );

         /**
          * The number given to each constant is not kept, so constants are told apart only by
          * identity, as the switches in WebTileSource do.
          */
         MapType( int value ) {}
    };

    /**
     * Max zoom given to every source that buildTileSources creates; this initializer has already
     * run when the constructor body calls buildTileSources.
     */
    public int   zoomLevel = 22;


    public OnlineMapProvider( Context context, String name )
    {
    	super( null, new org.osmdroid.tileprovider.util.SimpleRegisterReceiver( context ) );

	    ArrayList< org.osmdroid.tileprovider.tilesource.ITileSource > sources = new ArrayList<>();

	    sources = buildTileSources( name, true, true );
	    // An unmatched name gives an empty list, so the provider returns with no modules.
	    if( sources.size() == 0 )
	    	return;

	    // With singleSrc true the list holds at most one source, so this sets the tile source
	    // whenever the name was matched.
	    if( sources.size() == 1 )
		    setTileSource( sources.get( 0 ) );

	    String fileDir = AppConfig.servicesDir;
	    if( ! FileUtils.ensureDirectory( context, fileDir ))
		    return;

        org.osmdroid.tileprovider.util.SimpleRegisterReceiver receiver = new org.osmdroid.tileprovider.util.SimpleRegisterReceiver( context );

        TileDownloader downloader = new TileDownloader( receiver, sources.get( 0 ) );
        downloader.init( name, true );
        mTileProviderList.add( downloader );

		// The second pass keeps the name in file paths and includes every layer, so Rosreestr
		// gives three sources and GoogleHybrid gives two.
		sources = buildTileSources( name, false, false );
		MapTileFilesystemProvider renderer = new MapTileFilesystemProvider( receiver, sources.get( 0 ) );
		mTileProviderList.add( renderer );

		MapTileModuleProviderBase provider;
	    if( sources.size() > 1 )
		    provider = new MultiTileProvider( sources, new TileWriter(), new NetworkAvailabliltyCheck( context ) );
	    else
		    provider = new SingleTileProvider( sources.get( 0 ), new TileWriter(), new NetworkAvailabliltyCheck( context ) );

        mTileProviderList.add( provider );
    }

	/**
	 * rootPrefix is passed as the source's noPrefix flag, so true drops the leading path segment
	 * from getTileRelativeFilenameString(). singleSrc stops after the base layer.
	 */
	public final ArrayList< org.osmdroid.tileprovider.tilesource.ITileSource > buildTileSources( String name, boolean rootPrefix, boolean singleSrc )
	{
		ArrayList< org.osmdroid.tileprovider.tilesource.ITileSource > sources = new ArrayList<>();

		if( name.equalsIgnoreCase( "GoogleMaps" ))
			sources.add( new WebTileSource( name, MapType.GoogleMaps, 1, zoomLevel, ".png", rootPrefix ));
		else
		if( name.equalsIgnoreCase( "GoogleSatellite" ))
			sources.add( new WebTileSource( name, MapType.GoogleSatellite, 1, zoomLevel, ".png", rootPrefix ) );
		else
		if( name.equalsIgnoreCase( "Topomapper" ))
			sources.add( new WebTileSource( name, MapType.Topomapper, 1, zoomLevel, ".png", rootPrefix ));
		else
		if( name.equalsIgnoreCase( "Rosreestr" )) {
			sources.add( new WebTileSource( name, MapType.Rosreestr, 1, zoomLevel, ".png", rootPrefix ));

			if( singleSrc )
				return sources;

			sources.add( new WebTileSource( name, MapType.RosreestrLabels, 1, zoomLevel, ".png", rootPrefix ) );
			sources.add( new WebTileSource( name, MapType.RosreestrBorders, 1, zoomLevel, ".png", rootPrefix ) );
		}
		else
		if( name.equalsIgnoreCase( "GoogleHybrid" )) {
			sources.add( new WebTileSource( name, MapType.GoogleSatellite, 1, zoomLevel, ".png", rootPrefix ));

			if( singleSrc )
				return sources;

			// overlay road maps to satellite
			sources.add( new WebTileSource( name, MapType.GoogleHybrid, 1, zoomLevel, ".png", rootPrefix ) );
		}

		return sources;
	}
}
