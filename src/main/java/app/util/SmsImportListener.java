/*
 * Completes an SMS location import once the user confirms. The points of each parsed group go into
 * a track of the tracker for that group's name, the count is shown, and the source messages are
 * deleted. Both answers clear the shared activity in LocationParser.
 */
package app.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import app.dialogs.ConfirmDialog;
import app.map.style.TrackPoint;
import app.model.PointGroup;
import app.model.Tracker;
import app.support.FormapUtils;

public final class SmsImportListener implements ConfirmDialog.ConfirmCallback {
        @Override
        public void onPositive() {
                int pointCount = 0;
                for (PointGroup group: LocationParser.pendingPoints) {
                        // The sender's tracker is found by its phone, or created.
                        Tracker tracker = AppConfig.loadTrackers().getOrCreate(group.name);
                        for (TrackPoint mapPoint: group.points) {
                                if (mapPoint != null) {
                                		// Points are put into tracks by tracker id, point time and
                                		// tracker name; null points are skipped and not counted.
                                		FormapUtils.lineLayer.tracks.getOrCreateTrack(tracker.id, mapPoint.time, tracker.name).addPoint(mapPoint);
	                                    pointCount++;
                                }
                        }
                }
                Toast.makeText(LocationParser.activity, "Добавлено точек: " + pointCount, Toast.LENGTH_LONG).show();
                Activity activity = LocationParser.activity;
                
                try {
                        for (Integer messageId: LocationParser.pendingSmsIds) {
                                // Each message is deleted through the SMS content provider by its
                                // id; the first failure stops the remaining deletions and shows
                                // one error toast.
                                activity.getContentResolver().delete(Uri.parse("content://sms/" + messageId), null, null);
                        }
                } catch (Exception ex) {
                    Toast.makeText(activity, "Ошибка при удалении SMS.", Toast.LENGTH_LONG).show();
                }
                try {
                        Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                LocationParser.activity = null;
        
        }

        @Override
        public void onNegative() {
                LocationParser.activity = null;
        }
}
