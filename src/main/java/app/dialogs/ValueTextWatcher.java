/*
 * Copies the field's full text into the record under key after every edit, so the record holds
 * what is typed; a null record is ignored.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.tree.cache.TreeRecord;

public class ValueTextWatcher implements TextWatcher {

     public final TreeRecord record;
     public final String key;
     public final EditText editText;

     public ValueTextWatcher(PropertyViewHolder holder, TreeRecord record, String key, EditText editText) {
          this.record = record;
          this.key = key;
          this.editText = editText;
     }
     @Override
     public void afterTextChanged(Editable p1) {
          if (record != null) {
               // Each change overwrites the whole stored value, not only the edited part.
               record.attributes.put(key, String.valueOf(editText.getText()));
          }
     }
     @Override
     public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {

     }
     @Override
     public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {

     }
}
