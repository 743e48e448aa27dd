/*
 * Builds zoom/x/y relative file paths for map tile indexes, returning an empty string for tiles
 * that isValidDate rejects. isValidDate reads allowAll from AppConfig once, on its first call.
 * After that, tiles up to zoom 11 always pass and deeper tiles pass only when allowAll is set.
 */
package app.map.layers;

import app.util.AppConfig;
import app.util.TileSourceKind;

import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public class DateLabelFormatter extends BitmapTileSourceBase {

   public boolean initPending = true;
   public boolean allowAll = false;

   @Override
   public String getTileRelativeFilenameString(long date) {
      if (isValidDate(date))
         return MapTileIndex.getZoom(date) + "/" + MapTileIndex.getX(date) + "/" + MapTileIndex.getY(date) + mImageFilenameEnding;
      else
         return "";
   }

   public boolean isValidDate(long date) {
      // Because these fields are public, setting initPending back to true makes the next check
      // read the key state again.
      if (initPending) {
         allowAll = AppConfig.hasSecureDbKey(AppConfig.mapActivity);
         initPending = false;
      }
      int datePart = MapTileIndex.getZoom(date);
      AppConfig.getVersionCode();
      // Zoom levels up to 11 always pass; above that the result depends on allowAll.
      if (datePart <= 11)
         return true;
      return allowAll;
   }

   /**
    * Passes all arguments straight to BitmapTileSourceBase and adds the string form of
    * TileSourceKind.unknown as its final argument.
    */
   public DateLabelFormatter(String signature, int hashTo, int limitMax, int smallMin, String locale) {
      super(signature, hashTo, limitMax, smallMin, locale, String.valueOf(TileSourceKind.unknown));
   }
}
