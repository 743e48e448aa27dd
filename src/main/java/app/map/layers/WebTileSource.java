/*
 * Tile source for the online maps that turns an osmdroid tile index into a download URL and a
 * cache-relative file name. mapType picks both the URL layout in buildUrl and the prefix that
 * updateBaseUrl writes to baseUrl; for the Google types that prefix includes the version strings,
 * so it is rebuilt whenever setParams supplies them. Tiles that isValidDate rejects get an empty
 * URL and file name.
 */
package app.map.layers;

import android.graphics.PointF;

import java.util.Locale;

// for loading web maps
public class WebTileSource extends UrlTileSource
{
	public String satelliteVersion;
	/**
	 * Fixed part of each request, which buildUrl follows with tile coordinates or a bounding box.
	 */
	public String baseUrl = "";
	public String mapVersion;

	public OnlineMapProvider.MapType mapType = OnlineMapProvider.MapType.None;
    /**
     * When true, cache file names start at the zoom level instead of the source name.
     */
    public boolean noPrefix = false;

	@Override
	public String getTileRelativeFilenameString( final long tileIndex )
	{
		if( ! isValidDate( tileIndex )) return "";

		StringBuilder url = new StringBuilder();
		// Path is [name/]zoom/x/y followed by the extension. For example, zoom 5, x 10 and y 12 give "5/10/12".
		if( ! noPrefix ) {
			url.append( mName ).append( '/' );
		}

		final int zoom = org.osmdroid.util.MapTileIndex.getZoom( tileIndex );

		url.append( zoom )
		   .append( '/' ).append( org.osmdroid.util.MapTileIndex.getX( tileIndex ))
		   .append( '/' ).append( org.osmdroid.util.MapTileIndex.getY( tileIndex ))
		   .append( mImageFilenameEnding );

		return url.toString();
	}

	public WebTileSource( String name, OnlineMapProvider.MapType mapType, int minZoom, int maxZoom, String ext, boolean noPrefix )
	{
		super( name, minZoom, maxZoom, 256, ext );
		this.mapType = mapType;
		this.noPrefix = noPrefix;

		// Google base URLs use satelliteVersion and mapVersion, which only setParams assigns.
		// setParams then rebuilds baseUrl.
		updateBaseUrl( this.mapType );

		// A VersionLoader is started for every source built, whatever its mapType.
		new VersionLoader( this ).execute();
	}

	@Override
	public String buildUrl( final long tileIndex )
	{
	    if( ! isValidDate( tileIndex )) return "";

		final int tileX = org.osmdroid.util.MapTileIndex.getX( tileIndex );
		final int tileY = org.osmdroid.util.MapTileIndex.getY( tileIndex );
	 	final int zoom = org.osmdroid.util.MapTileIndex.getZoom( tileIndex );

		StringBuilder url = new StringBuilder();

		switch( mapType )
		{
			case Rosreestr:
			case RosreestrLabels:
				// Rosreestr tile paths put y before x: zoom 5, x 10, y 12 give baseUrl plus
				// 5/12/10.
				url.append( baseUrl )
				   .append( zoom )
				   .append( "/" )
				   .append( tileY )
				   .append( "/" )
				   .append( tileX );
				break;

			case GoogleMaps:
			case GoogleSatellite:
			case GoogleHybrid:
				// The same tile gives baseUrl followed by &x=10&y=12&z=5.
				url.append( baseUrl )
				   .append( "&x=" ).append( tileX )
				   .append( "&y=" ).append( tileY )
				   .append( "&z=" ).append( zoom );
				break;

			case RosreestrBorders:
			{
			    // Commas are percent-encoded here because the box goes into a query parameter; the
			    // Topomapper case below appends it unencoded.
			    String bbox = bboxString( tileIndex ).replace( ",", "%2C" );

				url.append( baseUrl )
				   .append( bbox )
				   .append( "&bboxSR=102100&imageSR=102100&size=256%2C256&f=image" );
				break;
			}

		  case Topomapper:
			{
				String bbox = bboxString( tileIndex );
				url.append( baseUrl ).append( bbox )
				   .append( "&WIDTH=256&HEIGHT=256" );
				break;
			}
		}

		return url.toString();
	}

	/** get bounding box of the tile in projected coordinates */
    public static String bboxString( long tileIndex )
	{
	    final int x = org.osmdroid.util.MapTileIndex.getX( tileIndex );
	    final int y = org.osmdroid.util.MapTileIndex.getY( tileIndex );

	    // The min corner comes from the tile's own x and y, the max corner from x+1 and y+1 at the
	    // same zoom.
	    PointF min = TileProjection.tileToMeters( org.osmdroid.util.MapTileIndex.getX( tileIndex ), org.osmdroid.util.MapTileIndex.getY( tileIndex ), org.osmdroid.util.MapTileIndex.getZoom( tileIndex ) );
	    PointF max = TileProjection.tileToMeters( x + 1, y + 1, org.osmdroid.util.MapTileIndex.getZoom( tileIndex ) );

		// Locale.ENGLISH keeps a dot as the decimal separator under any device locale; %f writes
		// six decimals, in the order min.x, max.y, max.x, min.y.
		return String.format( Locale.ENGLISH, "%f,%f,%f,%f", min.x, max.y, max.x, min.y );
    }

	public final void updateBaseUrl( OnlineMapProvider.MapType mapType )
	{
		switch( mapType )
		{
		case Topomapper:
			baseUrl = "https://www.topomapper.com/cgi-bin/tilecache-2.11b/tilecache.py"
					+ "?LAYERS=topomapper_gmerc"
					+ "&FORMAT=image%2Fpng"
					+ "&SERVICE=WMS"
					+ "&VERSION=1.1.1"
					+ "&REQUEST=GetMap"
					+ "&STYLES="
					+ "&SRS=EPSG%3A900913"
					+ "&BBOX=";

			break;

        case GoogleSatellite:
            // While satelliteVersion is null, string concatenation writes the text null into the
            // URL.
            baseUrl = "https://khms0.google.com/kh/v=" + satelliteVersion;
            break;

		case GoogleMaps:
			baseUrl = "https://mt3.google.com/vt/lyrs=m@" + mapVersion;
			break;

        case GoogleHybrid:  // to overlay over map satellite images
            baseUrl = "https://mt3.google.com/vt/lyrs=h@" + mapVersion;
            break;

		case Rosreestr:
			baseUrl = "https://pkk.rosreestr.ru/arcgis/rest/services/BaseMaps/BaseMap/MapServer/tile/";
			break;

		case RosreestrLabels:
			baseUrl = "https://pkk.rosreestr.ru/arcgis/rest/services/BaseMaps/Anno/MapServer/tile/";
			break;

        case RosreestrBorders:
			baseUrl = "https://pkk.rosreestr.ru/arcgis/rest/services/Cadastre/CadastreWMS/MapServer/export?"
			        + "dpi=96&transparent=true&format=png32&bbox=";
            break;

        // None gets an empty baseUrl, and buildUrl has no case for it, so it returns an empty string.
        default:
			baseUrl = "";
			break;
		}
	}

	/**
	 * Needs at least two elements: satelliteVersion first, then mapVersion.
	 */
	public void setParams( String[] params )
    {
        satelliteVersion = params[0];
        mapVersion = params[1];

        // Only the Google types read the version fields, so for the other types this rebuild gives
        // the same baseUrl.
        updateBaseUrl( mapType );
    }
}
