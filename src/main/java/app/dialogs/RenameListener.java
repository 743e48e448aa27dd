/*
 * Input callback that writes the entered text as the waypoint's name, then passes the waypoint,
 * its image path and the refresh flag to PointsOverlay.applyPointName with the stored activity.
 */
package app.dialogs;

import android.app.Activity;

import app.map.layer.PointsOverlay;
import app.map.style.Waypoint;

public class RenameListener implements InputDialog.InputCallback
{
    public Waypoint waypoint;
    public Activity activity;
    public boolean refresh = false;


    public RenameListener(Activity activity_, Waypoint waypoint_, boolean refresh_)
    {
        activity = activity_;
        waypoint = waypoint_;
        refresh = refresh_;
    }

    public void onInput(String val)
    {

        waypoint.name = val;
        PointsOverlay.applyPointName(activity, waypoint, waypoint.imagePath, refresh);
    }
}
