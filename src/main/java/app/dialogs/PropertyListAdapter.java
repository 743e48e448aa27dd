/*
 * Binds one row per catalog key, either to edit the catalog's structure or to enter one tree
 * record's values. In editable mode a row shows the key, a delete button and a non-focusable field
 * that opens the key's value list through PropertyViewHolder.bindDialog. Otherwise a key with
 * allowed values gets a spinner and any other key a free text field, and both write into record
 * through their listeners. The tree-number row fills an empty value with the last record's number
 * plus one.
 */
package app.dialogs;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrario.formap.R;

import app.tree.cache.TreeCatalog;
import app.tree.cache.TreeRecord;
import app.tree.cache.TreeRecorder;
import app.util.AppConfig;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PropertyListAdapter extends RecyclerView.Adapter {

    public TreeCatalog feature;
    /**
     * True for structure editing, false for entering values into record.
     */
    public boolean editable;
    /**
     * Record that receives the values; when null, nothing is stored or prefilled.
     */
    public TreeRecord record;
    /**
     * Row order: a copy of the catalog's key set taken at construction. position indexes this
     * list, and its key indexes feature.attributes.
     */
    public List<String> keys;
    public Tagged host;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String key = keys.get(position);
        TreeCatalog catalog = AppConfig.treeRecorder.catalog;
        String suggestedValue = "";
        // suggestedValue stays empty; lastSuggestion becomes the incremented tree number, or null
        // when the last number cannot be incremented.
        String lastSuggestion = suggestedValue;
        // Suggest the next tree number from the last record of the current catalog
        if (catalog != null && key.equals("№ Дерева")) {
            TreeRecorder treeRecorder = AppConfig.treeRecorder;
            // Suggestions come from the recorder's current catalog and its last record, not from
            // feature.
            ArrayList<TreeRecord> recordsForCatalog = treeRecorder.records.get(treeRecorder.catalog);
            if (recordsForCatalog != null && recordsForCatalog.size() > 0) {
                TreeRecord lastRecord = recordsForCatalog.get(recordsForCatalog.size() - 1);

                if (lastRecord.attributes.containsKey(key)) {
                    lastSuggestion = lastRecord.attributes.get(key);
                    if (lastSuggestion != null && lastSuggestion != "") {
                        String suggestionReference = lastSuggestion;
                        String newValue = "";
                        int intFlag = -1;
                        int intEndMarker = -1;
                        boolean secondNumber = false;
                        // Copies characters until a second digit run starts, while intFlag and
                        // intEndMarker bound the first run; T-41a gives the run 41 at 2..4 and no
                        // second run.
                        for (int i = 0; i < suggestionReference.length(); i++) {
                            if (suggestionReference.charAt(i) >= '0' && suggestionReference.charAt(i) <= '9') {
                                if (intFlag < 0) {
                                    intFlag = i;
                                } else if (intEndMarker > 0) {
                                    secondNumber = true;
                                    break;
                                }
                            } else if (intFlag >= 0 && intEndMarker < 0) {
                                intEndMarker = i;
                            }
                            newValue = newValue + suggestionReference.charAt(i);
                        }
                        if (!secondNumber && intFlag >= 0) {
                            String intPart = suggestionReference.substring(intFlag, intEndMarker >= 0 ? intEndMarker : suggestionReference.length());
                            // BigInteger adds one to a run of any length without overflow, so
                            // T-41a becomes T-42a; 12/3 has two runs and gives null.
                            lastSuggestion = newValue.replace(intPart, new BigInteger(intPart).add(BigInteger.ONE).toString());
                        } else {
                            // No single number to increment
                            lastSuggestion = null;
                        }
                    }
                }
            }
        }
        PropertyViewHolder propertyViewHolder = (PropertyViewHolder) holder;
        List<String> values = this.feature.attributes.get(this.keys.get(position));
        // position is fixed at bind time; notifyDataSetChanged rebinds every row, so after a
        // delete the other rows' listeners get their new positions.
        View.OnClickListener deleteButtonListener = (View v) -> {
            this.feature.attributes.remove(this.keys.get(position));
            this.keys.remove(position);
            notifyDataSetChanged();
        };
        ((TextView) propertyViewHolder.itemView.findViewById(R.id.property)).setText(key);
        Spinner spinner = (Spinner) propertyViewHolder.itemView.findViewById(R.id.values);
        EditText editText = (EditText) propertyViewHolder.itemView.findViewById(R.id.value);
        ImageButton deleteButton = (ImageButton) propertyViewHolder.itemView.findViewById(R.id.extra_action);
        // hasOnClickListeners needs API level 15, so below that the field gets no click handler.
        if (Build.VERSION.SDK_INT >= 15) {
            if (editText.hasOnClickListeners()) {
                editText.setOnClickListener(null);
            }
            if (editable) {
                editText.setOnClickListener((View v) -> {
                    PropertyViewHolder.bindDialog(host, key, v);
                });
            }
        }
        // A spinner is used only when the key has values and the adapter is not editing structure.
        if (values.size() > 0 && !editable) {
            ArrayAdapter arrayAdapter = new ArrayAdapter(propertyViewHolder.itemView.getContext(), android.R.layout.simple_spinner_item, values);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);
            spinner.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            if (record != null) {
                if (record.attributes.containsKey(key)) {
                    spinner.setSelection(values.indexOf(record.attributes.get(key)));
                } else {
                    // A missing value takes the first entry, the one the spinner shows by default,
                    // so the record matches the screen.
                    record.attributes.put(key, values.get(0));
                }
            }
        } else {
            spinner.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            if (record != null) {
                if (!record.attributes.containsKey(key)) {
                    // The coordinates key gets the record's latitude and longitude joined by ';'.
                    // Other keys start empty, so the suggestion check below can fill them.
                    record.attributes.put(key, key.equals("Координаты") ? record.latitude + ";" + record.longitude : suggestedValue);
                }
                // When a new tree-number suggestion was computed, it fills an empty stored value,
                // so an existing tree keeps its number.
                if ("".equals(record.attributes.get(key)) && lastSuggestion != null && !lastSuggestion.equals(suggestedValue)) {
                    record.attributes.put(key, lastSuggestion);
                }
                editText.setText(record.attributes.get(key));
            }
        }
        if (editable) {
            // In this mode the field serves as a button to the value list, so it shows a fixed
            // label and cannot take focus.
            editText.setText("Значения");
            editText.setFocusable(false);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(deleteButtonListener);
        } else {
            deleteButton.setVisibility(View.GONE);
            editText.setFocusable(true);
        }
        // The old watcher is removed so the field never has two watchers writing into the record;
        // the spinner needs no removal because setting a listener replaces the previous one.
        if (propertyViewHolder.watcher != null) {
            editText.removeTextChangedListener(propertyViewHolder.watcher);
        }
        propertyViewHolder.watcher = new ValueTextWatcher(propertyViewHolder, record, key, editText);
        editText.addTextChangedListener(propertyViewHolder.watcher);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(propertyViewHolder, record, key, spinner));
    }

    public PropertyListAdapter(TreeCatalog tagsContainer, boolean editable, TreeRecord record, Tagged host) {
        this.feature = tagsContainer;
        this.editable = editable;
        this.record = record;
        // Keys are copied in the map's iteration order. The map itself is shared with the catalog,
        // so deleting a key here changes the catalog.
        this.keys = new ArrayList<String>(tagsContainer.attributes.keySet());
        this.host = host;
    }


    @Override
    public int getItemCount() {
        return keys.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View vc = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_point_props, parent, false);
        return new PropertyViewHolder(vc);
    }
}
