/*
 * Shows one forest stand, picked by the "id" intent extra, on three tabs: general attributes,
 * species composition and grouped attributes. onCreate reads the "Units" row for that id twice,
 * once through the named attribute list and once into a FieldGroupList, and reads every "Elements"
 * row with that UnitId as one Tree. It then fills the layouts from that data, using FieldLookup to
 * turn codes and column names into display text. The static savedTab carries the selected tab from
 * onDestroy of one instance to onCreate of the next.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrario.formap.R;

import app.mapdata.AttributeCursor;
import app.mapdata.FieldGroupList;
import app.mapdata.FieldLookup;
import app.mapdata.FieldValue;
import app.mapdata.MapDatabase;
import app.stand.view.Stand;
import app.stand.view.StandView;
import app.stand.view.Tree;
import app.util.AppConfig;

import java.util.ArrayList;

/**
 * Данные таксационного выдела
 */
public class DbViewActivity extends Activity {
    /**
     * Static, so it outlives the activity; it starts at 0, the first tab, until some instance is
     * destroyed.
     */
    public static int savedTab;

    public void onCreate(Bundle savedState) {
        AppConfig.applyTheme(this, false, true);
        super.onCreate(savedState);
        setContentView(R.layout.activity_dbview);
        TabHost host = (TabHost) findViewById(R.id.tabs);
        host.setup();
        TabHost.TabSpec spec = host.newTabSpec("species");
        spec.setIndicator("Общие", null);
        spec.setContent(R.id.scroll3);
        host.addTab(spec);
        spec = host.newTabSpec("species");
        spec.setIndicator("Состав", null);
        spec.setContent(R.id.scroll1);
        host.addTab(spec);
        spec = host.newTabSpec("groups");
        spec.setIndicator("Макеты", null);
        spec.setContent(R.id.scroll2);
        host.addTab(spec);
        //Определить количество пикселей на экране
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Tab height is given in scaled pixels: with scaledDensity 2.0 it becomes 70 px, and the
        // same value is set on each of the three tab indicators.
        final int DP_SIZE = 35;
        int size = (int) (dm.scaledDensity * DP_SIZE);
        host.getTabWidget().getChildAt(0).getLayoutParams().height = size;
        host.getTabWidget().getChildAt(1).getLayoutParams().height = size;
        host.getTabWidget().getChildAt(2).getLayoutParams().height = size;
        // Only indexes of the three tabs added above are restored; any other stored value leaves
        // the default tab.
        if (savedTab >= 0 && savedTab <= 2) {
            host.setCurrentTab(savedTab);
        }
        // Any exception from loading the lookup tables is swallowed, so the screen is still built.
        try {
            getApplicationContext();
            FieldLookup.load();
        } catch (Exception e) {
        }
        final Bundle extras = getIntent().getExtras();
        // Bundle.getInt yields 0 when the extra is absent.
        int id = extras.getInt("id");
        ArrayList<Tree> trees = new ArrayList<Tree>();
        ArrayList<Stand.Attribute> attributes = new ArrayList<Stand.Attribute>();
        // Each attribute pairs a stand property with its column name in "Units"; its value is
        // filled from the row below.
        attributes.add(new Stand.Attribute(Stand.AttributeType.Block, "KV"));
        attributes.add(new Stand.Attribute(Stand.AttributeType.Bonitet, "BON"));
        attributes.add(new Stand.Attribute(Stand.AttributeType.ForestType, "MTIP"));
        attributes.add(new Stand.Attribute(Stand.AttributeType.Species, "VMR"));
        attributes.add(new Stand.Attribute(Stand.AttributeType.ProtectionClass, "MK"));
        attributes.add(new Stand.Attribute(Stand.AttributeType.ProptectedArea, "OZU"));
        attributes.add(new Stand.Attribute(Stand.AttributeType.UnitType, "ZK"));
        SQLiteDatabase database;
        database = MapDatabase.openDatabase();
        if (null != database) {
            Cursor cursor = null;
            // The selection is built by appending the integer id, so id 42 gives "Id = 42".
            cursor = database.query("Units", null, new StringBuilder().append("Id = ").append(Integer.toString(id)).toString(), null, null, null, null);
            try {
                if (cursor.moveToFirst()) {

                    for (Stand.Attribute attr : attributes) {
                        try {
                            // Only indexes above zero are used, so both a missing column (-1) and
                            // the first column leave the value unset; a failing lookup is ignored
                            // and only skips that attribute.
                            int columnIndex = cursor.getColumnIndex(attr.name);
                            if (columnIndex > 0) {
                                attr.value = FieldLookup.lookupText(attr.name, cursor.getInt(columnIndex));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        database = MapDatabase.openDatabase();
        if (null != database) {
            Cursor cursor = null;
            // Each matching element row becomes one Tree, and every name in tree.attributes is
            // read as a column of "Elements", so the loop expects all those columns to exist.
            cursor = database.query("Elements", null, new StringBuilder().append("UnitId = ").append(Integer.toString(id)).toString(), null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Tree tree = new Tree();
                        for (Tree.TreeAttribute attribute : tree.attributes) {
                            attribute.value = cursor.getInt(cursor.getColumnIndex(attribute.name));
                        }
                        trees.add(tree);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.content_species);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One species_item block is inflated per tree, in row order, and appended to the
        // composition tab.
        for (int i = 0; i < trees.size(); i++) {
            View species = inflater.inflate(R.layout.species_item, null);
            TableLayout table = (TableLayout) species.findViewById(R.id.tableSpecies);
            Tree tree = trees.get(i);
            // The loop starts at index 1, so the first attribute is never shown; attributes whose
            // value is 0 get no table row.
            for (int j = 1; j < tree.attributes.size(); j++) {
                Tree.TreeAttribute attribute = tree.attributes.get(j);
                if (attribute.value != 0) {
                    TableRow row = new TableRow(this);
                    TextView description = new TextView(this);
                    description.setPadding(10, 0, 10, 0);
                    description.setText(FieldLookup.translateName(attribute.name));
                    row.addView(description);
                    TextView value = new TextView(this);
                    value.setText(FieldLookup.lookupText(attribute.name, attribute.value));
                    row.addView(value);
                    table.addView(row);

                }
                // The "_10MR" attribute also picks the species picture; this check runs even when
                // its value is 0 and no row was added.
                if (tree.attributes.get(j).name.equalsIgnoreCase("_10MR")) {
                    ImageView image = (ImageView) species
                            .findViewById(R.id.imageSpecies);
                    image.setImageBitmap(StandView.loadSpeciesBitmap(
                            tree.attributes.get(j).value, this));
                }
            }
            layout.addView(species);
        }
        Cursor cursor = null;
        // Starts empty, so when the database cannot be opened or the row is missing both attribute
        // loops below draw nothing.
        ArrayList<AttributeCursor> groupList = new ArrayList<AttributeCursor>();
        SQLiteDatabase unitsDatabase = MapDatabase.openDatabase();
        if (unitsDatabase != null) {
            cursor = unitsDatabase.query("Units", null, new StringBuilder().append("Id = ").append(Integer.toString(id)).toString(), null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // The group list is built while the cursor still sits on the row, before
                        // the finally block closes it.
                        groupList = new FieldGroupList(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        TableLayout genContent = (TableLayout) findViewById(R.id.content_general);
        LayoutInflater genInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Обычные атрибуты
        for (int groupIndex = 0; groupIndex < groupList.size(); groupIndex++) {
            //Основная группа атрибутов
            AttributeCursor group = groupList.get(groupIndex);
            // Group 0 holds the plain attributes for the general tab; every other group goes to
            // the grouped tab instead.
            if (0 != group.groupNumber) {
                continue;
            }
            for (FieldValue value : group) {
                TableRow row = (TableRow) genInflater.inflate(R.layout.table_row, null);
                ((TextView) row.findViewById(R.id.tbl_txt1)).setText(value.getDisplayName() + ":");
                ((TextView) row.findViewById(R.id.tbl_txt2)).setText(value.getDisplayValue());
                genContent.addView(row);
            }
        }
        //Группированные атрибуты
        TableLayout content = (TableLayout) findViewById(R.id.content_groups);
        // One params object is shared by all headers; span 2 lets a header stretch over both the
        // name and value columns.
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.span = 2;
        params.gravity = Gravity.FILL_HORIZONTAL;
        for (int groupIndex = 0; groupIndex < groupList.size(); groupIndex++) {
            AttributeCursor group = groupList.get(groupIndex);
            if (0 == group.groupNumber) {
                continue;
            }
            TableRow header = new TableRow(this);
            TextView headerText = new TextView(this);
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            headerText.setLayoutParams(params);
            // The header is the group number, a dot and the group's name when FieldLookup knows
            // it, so group 3 named "X" shows "3.X" and an unknown group shows "3.".
            headerText.setText(group.groupNumber + "." + (FieldLookup.indexNames.containsKey(group.groupNumber) ? FieldLookup.indexNames.get(group.groupNumber) : ""));
            headerText.setPadding(15, 10, 0, 10);
            header.addView(headerText);
            content.addView(header);
            for (FieldValue value : group) {
                TableRow row = new TableRow(this);
                TextView description = new TextView(this);
                description.setPadding(2, 0, 2, 0);
                description.setText(value.getDisplayName() + ":");
                row.addView(description);
                TextView val = new TextView(this);
                val.setText(value.getDisplayValue());
                val.setPadding(5, 0, 2, 0);
                row.addView(val);
                content.addView(row);
            }
        }

    }

    public void onDestroy() {
        TabHost host = (TabHost) findViewById(R.id.tabs);
        // The current tab is stored so the next opened stand starts on the same tab.
        savedTab = host.getCurrentTab();
        super.onDestroy();
    }
}
