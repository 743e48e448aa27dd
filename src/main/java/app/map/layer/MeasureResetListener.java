/*
 * A confirm callback for ending measuring: a positive answer turns off measuring on its overlay,
 * drops the start point and redraws the map, and a negative answer does nothing.
 */
package app.map.layer;

import app.dialogs.ConfirmDialog.ConfirmCallback;
import app.util.AppConfig;

public class MeasureResetListener implements ConfirmCallback {
	public final MeasureOverlay owner;
	
	@Override
	public void onPositive() {
		owner.measuring = false;
		owner.startWaypoint = null;
		AppConfig.refreshMap();
	}

	public MeasureResetListener(MeasureOverlay m) {
		owner = m;
	}

	@Override
	public void onNegative() {
	}
}
