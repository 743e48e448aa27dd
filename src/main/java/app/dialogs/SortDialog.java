/*
 * Shows a two-item sort choice and hands it to the points or tracks screen. The target is kept in
 * the static forPoints, set on each call before the dialog appears, so the listener reads whatever
 * the latest call stored.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.util.AppConfig;

public class SortDialog {

  public static boolean forPoints;

  public static void showSortDialog(Context context, boolean forPoints) {
    SortDialog.forPoints = forPoints;
    final CharSequence[] items = {"По алфавиту", "По дате"};
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("Выберите сортировку: ");
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        if (SortDialog.forPoints) {
          // Item 0 is alphabetical, so true means by name and false means by date.
          AppConfig.pointsActivity.setSortOrder(item == 0);
        } else {
          AppConfig.tracksActivity.setSortOrder(item == 0);
        }
      }
    });
    AlertDialog alert = builder.create();
    alert.show();

  }

}
