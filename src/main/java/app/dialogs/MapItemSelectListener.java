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

 /**
  * Switches to the chosen tile provider. For a local tile folder it also fits the map to the area
  * the tiles cover.
  */
 public final class MapItemSelectListener implements ListDialogHelper.ItemSelectListener {
     public final ArrayList items;
     public final boolean scanFiles;

     public MapItemSelectListener(ArrayList items, boolean showZoomOptions) {
          this.items = items;
          scanFiles = showZoomOptions;
     }

     @Override
     public void onSelected(int idx) {
          ProviderConfig map = (ProviderConfig)items.get(idx);

          // Apply the chosen map layer configuration
          Settings2.setValue(Settings2.SettingKey.TilesVisible, 1);
          TileManager.switchProvider(map);

          // When this flag is false, the provider URL is treated as a folder laid out zoom/x/y.ext
          // and scanned.
          if (!scanFiles) {
               Extents extents = null;
               String expression = map.getUrl();

               if (FileUtils.ensureDirectory(AppConfig.mapActivity, expression)) {
                    extents = new Extents();

                    for (File file : FileUtils.listSubdirectories(new File(expression))) {
                         // Folders whose names do not parse as ids give -1 and are skipped.
                         int zoom = FormapUtils.parseFolderId(file);
                         if (zoom != -1) {
                              for (File sub2 : FileUtils.listSubdirectories(file)) {
                                   int x = FormapUtils.parseFolderId(sub2);
                                   if (x != -1) {
                                        ArrayList<File> list3 = new ArrayList<File>();
                                        File[] files = sub2.listFiles();
                                        for (File subFile : files) {
                                             if (!subFile.isDirectory()) {
                                                  list3.add(subFile);
                                             }
                                        }

                                        for (File file3 : list3) {
                                             String name = file3.getName();
                                             int at = 0;
                                             // y is the part of the file name before the first
                                             // dot, so "17.png" gives 17. Names without a dot are
                                             // skipped.
                                             while (at < name.length() && name.charAt(at) != '.') {
                                                  ++at;
                                             }

                                             int y = at < name.length() ? FormapUtils.parseLeadingNumber(name.substring(0, at)) : -1;
                                             if (y != -1) {
                                                  // Corners (x, y) and (x + 1, y + 1) enclose the
                                                  // whole tile, not just its top-left point.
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
                    // Only an extent with min at or below max on both axes is kept. Otherwise no
                    // zoom change follows.
                    extents = (extents.minX <= extents.maxX && extents.minY <= extents.maxY) ? extents : null;
               }

               if (extents != null) {
                    // Fit the map to the tile extents
                    MapHelper.zoomToBucket(extents);

                    // Zoom to the lowest zoom level found in the tile folder
                    String expression2 = map.getUrl();
                    // This second scan picks the zoom level to apply.
                    int zoom = -1;
                    if (FileUtils.ensureDirectory(AppConfig.mapActivity, expression2)) {
                         // Despite its name, maxZoom tracks the smallest zoom folder number found.
                         int maxZoom = 100;

                         for (File file : FileUtils.listSubdirectories(new File(expression2))) {
                              int zoomNumber = FormapUtils.parseFolderId(file);
                              if (zoomNumber != -1 && zoomNumber < maxZoom) {
                                   maxZoom = zoomNumber;
                              }
                         }
                         zoom = maxZoom;
                    }
                    if (zoom != -1) {
                         AppConfig.mapView.getController().setZoom(zoom);
                    }
               }
          }
     }
}
