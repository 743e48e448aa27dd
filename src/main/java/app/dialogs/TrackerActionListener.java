/*
 * Handles a pick from the tracker menu for ScreenState.currentTracker, launching intents and map
 * actions from ScreenState.activity. Ids 0 to 4 dial, show the last track, toggle track
 * navigation, edit and delete; any other id does nothing.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.gps.MapHelper;
import app.gps.Track;
import app.model.Tracker;
import app.support.FormapUtils;
import app.util.AppConfig;

import com.fenrario.formap.activities.AddTrackerActivity;

public final class TrackerActionListener implements ListDialogHelper.ItemSelectListener {

    @Override
    public void onSelected(int id)
    {
        Tracker tracker = ScreenState.currentTracker;
        switch (id)
        {
            case 0:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; syncing is then flagged in AppConfig.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + tracker.phone));
                ScreenState.activity.startActivity(callIntent);
                AppConfig.syncing = true;
                break;
            case 1:
                Track track = tracker.getLastTrack();
                // Without a recorded track, nothing happens and the screen stays open.
                if(track != null) {
                    MapHelper.zoomToBucket(track.getBounds());
                    FormapUtils.lineLayer.visible = true;
                    track.visible = true;
                    // The tracks layer and the track are made visible before this screen closes
                    // and the map refreshes.
                    ScreenState.activity.finish();
                    AppConfig.refreshMap();
                }
                break;
            case 2:
                Track t = tracker.getLastTrack();
                if(t != null) {
                    // Toggle: if AppConfig.targetTrack already holds this track, tracking stops;
                    // otherwise tracking starts for it.
                    if(AppConfig.targetTrack == t)
                        FormapUtils.findMeasureOverlay().confirmDisableNavigation();
                    else
                        FormapUtils.findMeasureOverlay().startTrackNavigation(ScreenState.activity, t);
                }
                break;
            case 3:
                Intent i = new Intent(ScreenState.activity, AddTrackerActivity.class);
                Bundle b = new Bundle();
                // The editor gets the tracker's id under the "id" extra, and 9002 is the request
                // code that the activity's onActivityResult receives.
                b.putInt("id", tracker.id);
                i.putExtras(b);
                ScreenState.activity.startActivityForResult(i, 9002);
                break;
            case 4:
                String title = String.format("Удалить трекер: %s?", tracker.name);
                String msg = "Выбранный номер дозвона будет удален из базы данных";

                // Deletion happens only if the user confirms, through ScreenState.deleteCallback,
                // which relies on currentTracker, currentItem and activity already being set.
                ConfirmDialog.showConfirm(ScreenState.activity, title, msg, ScreenState.deleteCallback);
                break;
        }
    }

}
