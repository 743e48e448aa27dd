package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import app.mapdata.MapDatabase;
import app.util.AppConfig;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { LegendTest.RealTabHost.class, LegendTest.RealTabSpec.class })
public class LegendTest {

	/** Robolectric's own TabHost shadow keeps tabs in a list of its own; the screens need the real tabs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@After
	public void limited() {
		AppConfig.accessLevel = AppConfig.AccessLevel.Limited;
	}

	@Test
	public void legend() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)");
		assertEquals(0, redPixels());
		map.findViewById(R.id.btn_layers).performClick();
		ActivityController<LegendActivity> controller = Robolectric.buildActivity(LegendActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
		TableLayout table = controller.get().findViewById(R.id.table);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			rows.append(text((ViewGroup) table.getChildAt(i))).append(';');
		}
		assertEquals("Выделы;Преобладающая порода:;Сосна;Ель;;Номера выделов;Треки;Точки;", rows.toString());

		// a tap on a swatch of the theme block shows or hides its rows
		View pine = table.getChildAt(2);
		int shown = pine.getVisibility();
		pine.findViewById(R.id.drawview).performClick();
		assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, pine.getVisibility());

		// the style of the stands: red from the wheel, crossed hatch, line 3, from zoom 14
		table.getChildAt(0).findViewById(R.id.drawview).performClick();
		Dialog style = ShadowDialog.getLatestDialog();
		View wheel = ((FrameLayout) style.findViewById(R.id.content1)).getChildAt(0);
		touch(wheel, wheel.getWidth() / 2 + 80, wheel.getHeight() / 2);
		TabHost tabs = style.findViewById(R.id.tabs);
		tabs.setCurrentTab(1);
		RecyclerView hatches = style.findViewById(R.id.content2);
		hatches.measure(0, 0);
		hatches.layout(0, 0, 300, 1000);
		hatches.getChildAt(6).performClick();
		tabs.setCurrentTab(2);
		((EditText) style.findViewById(R.id.thick)).setText("3");
		((EditText) style.findViewById(R.id.coef)).setText("14");
		style.findViewById(R.id.save).performClick();
		AppRunner.idle();
		assertTrue(redPixels() > 0);
		assertEquals("3 -65536 6 14 1", layerRow());

		registered();
		((CheckBox) table.getChildAt(0).findViewById(R.id.checkbox2)).setChecked(false);
		controller.pause().stop().destroy();
		assertEquals(0, redPixels());
		assertEquals("3 -65536 6 14 0", layerRow());
	}

	@Test
	public void labelLineStyle() throws Exception {
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		map.findViewById(R.id.btn_layers).performClick();
		LegendActivity legend = Robolectric.buildActivity(LegendActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
		TableLayout table = legend.findViewById(R.id.table);
		assertEquals("Подписи", text((ViewGroup) table.getChildAt(1)));
		table.getChildAt(1).findViewById(R.id.drawview).performClick();
		Dialog style = ShadowDialog.getLatestDialog();
		RecyclerView lines = style.findViewById(R.id.content2);
		lines.measure(0, 0);
		lines.layout(0, 0, 300, 1000);
		lines.getChildAt(2).performClick();
		style.findViewById(R.id.save).performClick();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MapDatabase.dbPath, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT PenStyle, BrushColor, BrushStyle FROM Layers WHERE Id = 2", null)) {
			c.moveToFirst();
			assertEquals("2 0 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2));
		}
	}

	private static String layerRow() {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MapDatabase.dbPath, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT PenWidth, BrushColor, BrushStyle, MaxScale, Visible FROM Layers WHERE Id = 1", null)) {
			c.moveToFirst();
			return c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4);
		}
	}

	private static String text(ViewGroup row) {
		StringBuilder b = new StringBuilder();
		for (int j = 0; j < row.getChildCount(); j++) {
			View v = row.getChildAt(j);
			if (v instanceof TextView && v.getId() != R.id.drawview) b.append(((TextView) v).getText());
		}
		return b.toString();
	}

	/** The app closes the map file after a write; a registered copy opens it again. */
	private static void registered() {
		MapDatabase._database = SQLiteDatabase.openDatabase(MapDatabase.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Pure red pixels inside the second stand, away from the track and the point. */
	private static int redPixels() {
		Bitmap bitmap = Bitmap.createBitmap(AppConfig.mapView.getWidth(), AppConfig.mapView.getHeight(), Bitmap.Config.ARGB_8888);
		AppConfig.mapView.draw(new Canvas(bitmap));
		Point from = AppConfig.mapView.getProjection().toPixels(new GeoPoint(53.8565, 27.8110), null);
		Point to = AppConfig.mapView.getProjection().toPixels(new GeoPoint(53.8555, 27.8125), null);
		int count = 0;
		for (int x = from.x; x < to.x; x++) {
			for (int y = from.y; y < to.y; y++) {
				int c = bitmap.getPixel(x, y);
				if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) count++;
			}
		}
		return count;
	}
}
