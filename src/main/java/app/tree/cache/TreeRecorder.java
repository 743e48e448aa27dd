/*
 * Singleton store that switches tree recording: start sets the shared recording flag and keeps the
 * catalog, stop clears both, and confirmStop asks the user before stopping and refreshing the map
 * controls. start and stop do nothing until getInstance has created the instance.
 */
package app.tree.cache;

import android.content.Context;

import app.dialogs.ConfirmDialog;
import app.util.AppConfig;

import java.io.IOException;

public class TreeRecorder extends FileStore {

  public static TreeRecorder instance;
  public TreeCatalog catalog;

  public TreeRecorder(Context context) throws IOException {
    super(context);
  }

  public void start(TreeCatalog catalog) {
    if (instance == null) return;
    recording = true;
    this.catalog = catalog;
  }

  public void stop() {
    if (instance == null) return;
    recording = false;
    catalog = null;
  }

  public static TreeRecorder getInstance(Context context) {
    try {
      // A failed creation leaves instance null, which is returned, and the next call tries again.
      if (instance == null)
        instance = new TreeRecorder(context);
    } catch (Exception ex) {
      // the instance stays unset when the store cannot be created
    }
    return instance;
  }

  public void confirmStop(final Context context) {
    final String title = "Закончить запись?";
    final String message = "Режим gps съёмки (записи) повреждённых деревьев будет закрыт.";
    ConfirmDialog.showConfirm(context, title, message, new ConfirmDialog.ConfirmCallback() {

      @Override
      public void onPositive() {
        stop();
        AppConfig.mapActivity.refreshControls();
      }

      @Override
      public void onNegative() {
      }
    });
  }
}
