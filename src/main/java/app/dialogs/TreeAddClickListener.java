/*
 * Click handler that puts a tree record into the recorder's list for its catalog, saves the
 * recorder and closes the dialog.
 */
package app.dialogs;

import android.view.View;

import app.tree.cache.TreeCatalog;
import app.tree.cache.TreeRecord;

import java.io.IOException;
import java.util.ArrayList;

public class TreeAddClickListener implements View.OnClickListener {
    public final DamagedTreesDialog dialog;
    public final TreeCatalog feature;
    public final TreeRecord record;


    /**
     * Adds the record to its catalog's list, saves the database and closes the dialog
     */
    @Override
    public void onClick(View view) {
        try {
            ArrayList<TreeRecord> recordList = dialog.database.records.get(feature);
            // A record already in the list is not added again when it is saved a second time.
            if (!recordList.contains(record)) {
                recordList.add(record);
            }
            // If saving throws, the record stays in the list in memory and the dialog stays open.
            dialog.database.save();
            dialog.dismiss();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public TreeAddClickListener(DamagedTreesDialog damagedTreesDialog, TreeCatalog feature, TreeRecord record) {
        dialog = damagedTreesDialog;
        this.feature = feature;
        this.record = record;
    }
}
