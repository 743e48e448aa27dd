package app.map.layers;

import android.content.Context;

import i.b.e.k.o;
import i.b.e.k.p;
import i.b.e.k.r;
import i.b.e.k.u;

import java.util.ArrayList;

import app.util.AppConfig;
import app.util.FileUtils;

/** for showing online maps; supported map names are listed in mapNames */
public class OnlineMapProvider extends i.b.e.e_2
             implements i.b.e.b
{
    /**
     * Names recognised by buildTileSources, which matches them ignoring case.
     */
    public static final String[]  mapNames =
	    { "GoogleMaps", "GoogleSatellite", "Topomapper", "GoogleHybrid", "Rosreestr" };

    public enum MapType
    {
         None( 0 ),
         GoogleMaps( 1 ), GoogleSatellite( 2 ), GoogleHybrid( 3 ),
         Topomapper( 4 ),  Rosreestr( 5 ), RosreestrLabels( 6 ), RosreestrBorders( 7 );

         MapType( int value ) {}
    };

    /**
     * Upper zoom bound for every WebTileSource built here. The lower bound is always 1.
     */
    public int   zoomLevel = 22;


    public OnlineMapProvider( Context context, String name )
    {
    	super( null, new i.b.e.m.d_2( context ) );

	    ArrayList< i.b.e.l.d_2 > sources = new ArrayList<>();

	    // This first pass asks for a single source. An empty list means the name is not
	    // recognised, and then nothing is added.
	    sources = buildTileSources( name, true, true );
	    if( sources.size() == 0 )
	    	return;

	    // This always holds here, because with singleSrc true each branch adds at most one source.
	    if( sources.size() == 1 )
		    a( sources.get( 0 ) );

	    String fileDir = AppConfig.servicesDir;
	    if( ! FileUtils.ensureDirectory( context, fileDir ))
		    return;

        i.b.e.m.d_2 cache = new i.b.e.m.d_2( context );

        // The downloader takes the single source from the first pass.
        TileDownloader downloader = new TileDownloader( cache, sources.get( 0 ) );
        downloader.init( name, true );
        i_3.add( downloader );

		// This second pass builds every layer: three for Rosreestr, two for GoogleHybrid, one for
		// the others.
		sources = buildTileSources( name, false, false );
		o renderer = new o( cache, sources.get( 0 ) );
		i_3.add( renderer );

		p provider;
	    // Several layers are combined by MultiTileProvider, and a single layer by
	    // SingleTileProvider.
	    if( sources.size() > 1 )
		    provider = new MultiTileProvider( sources, new u(), new r( context ) );
	    else
		    provider = new SingleTileProvider( sources.get( 0 ), new u(), new r( context ) );

        i_3.add( provider );
    }

	/**
	 * rootPrefix is passed as the source's noPrefix flag, so true drops the leading path segment
	 * from a(). singleSrc stops after the base layer.
	 */
	public final ArrayList< i.b.e.l.d_2 > buildTileSources( String name, boolean rootPrefix, boolean singleSrc )
	{
		ArrayList< i.b.e.l.d_2 > sources = new ArrayList<>();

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
			// The hybrid base layer is satellite imagery, and the GoogleHybrid type supplies the
			// road overlay on top.
			sources.add( new WebTileSource( name, MapType.GoogleSatellite, 1, zoomLevel, ".png", rootPrefix ));

			if( singleSrc )
				return sources;

			// overlay road maps to satellite
			sources.add( new WebTileSource( name, MapType.GoogleHybrid, 1, zoomLevel, ".png", rootPrefix ) );
		}

		return sources;
	}
}
