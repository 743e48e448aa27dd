/*
 * Builds the action list for one waypoint and carries out the chosen action. createMenu keeps the
 * activity and waypoint in static fields, adds only the items that suit the point's current state
 * and returns the dialog without showing it. The anonymous listener reads those statics when an
 * item is picked, so every open menu acts on the point that the latest createMenu stored. The
 * marker item opens a second list, whose pick PointMarkerListener applies through
 * FormapUtils.currentPoint and currentActivity.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.GalleryActivity;

import app.activity.CompatActivity;
import d.b.a.item.BaseItem;
import app.map.style.Waypoint;
import app.model.PointIcon;
import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.PointDeleter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the action menu for one waypoint. The point and activity are held in statics, where the
 * listener reads them.
 */
public class PointMenuDialog {

  /**
   * Set by each createMenu call and read by its listener when an item is picked.
   */
  public static Activity currentActivity;
  public static Waypoint currentFeature;

  public PointMenuDialog() {
  }

  /**
   * The last argument of addItem is the code that onSelected switches on, so the menu order
   * differs from the case numbers.
   */
  public static Dialog createMenu(Activity activity, Waypoint item, BaseItem parrent, int number) {
    // Every case reads these fields instead of the arguments, so they must be set before the
    // listener can fire.
    currentFeature = item;
    currentActivity = activity;
    Resources res = currentActivity.getResources();
    ListDialogHelper.ItemSelectListener listener = new ListDialogHelper.ItemSelectListener() {
      @Override
      public void onSelected(int which) {
        switch (which) {
          case 0:
            currentFeature.showOnMap(currentActivity);
            break;
          case 1:// delete
            PointDeleter.confirmDelete(currentFeature, currentActivity);
            break;
          case 2: {
            // PointMarkerListener reads these two FormapUtils fields, so they are set before its
            // list is shown.
            FormapUtils.currentActivity = currentActivity;
            FormapUtils.currentPoint = currentFeature;
            Resources markerRes = FormapUtils.currentActivity.getResources();
            ListDialogHelper markerList = new ListDialogHelper(FormapUtils.currentActivity);
            // Markers are labelled from 1. Each icon id serves both as the picture and as the
            // selection code.
            ArrayList icons = AppConfig.getPointIcons();
            // The raw ArrayList is copied into an array of resource ids in list order, casting
            // each element to PointIcon.
            Integer[] iconIds = new Integer[icons.size()];
            Iterator iterator = icons.iterator();
            int index = 0;
            while (iterator.hasNext()) {
              iconIds[index] = ((PointIcon) iterator.next()).resId;
              index++;
            }
            for (int i = 0; i < iconIds.length; i++) {
              // For three icons the items read Маркер 1, Маркер 2 and Маркер 3.
              StringBuilder label = new StringBuilder("Маркер ");
              markerList.addItem(markerRes, label.append(i + 1).toString(), iconIds[i].intValue(),
                  iconIds[i].intValue());
            }
            markerList.listener = new PointMarkerListener();
            markerList.createDialog("Выберите маркер:").show();
            break;
          }
          case 3:// rename
            // The current name prefills the input. RenameListener receives the activity and the
            // point that the new name applies to.
            InputDialog.show(currentActivity, currentFeature.name, "Введите новое имя",
                new RenameListener(currentActivity, currentFeature, false));
            break;
          case 4:
            // One item toggles: it stops navigation when this point is already the target, and
            // otherwise starts it.
            if (AppConfig.targetWaypoint == currentFeature) {
              FormapUtils.findMeasureOverlay().confirmDisableNavigation();
            } else {
              FormapUtils.findMeasureOverlay().startWaypointNavigation(currentActivity, currentFeature);
            }
            break;
          case 5:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle b = new Bundle();
            // The gallery receives the point by its id.
            b.putInt("id", currentFeature.id);

            // Setting the class makes the intent explicit, so GalleryActivity opens whatever the
            // view action alone would resolve to.
            intent.setClass(currentActivity, GalleryActivity.class);
            intent.putExtras(b);

            currentActivity.startActivity(intent);
            break;
          case 6:
            // Hiding only clears the flag and redraws; the point stays stored.
            currentFeature.visible = false;
            AppConfig.refreshMap();
            break;
        }
      }
    };
    // Items appear in the order they are added below.
    ListDialogHelper li = new ListDialogHelper(currentActivity);
    // Show on map is offered only when a parent item was given and the point is visible now.
    if (parrent != null && currentFeature.isVisibleNow()) {
      li.addItem(res, "Показать на карте", R.drawable.ic_menu_search, 0);
    }
    // A point with an image gets the photo item. Only points without one get the marker change
    // below.
    if (currentFeature.hasImage()) {
      li.addItem(res, "Показать фото", android.R.drawable.ic_menu_gallery, 5);
    }
    // The label and icon use the same test as case 4, so the item reads as turning navigation off
    // exactly when picking it does so.
    li.addItem(res, currentFeature == AppConfig.targetWaypoint ? "Выключить навигацию" : "Навигация на точку",
        currentFeature == AppConfig.targetWaypoint ? R.drawable.ic_menu_block : R.drawable.ic_menu_goto, 4);
    if (currentFeature.hasImage() == false) {
      li.addItem(res, "Изменить маркер", R.drawable.ic_menu_star, 2);
    }
    li.addItem(res, "Переименовать", android.R.drawable.ic_menu_edit, 3);
    // Hide needs a CompatActivity and a point that is currently visible.
    if (currentFeature.visible && currentActivity instanceof CompatActivity) {
      li.addItem(res, "Скрыть", R.drawable.ic_menu_stop, 6);
    }
    // Rename and delete are always offered. Delete is added last and goes through PointDeleter's
    // confirmation.
    li.addItem(res, "Удалить", android.R.drawable.ic_delete, 1);

    li.listener = listener;
    // The \r\n puts the point name and the prompt on separate lines.
    return li.createDialog(String
        .format("Выбрана точка: %s\r\nВыберите действие:", currentFeature.name));
  }
}
