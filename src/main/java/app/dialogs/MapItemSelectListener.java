/*
 * Applies a map source picked from a list and, for a single local source, fits the map to the
 * tiles stored on disk. It makes tiles visible and switches the tile provider. When allProviders
 * is false it reads the provider URL as a folder laid out as zoom/x/y.ext and grows an Extents box
 * from the corners of each tile found. It then fits the view to that box and sets the zoom to the
 * lowest zoom folder.
 */
package app.dialogs;

import app.map.layers.ProviderConfig;
import app.map.layers.TileManager;
import app.map.layers.TileProjection;
import app.map.style.Extents;
import app.gps.MapHelper;
import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.FileUtils;
import app.util.Settings2;

import org.osmdroid.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;

 public final class MapItemSelectListener implements ListDialogHelper.ItemSelectListener {
     /**
      * Entries are cast to ProviderConfig, so idx must index a ProviderConfig in this list.
      */
     public final ArrayList items;
     public final boolean allProviders;

     public MapItemSelectListener(ArrayList items, boolean allProviders) {
          this.items = items;
          this.allProviders = allProviders;
     }

     @Override
     public void onSelected(int idx) {
          ProviderConfig map = (ProviderConfig)items.get(idx);

          // Apply the chosen map layer configuration
          Settings2.setValue(Settings2.SettingKey.TilesVisible, 1);
          TileManager.switchProvider(map);

          if (!allProviders) {
               Extents extents = null;
               String folder = map.getUrl();

               if (FileUtils.ensureDirectory(AppConfig.mapActivity, folder)) {
                    extents = new Extents();

                    // Only subfolders that FormapUtils.parseFolderId accepts count; -1 marks a
                    // folder that is not a zoom level here or an x column below.
                    for (File file : FileUtils.listSubdirectories(new File(folder))) {
                         int zoom = FormapUtils.parseFolderId(file);
                         if (zoom != -1) {
                              for (File xFolder : FileUtils.listSubdirectories(file)) {
                                   int x = FormapUtils.parseFolderId(xFolder);
                                   if (x != -1) {
                                        ArrayList<File> tileFiles = new ArrayList<File>();
                                        File[] files = xFolder.listFiles();
                                        for (File subFile : files) {
                                             if (!subFile.isDirectory()) {
                                                  tileFiles.add(subFile);
                                             }
                                        }

                                        for (File tileFile : tileFiles) {
                                             String name = tileFile.getName();
                                             // Finds the first dot. A name without one leaves at
                                             // equal to the length and gets y -1, so it is
                                             // skipped; for 12.png the text 12 goes to
                                             // parseLeadingNumber.
                                             int at = 0;
                                             while (at < name.length() && name.charAt(at) != '.') {
                                                  ++at;
                                             }

                                             int y = at < name.length() ? FormapUtils.parseLeadingNumber(name.substring(0, at)) : -1;
                                             if (y != -1) {
                                                  // The corners of tile (x, y) and tile (x + 1, y + 1)
                                                  // are opposite corners of tile (x, y), so each tile
                                                  // adds its whole area to the box.
                                                  GeoPoint corner = TileProjection.tileCornerGeoPoint(x, y, zoom);
                                                  if (corner != null) {
                                                       extents.expand(corner);
                                                  }
                                                  corner = TileProjection.tileCornerGeoPoint(x + 1, y + 1, zoom);
                                                  if (corner != null) {
                                                       extents.expand(corner);
                                                  }
                                             }
                                        }
                                   }
                              }
                         }
                    }
                    // The box is kept only when min is at most max on both axes; otherwise null
                    // skips the fit and zoom below.
                    extents = (extents.minX <= extents.maxX && extents.minY <= extents.maxY) ? extents : null;
               }

               if (extents != null) {
                    // Fit the map to the tile extents
                    MapHelper.zoomToBucket(extents);

                    // Zoom to the lowest zoom level found in the tile folder
                    // This second scan picks the zoom level to apply.
                    int zoom = -1;
                    if (FileUtils.ensureDirectory(AppConfig.mapActivity, folder)) {
                         // 100 is only the start value; each numeric zoom folder below it lowers
                         // minZoom, so the result is the smallest zoom level on disk.
                         int minZoom = 100;

                         for (File file : FileUtils.listSubdirectories(new File(folder))) {
                              int zoomNumber = FormapUtils.parseFolderId(file);
                              if (zoomNumber != -1 && zoomNumber < minZoom) {
                                   minZoom = zoomNumber;
                              }
                         }
                         zoom = minZoom;
                    }
                    if (zoom != -1) {
                         // This is called after the fit, so this zoom level is the last one
                         // applied.
                         AppConfig.mapView.getController().setZoom(zoom);
                    }
               }
          }
     }
}
