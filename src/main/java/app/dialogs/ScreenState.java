/*
 * Holds the tracker, list item and activity that the tracker menu acts on, plus the callback that
 * deletes the tracker after confirmation. All three fields must be set before deleteCallback runs.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.ListView;

import d.b.a.item.BaseItem;
import d.b.a.item.ItemAdapter;
import app.model.Tracker;
import app.util.AppConfig;
import app.util.Callback;

public class ScreenState
{
    public static Tracker currentTracker;
    public static BaseItem currentItem;
    public static Activity activity;

    public static ConfirmDialog.ConfirmCallback deleteCallback = new ConfirmDialog.ConfirmCallback()
    {
        public void onPositive() {
            try
            {
                // The later steps run only when delete reports success: the row leaves a
                // ListActivity's adapter, the tracker leaves the list from AppConfig.loadTrackers,
                // and a Callback activity is told through onDone.
                if(currentTracker.delete()) {
                    if (activity instanceof ListActivity) {
                        ListView lv = ((ListActivity) activity).getListView();
                        ItemAdapter adapter = (ItemAdapter) lv.getAdapter();
                        adapter.remove(currentItem);
                    }

                    AppConfig.loadTrackers().remove(currentTracker);

                    if (activity instanceof Callback)
                    {
                        ((Callback) activity).onDone();
                    }
                }
            } catch(Exception e) {
            }
        }

        public void onNegative() {}
    };
}
