/*
 * Acts on a two-entry menu choice: 0 opens the compass screen, and 1 turns the compass setting off
 * and refreshes the map. Any other index does nothing.
 */
package app.dialogs;

import android.content.Intent;

import com.fenrario.formap.activities.CompassActivityNew;

import app.util.AppConfig;
import app.util.Settings2;

 public final class MenuChoiceListener implements ListDialogHelper.ItemSelectListener {
     public MenuChoiceListener() {	}

        @Override
        public void onSelected(int option) {
            Intent intent;
            switch (option) {

                case 0:// Launch compass window
                    intent = new Intent(Intent.ACTION_VIEW);
                    // The compass screen is started from AppConfig.mapActivity, and NEW_TASK lets
                    // it start as a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(AppConfig.mapActivity, CompassActivityNew.class);
                    AppConfig.mapActivity.startActivity(intent);
                    break;
                case 1: // Turn compass off
                    Settings2.setValue(Settings2.SettingKey.Compass, 0);
                    AppConfig.refreshMap();
                    break;
            }
        }

}
