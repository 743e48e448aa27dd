/*
 * Confirmation callback: on yes it turns SMS location tracking on and asks the registered map
 * activity, if one is set, to refresh its controls; on no it does nothing.
 */
package app.util;

import app.dialogs.ConfirmDialog;

import com.fenrario.formap.activities.MapViewActivity;
import com.fenrario.formap.activities.SmsLocationShareActivity;

public final class MapRedrawListener implements ConfirmDialog.ConfirmCallback {
        @Override
        public void onPositive() {
                SmsLocationShareActivity.trackingEnabled = true;
                MapViewActivity mapActivity = AppConfig.mapActivity;
                if (mapActivity != null) {
                	mapActivity.refreshControls();
                }
        }

        @Override
        public void onNegative() {
        }
}
