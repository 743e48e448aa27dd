/*
 * Lists the saved themes from the Themes table and, when one is tapped, applies its colours to the
 * polygon map layer. The tap stores the theme id and name in AppConfig.theme, then runs
 * reloadThemeColors inside a ProgressTask. reloadThemeColors loads the theme's items and queries
 * Units with each item's condition to build a map from unit id to fill colour. It stores that map
 * in AppConfig.theme and pushes it into every filled bucket of the polygon overlay. When the task
 * finishes, fill drawing is switched on, the map is refreshed and the activity closes. The revert
 * button clears AppConfig.theme instead.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.SettingKey;
import app.map.layer.OverlayLayer;
import app.map.style.Bucket;
import app.map.style.ThemeStore;
import app.map.style.ThemeStore.ThemeItem;
import app.mapdata.MapDatabase;
import app.dialogs.ProgressTask;
import app.dialogs.ProgressTask.TaskCallback;
import d.b.a.item.BaseItem;

import com.fenrario.formap.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemesActivity extends ListActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so the style is in place before any
        // view is built.
        AppConfig.applyTheme(this, true, true);
        super.onCreate(savedInstanceState);
        setTitle("Тематические карты");
        setContentView(R.layout.activity_theme);
        ArrayList<BaseItem> items = new ArrayList<BaseItem>();
        SQLiteDatabase db = MapDatabase.openDatabase();
        if (db != null) {
            // All columns are requested, and the loop reads them by position: column 0 must be the
            // integer id and column 1 the name.
            Cursor cursor = db.query("Themes", null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            int themeId = cursor.getInt(0);
                            String themeName = cursor.getString(1);
                            // A one-character name is left as it is; only longer names get the
                            // upper-cased first letter.
                            if (themeName.length() > 1) {
                                // capitalize the first letter of the theme name
                                themeName = themeName.substring(0, 1).toUpperCase() + themeName.substring(1);
                            }
                            // The theme id is boxed into the item's value, and onItemClick later
                            // casts it back to Integer.
                            items.add(new BaseItem(themeName, themeId, -1));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // When the database can't be opened or the table has no rows, a single placeholder row
        // with value -1 is shown, so a tap on it stores -1 as themeId.
        if (items.size() == 0) {
            items.add(new BaseItem("<нет сохранненых карт>", -1, -1));
        }
        ThemeAdapter adapter = new ThemeAdapter(this, items);
        ListView listView = getListView();
        listView.setAdapter(adapter);

        // One listener is created here, so the single ThemeInstallTask it builds is reused for
        // every tap.
        listView.setOnItemClickListener(new ThemeClickListener(this));
        findViewById(R.id.btn_revert).setOnClickListener(this);
    }

    /**
     * Handles a tap on a theme row: it records the chosen theme globally and starts the install
     * task with a progress dialog.
     */
    public class ThemeClickListener implements AdapterView.OnItemClickListener {
        public ThemesActivity activity;
        public ThemeInstallTask installTask;

        public ThemeClickListener(ThemesActivity activity) {
            super();
            this.activity = activity;
            installTask = new ThemeInstallTask(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ThemeAdapter adapter = (ThemeAdapter) adapterView.getAdapter();
            if (adapter != null) {
                BaseItem item = adapter.getItem(position);
                // The theme id and name go into AppConfig.theme before the task starts, because
                // reloadThemeColors reads the id from there.
                AppConfig.theme.themeId = (Integer) item.value;
                AppConfig.theme.themeName = item.title;
                // The dialog has an empty title and the message "Installing map...". The task's
                // doWork does the colour loading.
                ProgressTask progress = new ProgressTask(this.activity, installTask, "", "Установка карты...");
                progress.execute(new Void[0]);
            }
        }

        /**
         * Glue between ProgressTask and this activity. doWork rebuilds the colours, and onFinished
         * applies them to the map and closes the screen.
         */
        public final class ThemeInstallTask extends TaskCallback {

            public ThemeInstallTask(Activity activity) {
                super(activity);
            }

            @Override
            public void doWork() {
                reloadThemeColors();
            }

            @Override
            public void onFinished() {
                // Setting DrawFill to 1 makes sure the fills that now carry theme colours are
                // drawn before the map refresh. Any error in these steps is caught and dropped.
                try {
                    Settings2.setValue(SettingKey.DrawFill, 1);
                    AppConfig.refreshMap();
                    activity.finish();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    public class ThemeAdapter extends ArrayAdapter<BaseItem> {
        public Context context;

        public ThemeAdapter(Context context, ArrayList<BaseItem> items) {
            super(context, android.R.id.text1, items);
            this.context = context;
        }

        /**
         * Reuses a recycled row when one is given and inflates the stock single-line layout
         * otherwise. Each bind then resets text, size and background.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView caption = (TextView) view.findViewById(android.R.id.text1);
            caption.setText(getItem(position).title);
            caption.setTextSize(20f);
            caption.setBackgroundColor(Color.TRANSPARENT);
            return view;
        }
    }

    /**
     * Reloads the unit colors of the selected theme and applies them to the map layer.
     */
    public final void reloadThemeColors() {
        // themeId was set by onItemClick just before the task started.
        ThemeStore themeStore = AppConfig.theme;
        int themeId = themeStore.themeId;
        HashMap<Integer, Integer> colors = new HashMap<Integer, Integer>();
        List<ThemeItem> items = FormapUtils.loadThemeItems(themeId);
        // The item list is stored on the theme before any colour is computed, so it is set even if
        // the database can't be opened.
        AppConfig.theme.items = items;
        SQLiteDatabase db = MapDatabase.openDatabase();
        // With no database, colors stays empty but is still assigned and pushed to the layer
        // below.
        if (db != null) {
            for (ThemeItem step : items) {
                // Items with count == 0 add no colors.
                if (step.count == 0) {
                    continue;
                }
                String msg = ThemeStore.stripBrackets(step.caption);
                // Each item's caption, with its brackets removed, is posted to the progress dialog
                // on the UI thread.
                runOnUiThread(new ProgressTask.MessageUpdater(msg));
                // step.sql is passed as the WHERE clause for Units, so it must be a valid SQLite
                // condition. Only the Id of each matching unit is read.
                Cursor cursor = db.query("Units", new String[]{"Id"},
                        step.sql, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                int unitId = cursor.getInt(0);
                                // The first item wins. If unit 7 matches item A (colour 3) and then
                                // item B (colour 5), it keeps 3.
                                if (!colors.containsKey(Integer.valueOf(unitId))) {
                                    colors.put(Integer.valueOf(unitId), Integer.valueOf(step.fillColor));
                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }


        // The map is published only after all items are processed, replacing any earlier one.
        themeStore.colors = colors;
        OverlayLayer layer = FormapUtils.findPolygonOverlay();
        if (layer != null) {
            // Only filled buckets get the unit colours; layer.fillColor is passed alongside them.
            for (Bucket bucket : layer.buckets) {
                if (bucket.filled) {
                    bucket.setFeatureLevels(AppConfig.theme.colors, layer.fillColor);
                }
            }
            layer.clickable = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_revert: {
                ListView list = getListView();
                list.invalidateViews();
                // Clearing AppConfig.theme drops the chosen theme's state. invalidateViews above
                // only redraws this list.
                AppConfig.theme.clear();
                Toast.makeText(this, "Исходные цвета слоев восстановлены", Toast.LENGTH_SHORT).show();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
                break;
            }
        }
    }

}
