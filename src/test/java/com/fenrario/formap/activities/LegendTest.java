/*
 * Drives the legend screen of two demo maps: its rows, its swatches and the style dialog that a
 * swatch opens. Native graphics mode is needed because swatches, the colour wheel and the map are
 * checked by reading real pixels, and the real TabHost code is needed so the dialog's tabs switch.
 * Most tests open the map, start LegendActivity from the application's queued intent, tap a swatch
 * row and save the dialog, then read the Layers table through a separate read-only connection.
 * Some tests raise AppConfig.accessLevel to Full, and limited() puts it back after every test
 * because the field is static.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import app.dialogs.ColorPickerDialog;
import app.mapdata.MapDatabase;
import app.util.AppConfig;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import java.util.function.IntPredicate;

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

/**
 * Real pixels are read from drawn bitmaps, so rendering must be native; the two shadows listed
 * replace Robolectric's default ones for the tab classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { LegendTest.RealTabHost.class, LegendTest.RealTabSpec.class })
public class LegendTest {

	/** The real tabs: Robolectric's TabHost shadow fakes them. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Likewise empty, so tab specs built by the dialog behave as on a device.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Runs after each test, so a test that sets Full never leaks it into the next one.
	@After
	public void limited() {
		AppConfig.accessLevel = AppConfig.AccessLevel.Limited;
	}

	@Test
	public void legend() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)");
		// A loose red test, so anti-aliasing and blending still count as red.
		IntPredicate red = c -> Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
		map.findViewById(R.id.btn_layers).performClick();
		ActivityController<LegendActivity> controller = started(LegendActivity.class);
		TableLayout table = controller.get().findViewById(R.id.table);
		// Each row becomes its texts joined by "=" and closed by ";"; rows with no text other than
		// a swatch give just ";", as the fifth row here.
		assertEquals("Выделы;Преобладающая порода:;Сосна;Ель;;Номера выделов;Треки;Точки;", rows(table));
		// the tracks swatch: a red line 5 px above its middle
		View tracks = table.getChildAt(6).findViewById(R.id.drawview);
		// Row 6 is the tracks row; its swatch is read 5 px above its centre.
		assertTrue(red.test(AppRunner.draw(tracks).getPixel(tracks.getWidth() / 2, tracks.getHeight() / 2 - 5)));

		// a tap on a swatch of the theme block shows or hides its rows
		View pine = table.getChildAt(2);
		// The test only needs the visibility to flip, so it records the state before the tap
		// instead of assuming it.
		int shown = pine.getVisibility();
		pine.findViewById(R.id.drawview).performClick();
		assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, pine.getVisibility());

		// the stands: red from the wheel, crossed hatch, line 3, from zoom 14
		table.getChildAt(0).findViewById(R.id.drawview).performClick();
		Dialog style = ShadowDialog.getLatestDialog();
		View wheel = ((FrameLayout) style.findViewById(R.id.content1)).getChildAt(0);
		// A tap 80 px right of the wheel's centre picks the colour that the later assertion
		// expects to be red.
		AppRunner.tap(wheel, wheel.getWidth() / 2 + 80, wheel.getHeight() / 2);
		((TabHost) style.findViewById(R.id.tabs)).setCurrentTab(1);
		// Row 6 of the style list is stored as BrushStyle 6.
		styleRow(style, 6).performClick();
		((EditText) style.findViewById(R.id.thick)).setText("3");
		((EditText) style.findViewById(R.id.coef)).setText("14");
		style.findViewById(R.id.save).performClick();
		// Lets the map redraw with the saved style before its pixels are counted.
		AppRunner.idle();
		assertTrue(stand2(red) > 0);
		// -65536 is the signed int of opaque red 0xFFFF0000; PenWidth 3 and MaxScale 14 come from
		// the two fields typed above.
		assertEquals("3 -65536 6 14 1", layer("PenWidth, BrushColor, BrushStyle, MaxScale, Visible", 1));

		// the app closes the map file after a write; a registered copy opens it again
		MapDatabase._database = SQLiteDatabase.openDatabase(MapDatabase.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		((CheckBox) table.getChildAt(0).findViewById(R.id.checkbox2)).setChecked(false);
		// The hidden layer is checked only after the full pause, stop and destroy of the legend
		// screen.
		controller.pause().stop().destroy();
		// No red is left in the second stand once its layer is hidden.
		assertEquals(0, stand2(red));
		assertEquals("0", layer("Visible", 1));
	}

	// A time limit, so a caption that the app never finishes parsing fails the test instead of
	// stalling the run.
	@Test(timeout = 60000)
	public void captionWithStrayBracket() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)",
				file -> file.execSQL("UPDATE ThemeBreaks SET Name = 'Ель 1] и 2 [ярус]' WHERE Name = 'Ель'"));
		map.findViewById(R.id.btn_layers).performClick();
		TableLayout table = started(LegendActivity.class).get().findViewById(R.id.table);
		// The caption keeps the stray "]" and drops the bracketed tail "[ярус]".
		assertEquals("Выделы;Преобладающая порода:;Сосна;Ель 1] и 2;;Номера выделов;Треки;Точки;", rows(table));
	}

	@Test
	public void labelLineStyle() throws Exception {
		AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019").findViewById(R.id.btn_layers).performClick();
		TableLayout table = started(LegendActivity.class).get().findViewById(R.id.table);
		// Row 1 is layer Id 2 in this map.
		table.getChildAt(1).findViewById(R.id.drawview).performClick();
		Dialog style = ShadowDialog.getLatestDialog();
		styleRow(style, 2).performClick();
		style.findViewById(R.id.save).performClick();
		// Row 2 of the style list sets PenStyle 2; brush colour and style stay 0.
		assertEquals("2 0 0", layer("PenStyle, BrushColor, BrushStyle", 2));
	}

	@Test
	public void wheelDisc() throws Exception {
		AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019").findViewById(R.id.btn_layers).performClick();
		TableLayout table = started(LegendActivity.class).get().findViewById(R.id.table);
		table.getChildAt(1).findViewById(R.id.drawview).performClick();
		Dialog style = ShadowDialog.getLatestDialog();
		ColorPickerDialog.ColorWheelView wheel = (ColorPickerDialog.ColorWheelView) ((FrameLayout) style.findViewById(R.id.content1)).getChildAt(0);
		// A fixed 600×600 layout, so the disc has a known size before drawing.
		wheel.layout(0, 0, 600, 600);
		Bitmap drawn = AppRunner.draw(wheel);
		int x = 0, y = 0;
		// Scans row by row from the top for the first pixel in the wheel's current colour, which
		// is the top edge of the drawn disc.
		top: for (y = 0; y < drawn.getHeight(); y++)
			for (x = 0; x < drawn.getWidth(); x++)
				if (drawn.getPixel(x, y) == wheel.getColor())
					break top;
		AppRunner.tap(wheel, x, y + 5); // just inside the top edge of the drawn disc
		assertFalse(style.isShowing()); // the disc confirms the colour: saved and closed
	}

	@Test
	public void emptyMinZoom() throws Exception {
		AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019").findViewById(R.id.btn_layers).performClick();
		TableLayout table = started(LegendActivity.class).get().findViewById(R.id.table);
		// Saved before the edit, so an unchanged row proves nothing was written.
		String before = layer("PenWidth, PenStyle, BrushColor, BrushStyle, MaxScale", 2);
		table.getChildAt(1).findViewById(R.id.drawview).performClick();
		Dialog style = ShadowDialog.getLatestDialog();
		((EditText) style.findViewById(R.id.coef)).setText("");
		style.findViewById(R.id.save).performClick();
		assertTrue(style.isShowing());
		assertEquals(before, layer("PenWidth, PenStyle, BrushColor, BrushStyle, MaxScale", 2));
	}

	private static View styleRow(Dialog style, int row) {
		RecyclerView styles = style.findViewById(R.id.content2);
		// measure with spec 0 (unspecified) and a fixed layout make the RecyclerView create its
		// rows; without them getChildAt returns null.
		styles.measure(0, 0);
		styles.layout(0, 0, 300, 1000);
		return styles.getChildAt(row);
	}

	// Opens its own read-only connection, so the values come from the file, not from the app's
	// cached state; every column is read as an int and joined by single spaces.
	private static String layer(String columns, int id) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MapDatabase.dbPath, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT " + columns + " FROM Layers WHERE Id = ?", new String[] { "" + id })) {
			c.moveToFirst();
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				b.append(i > 0 ? " " : "").append(c.getInt(i));
			}
			return b.toString();
		}
	}

	/** The screen the app started last from its application context. */
	static <T extends Activity> ActivityController<T> started(Class<T> type) {
		// Takes the intent from the application's queue, removing it, so each call consumes the
		// next started screen.
		return Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
	}

	/** The texts of each row of a table, but the swatches, as "a=b;". */
	static String rows(ViewGroup table) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			String sep = "";
			for (int j = 0; j < row.getChildCount(); j++) {
				// Swatches carry the drawview id and are skipped; other TextViews count even when
				// empty.
				if (row.getChildAt(j) instanceof TextView && row.getChildAt(j).getId() != R.id.drawview) {
					b.append(sep).append(((TextView) row.getChildAt(j)).getText());
					sep = "=";
				}
			}
			b.append(';');
		}
		return b.toString();
	}

	/** Pixels of this colour inside the second stand of the demo map, away from its labels, track and point. */
	static int stand2(IntPredicate colour) {
		// The rectangle runs from its north-west corner to its south-east one; latitude 53.8565 is
		// north of 53.8555, so from.y is above to.y, and if the points were swapped both loops
		// would do nothing and return 0.
		Bitmap bitmap = AppRunner.draw(AppConfig.mapView);
		Point from = AppRunner.pixel(new GeoPoint(53.8565, 27.8110)), to = AppRunner.pixel(new GeoPoint(53.8555, 27.8125));
		int count = 0;
		for (int x = from.x; x < to.x; x++) {
			for (int y = from.y; y < to.y; y++) {
				count += colour.test(bitmap.getPixel(x, y)) ? 1 : 0;
			}
		}
		return count;
	}
}
