/*
 * Row holder for PropertyListAdapter that tracks the field's current text watcher, and a helper
 * that switches the dialog to one key's value list.
 */
package app.dialogs;

import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;

public class PropertyViewHolder extends RecyclerView.ViewHolder {
     // Holds a reference to the active TextWatcher for managed updating or removal
     public TextWatcher watcher;

     /**
      * host must be a DamagedTreesDialog. Afterwards the add button adds values to this key, and
      * the save button runs showListListener to return to the key list.
      */
     public static void bindDialog(Tagged host, String key, View view) {
          DamagedTreesDialog dialog = (DamagedTreesDialog) host;
          dialog.setTitle("Значения");
          RemovableListAdapter adapter = new RemovableListAdapter(dialog.feature.attributes.get(key));
          dialog.itemList.setAdapter(adapter);
          dialog.addButton.setOnClickListener((View aview) -> {
               dialog.addValue(key, aview);
          });
          dialog.saveButton.setOnClickListener(dialog.showListListener);
     }
     public PropertyViewHolder(View listItem) {
          super(listItem);
          // Disable recycling logic
          this.setIsRecyclable(false);
     }
}
