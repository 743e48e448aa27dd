/*
 * Handles a choice from the marker menu: 0 shows the position layer's status text, 1 stores 0
 * under the Position setting and redraws the map, and 2 opens a list with one entry per icon in
 * the layer's arrowIds, whose choice goes to PositionMarkerListener. Other indices do nothing.
 */
package app.dialogs;

import android.content.res.Resources;

import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.Settings2;

/**
 * Acts on FormapUtils.positionLayer, which must be set before a choice is made.
 */
public final class MarkerMenuListener implements ListDialogHelper.ItemSelectListener {

  @Override
  public void onSelected(int which) {
    switch (which) {
      case 0:
        String status = FormapUtils.positionLayer.statusText;
        DialogUtils.showMessage(AppConfig.mapActivity, status);
        break;
      case 1:
        Settings2.setValue(Settings2.SettingKey.Position, 0);
        AppConfig.refreshMap();
        break;
      case 2:
        FormapUtils.currentActivity = AppConfig.mapActivity;
        Resources r = FormapUtils.currentActivity.getResources();
        ListDialogHelper li = new ListDialogHelper(FormapUtils.currentActivity);
        int[] icons = FormapUtils.positionLayer.arrowIds;
        for (int i = 0; i < icons.length; i++) {
          StringBuilder label = new StringBuilder();
          label.append("Маркер ").append(i + 1);
          // The item id is the icon index i, while the label counts from 1, so icon 0 appears as
          // Маркер 1.
          li.addItem(r, label.toString(), icons[i], i);
        }
        li.listener = new PositionMarkerListener();
        li.createDialog("Выберите маркер:").show();
        break;
    }
  }
}
