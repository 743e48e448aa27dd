/*
 * Edits the attribute structure of a tree catalog: which keys trees carry and which values each
 * key allows. A RecyclerView lists the keys through PropertyListAdapter. Tapping a key's value
 * field makes PropertyViewHolder.bindDialog swap in that key's value list and re-point both
 * buttons, and showListListener swaps back. New keys and values change the catalog's attribute map
 * in place. The save button writes the recorder, closes the dialog and offers to store the
 * structure as the default template.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.fenrario.formap.R;

import app.tree.cache.TreeCatalog;
import app.tree.cache.TreeRecord;
import app.tree.cache.TreeRecorder;
import app.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class DamagedTreesDialog extends Dialog implements Tagged {
    public RecyclerView itemList;
    public final TreeRecorder database;
    public final TreeCatalog feature;

    public final PropertyListAdapter adapter;
    public final Button addButton, saveButton;

    public DamagedTreesDialog(Context ctx, TreeCatalog catalog, boolean show, TreeRecord recordEdit) {
        super(ctx);
        setTitle("Структура базы данных");
        setContentView(R.layout.dialog_damaged_trees);
        // Square window whose side is the screen width in portrait and the screen height
        // otherwise.
        int width = ctx.getResources().getDisplayMetrics().widthPixels;
        int height = ctx.getResources().getDisplayMetrics().heightPixels;
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().
                    setLayout(width, width);
        } else {
            getWindow().setLayout(height, height);
        }

        this.database = TreeRecorder.getInstance(ctx);
        this.feature = catalog;

        itemList = (RecyclerView) findViewById(R.id.items);
        itemList.setLayoutManager(new LinearLayoutManager(ctx));

        adapter = new PropertyListAdapter(catalog, show, recordEdit, this);

        itemList.setAdapter(adapter);

        // The view with id cancel acts as the add button and the one with id add as the save
        // button; bindDialog and showListListener later swap their click listeners.
        addButton = (Button) findViewById(R.id.cancel);
        addButton.setText("Добавить");
        addButton.setOnClickListener(addKeyListener);

        saveButton = (Button) findViewById(R.id.add);
        saveButton.setText("Сохранить");
        saveButton.setOnClickListener(saveListener);


    }



    public View.OnClickListener saveListener = new View.OnClickListener() {
      public void onClick(View view) {
          try {
              // If this save throws, nothing below runs: the dialog stays open and no prompt
              // appears.
              DamagedTreesDialog.this.database.save();
              database.start(database.catalog);
              dismiss();
              // The callback is stored in ConfirmDialog's static field before the alert is shown,
              // and both alert buttons use ConfirmDialog's shared click listener; the positive
              // branch saves the catalog.
              ConfirmDialog.callback = new ConfirmDialog.ConfirmCallback() {
                  @Override
                  public void onPositive() {
                      try {
                          database.catalog.save();
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }
                  @Override
                  public void onNegative() {
                  }
              };
              AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
              builder.setTitle("Formap");
              builder.setMessage("Структура сформированной  базы данных будет сохранена.\nСохранить как шаблон по умолчанию?");
              builder.setPositiveButton("Да", ConfirmDialog.clickListener);
              builder.setNegativeButton("Нет", ConfirmDialog.clickListener);
              builder.show();
              AppConfig.mapActivity.refreshControls();

          } catch (IOException e) {
              e.printStackTrace();
          }
      }
  };
    /**
     * Returns from one key's value list to the key list, restoring the title, adapter and both
     * button listeners; the recorder is saved here because addValue does not save.
     */
    public View.OnClickListener showListListener = new View.OnClickListener() {
        public void onClick(View view) {
            DamagedTreesDialog.this.setTitle("Структура");
            try {
                DamagedTreesDialog.this.database.save();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            itemList.setAdapter(adapter);
            addButton.setOnClickListener(addKeyListener);
            saveButton.setOnClickListener(saveListener);
        }
    };
    public void addValue(String key, View view) {
        // Appends the typed value to the key's list and re-sorts it; the adapter refreshed is the
        // value-list adapter bindDialog installed over this same list.
        InputDialog.show(getContext(), "", "Введите значение", value -> {
            feature.attributes.get(key).add(value);
            Collections.sort(feature.attributes.get(key), new NumericNameComparator(this));
            itemList.getAdapter().notifyDataSetChanged();
        });
    }

    public View.OnClickListener addKeyListener = new View.OnClickListener() {
        public void onClick(View view) {
            InputDialog.show(getContext(), "", "Введите поле", value -> {
                try {
                    // A new key starts with an empty value list. It is appended to keys so the new
                    // row matches it; an existing key keeps its row and its values.
                    if (!adapter.feature.attributes.containsKey(value)) {
                        adapter.feature.attributes.put(value, new ArrayList());
                        adapter.keys.add(value);
                    }
                    adapter.notifyDataSetChanged();
                    // Unlike addValue, this saves the recorder right after each new key.
                    DamagedTreesDialog.this.database.save();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            });
        }
    };

}
