/*
 * Shows the attribute values of one map shape in a single tab. It reads the layer table name and
 * shape id from the intent extras and queries that table for the row whose [__fmpId__] equals the
 * id. If that row exists, it adds each field's caption and value as one table row. If the database
 * cannot be opened or no row matches, the table stays empty.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrario.formap.R;

import app.mapdata.MapDatabase;
import app.mapdata.AttributeCursor;
import app.mapdata.FieldLookup;
import app.mapdata.FieldValue;
import app.text.TextUtil;
import app.util.AppConfig;

public class AttributesActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.applyTheme(this, false, true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attributes);

		TabHost tabs = (TabHost) findViewById(R.id.tabs);
		tabs.setup();
		TabHost.TabSpec spec = tabs.newTabSpec("species");
		spec.setContent(R.id.scroll3);
		spec.setIndicator("Атрибуты", null);
		tabs.addTab(spec);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The tab height is scaled by density: 35 at a scaledDensity of 2.0 gives 70 pixels.
		int tabHeight = (int) (35 * metrics.scaledDensity);
		tabs.getTabWidget().getChildAt(0).getLayoutParams().height = tabHeight;
		tabs.setCurrentTab(0);

		Bundle bundle = getIntent().getExtras();
		String tableName = bundle.getString("layerName");
		int shapeId = bundle.getInt("shapeId");

		SQLiteDatabase db = MapDatabase.openDatabase();
		// the captions of the fields come from the map's Fields table
		FieldLookup.load();
		if (db == null)
			return;
		// The selection is built by string concatenation; shape id 42 gives "[__fmpId__] = 42",
		// and the brackets quote the column name for SQLite.
		Cursor cAttributes = db.query(tableName, null, TextUtil.concat("[__fmpId__] = ", Integer.toString(shapeId)), null, null, null, null);
		if (cAttributes != null) {
			try {
				// moveToFirst is false on an empty result, so nothing is added.
				if (cAttributes.moveToFirst()) {
					populateTable(new AttributeCursor(cAttributes));
				}
			} finally {
				// The cursor is closed even if filling the table throws.
				cAttributes.close();
			}
		}
	}

	/**
	 * Appends rows to content_general without clearing it first.
	 */
	public final void populateTable(AttributeCursor cAttributes) {
		TableLayout tblGen = (TableLayout) findViewById(R.id.content_general);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (FieldValue row : cAttributes) {
			// With a null parent, layout params on the row's root element are not applied at
			// inflation.
			TableRow tr = (TableRow) inflater.inflate(R.layout.table_row, null);
			((TextView) tr.findViewById(R.id.tbl_txt1)).setText(row.getDisplayName() + ":");
			((TextView) tr.findViewById(R.id.tbl_txt2)).setText(row.getDisplayValue());
			tblGen.addView(tr);
		}

	}
}
