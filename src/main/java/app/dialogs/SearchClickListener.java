/*
 * Acts on a search dialog choice: 0 zooms the map to the overlay bounds and redraws it, 1 asks the
 * map activity to show dialog id 1, 2 starts SearchUnitActivity.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenrario.formap.activities.SearchUnitActivity;

import app.gps.MapHelper;
import app.util.AppConfig;

public final class SearchClickListener implements DialogInterface.OnClickListener {

  public final Context context;

  public SearchClickListener(Context context) {
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case 0:
        MapHelper.zoomToBucket(MapHelper.getOverlayBounds());
        AppConfig.refreshMap();
        return;
      case 1:
        AppConfig.mapActivity.showDialog(1);
        return;
      case 2:
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the start work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SearchUnitActivity.class);
    
        context.startActivity(intent);
        return;
    }
  }
}
