/*
 * Lets the user pick a Gir value from a spinner and type a block number (Kv), then looks up that
 * block's bounding box in the Blocks table and moves the shared map onto it. onCreate fills the
 * spinner with the distinct Gir values from the database, labelled through FieldLookup. Selecting
 * an item queries the Kv values for that Gir and shows them as a range in the label. The search
 * button parses the number, reads xMin/xMax/yMin/yMax, zooms to fit that span and centers on its
 * midpoint through AppConfig.mapView, then finishes the activity.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.formap.R;

import app.gps.MapHelper;
import app.mapdata.FieldLookup;
import app.mapdata.MapDatabase;
import app.util.AppConfig;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

import org.osmdroid.views.MapView;

public class SearchUnitActivity extends Activity implements View.OnClickListener {

	public EditText blockInput;
	public TextView blockLabel;
	public ArrayList<GirOption> girOptions = new ArrayList<SearchUnitActivity.GirOption>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.applyTheme(this, true, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		girOptions = new ArrayList<SearchUnitActivity.GirOption>();
		Spinner spinner = (Spinner)findViewById(R.id.spinner1);
		Button buttonOK = (Button)findViewById(R.id.button_search);
		blockLabel = (TextView)findViewById(R.id.textBlock);
		blockInput = (EditText)findViewById(R.id.editBlock);
		buttonOK.setOnClickListener(this);
		
		setTitle("Поиск квартала");
		
		try {
			// FieldLookup.load runs before any lookupText call. Any exception from loading, the
			// query or a lookup is swallowed, so only the options added before it remain.
			FieldLookup.load();
			
			ArrayList<Integer> list = MapDatabase.getDistinctValues("Blocks", "Gir", "");
			for(Integer gir : list)
				girOptions.add(new GirOption(gir, FieldLookup.lookupText("Gir", gir)));
		}
		catch(Exception e) {}

		// Keeps the spinner from being empty; searching with this fallback queries [Gir] = -1.
		if(girOptions.size() == 0)
			girOptions.add(new GirOption(-1, "Не определено"));
		
		// The adapter displays each option through GirOption.toString, that is its label.
		ArrayAdapter<GirOption> spinnerArrayAdapter = new ArrayAdapter<GirOption>(this, android.R.layout.simple_spinner_item, girOptions);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter); 
		spinner.setOnItemSelectedListener(itemSelectedListener);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_search) {
			Spinner spinner = (Spinner)findViewById(R.id.spinner1);
			GirOption girOption = (GirOption)spinner.getSelectedItem();
			
			// With no selected item the search is skipped and the activity just finishes.
			if(girOption != null) {
				int gir = girOption.id;
				Integer kv;
				
				kv = -1;
				// Empty or non-numeric text shows a toast and returns without finish, so the user
				// can correct the number.
				try {
					kv = Integer.valueOf(blockInput.getText().toString());
				}
				catch(Exception e) {
					Toast.makeText(this, "Неправильный формат числа", Toast.LENGTH_SHORT).show();
					return;
				}
				
				SQLiteDatabase db = MapDatabase.openDatabase();
				// If no database is returned, nothing is moved and the activity still finishes.
				if(db != null) {
					String[] args = new String[] { "xMin", "xMax", "yMin", "yMax" };
					
					// Both integers are inserted directly, e.g. gir 3 and kv 12 give "[Gir] = 3
					// and [Kv] = 12"; only the first matching row is used.
					String query = String.format("[Gir] = %s and [Kv] = %s", gir, kv);
					Cursor cursor = db.query("Blocks", args, query, null, null, null, null);
					
					try {
						if(cursor.moveToFirst()) {
							int xMin = cursor.getInt(0);
							int xMax = cursor.getInt(1);
							int yMin = cursor.getInt(2);
							int yMax = cursor.getInt(3);
							
							// Обработка полученных координат квартала
							MapView mapView = AppConfig.mapView;
							// With no map view registered in AppConfig, the row is read but the
							// map is left unchanged.
							if(mapView != null) {
								org.osmdroid.api.IMapController controller = mapView.getController();
								// Height (y span) goes first, then width; e.g. yMin 10 and yMax 30
								// give 20.
								MapHelper.zoomToFit(yMax - yMin, xMax - xMin, false);
									
								// Integer midpoints truncate, e.g. xMin 100 and xMax 105 give cx
								// 102. The y coordinate goes first into GeoPoint.
								int cx = (xMin + xMax)/2;
								int cy = (yMin + yMax)/2;
								
								GeoPoint center = new GeoPoint(cy, cx);
								controller.setCenter(center);
							}
						}
						else {
							// Returning here keeps the screen open for another try; the finally
							// block still closes the cursor.
							Toast.makeText(this, "Квартал не найден: " + kv, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					finally {
						cursor.close();
					}
				}
			}
			
			// Reached after a successful move, with no selection, or when no database was opened.
			finish();
		}
	}
	
	/**
	 * Pairs a Gir id with its display text; toString returns the label so the spinner shows text
	 * while the search reads id.
	 */
	public class GirOption {
		public int id;
		public String label;
		
		public GirOption(int id, String label) {
			this.id = id;
			this.label = label;
		}
		
		@Override
		public String toString() {
			return label;
		}
	}

	public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// girOptions is the adapter's backing list, so the selected position indexes it
			// directly.
			GirOption option = girOptions.get(parent.getSelectedItemPosition());

			if(option != null) {
				// Диапазон номеров кварталов для выбранного значения Gir
				String strQuery = new StringBuilder()
						.append("[Gir] = ")
						.append(option.id)
						.toString();
				
				ArrayList<Integer> kvList = MapDatabase.getDistinctValues("Blocks", "Kv", strQuery);
				// The first and last returned Kv values are shown as the range, e.g. "Квартал (1 -
				// 45):"; with none, a bare label.
				if(kvList.size() > 0)
					blockLabel.setText(new StringBuilder().append("Квартал (").append(kvList.get(0)).append(" - ").append(kvList.get(kvList.size()-1)).append("):").toString());
				else
					blockLabel.setText("Квартал:");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};
	
}
