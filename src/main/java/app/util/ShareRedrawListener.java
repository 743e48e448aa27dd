/*
 * On yes, turns SMS location tracking on and redraws the stored map view if there is one; on no it
 * does nothing.
 */
package app.util;

import app.dialogs.ConfirmDialog;

import com.fenrario.formap.activities.SmsLocationShareActivity;

public final class ShareRedrawListener implements ConfirmDialog.ConfirmCallback {
        @Override
        public void onPositive() {
                SmsLocationShareActivity.trackingEnabled = true;
                if (AppConfig.mapView != null) {
                        AppConfig.mapView.invalidate();
                }
        }

        @Override
        public void onNegative() {
        }
}
