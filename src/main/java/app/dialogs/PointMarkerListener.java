/*
 * Applies a marker picked in the list that PointMenuDialog opens to FormapUtils.currentPoint,
 * which that menu sets first. The id received is the icon's resource id, because each item's code
 * equals its icon.
 */
package app.dialogs;

import android.app.Activity;

import app.support.FormapUtils;
import app.util.AppConfig;

import com.fenrario.formap.activities.PointsActivity;

public final class PointMarkerListener implements ListDialogHelper.ItemSelectListener {

    @Override
    public void onSelected(int id)
    {
        // The picked id is stored as the waypoint's style. Picking the same id again saves and
        // redraws nothing.
        if(id != FormapUtils.currentPoint.style) 
        {
			FormapUtils.currentPoint.style = id;
			FormapUtils.currentPoint.save();

            Activity activity = FormapUtils.currentActivity;
			// Only a PointsActivity updates its controls; the map refreshes in every case.
			if (activity instanceof PointsActivity)
				((PointsActivity) activity).updateControls();

			AppConfig.refreshMap();
		}
    }

}
