/*
 * Stores the spinner's selected item as the record's value for key each time the selection
 * changes; with a null record it does nothing.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.tree.cache.TreeRecord;

public class SpinnerSelectionListener implements Spinner.OnItemSelectedListener {

     public final TreeRecord record;
     public final String key;
     public final Spinner spinner;

     public SpinnerSelectionListener(PropertyViewHolder holder, TreeRecord record, String key, Spinner spinner) {
          this.record = record;
          this.key = key;
          this.spinner = spinner;
     }
     @Override
     public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
          if (record != null) {
               // The item's string is stored, matching the strings in the catalog's value list.
               record.attributes.put(key, spinner.getSelectedItem().toString());
          }
     }
     @Override
     public void onNothingSelected(AdapterView<?> p1) {

     }
}
