/*
 * Opens a demo map, goes to its tracks list and starts the length-and-area screen from the first
 * track's menu. values() joins the five result labels with "|" so one assertion covers the whole
 * screen. One test reshapes the track in the map file before opening it to check a large area; the
 * other turns a point off in TrackInfoActivity and hands that screen's result back to the
 * calculator, which must recalculate and keep the choice in TrackPoints.Visible.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.fenrario.formap.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 30: lengths and area of a track from its menu; TrackInfoActivity chooses the points used. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Reads the track name, the three results and the point count in this fixed order, each
	 * followed by "|", so the result always ends in "|".
	 */
	private static String values(CalculateActivity calc) {
		String s = "";
		for (int id : new int[] { R.id.textTrack, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textCount })
			s += ((TextView) calc.findViewById(id)).getText() + "|";
		return s;
	}

	/**
	 * Track coordinates are stored as degrees times a million: the update gives point 1, 2 and 3
	 * latitudes 53.6, 53.7 and 53.8, and moves only point 2 to longitude 28.33 while the others
	 * stay at 28.30.
	 */
	@Test
	public void areaOfALargePolygon() throws Exception {
		// a triangle 0.2° high with its apex 0.03° to the east (22 km by 2 km, about 2200 ha), far east in its 100 km square
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019", file -> file.execSQL(
				"UPDATE TrackPoints SET Lat = 53500000 + 100000 * PointId, Lng = CASE PointId WHEN 2 THEN 28330000 ELSE 28300000 END"));
		map.findViewById(R.id.btn_coordinates).performClick();
		var tracks = AppRunner.next(map, TracksActivity.class);
		tracks.getListView().performItemClick(null, 0, 0);
		// Item 2 of the track menu is the length-and-area entry, as the other test notes.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		assertEquals("2203.950 га", ((TextView) AppRunner.next(tracks, CalculateActivity.class).findViewById(R.id.textView3)).getText());
	}

	@Test
	public void choosePointsAndRecalculate() throws Exception {
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		map.findViewById(R.id.btn_coordinates).performClick();
		var tracks = AppRunner.next(map, TracksActivity.class);
		tracks.getListView().performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // "Расчет длины и площади"
		var calc = AppRunner.next(tracks, CalculateActivity.class);
		// All three points of the track are selected at first, so the count reads 3 of 3.
		assertEquals("Трек: Маршрут 1|288.7 м|574.2 м|0.307 га|Выбрано точек: 3 из 3|", values(calc));

		// none, then all, then the middle point off; Back saves the choice
		calc.findViewById(R.id.button1).performClick();
		// peek leaves the intent queued for AppRunner.next while keeping it, because receiveResult
		// must be handed the same intent that started the screen.
		var pick = shadowOf(calc).peekNextStartedActivity();
		var info = AppRunner.next(calc, TrackInfoActivity.class);
		shadowOf(info).clickMenuItem(R.id.menu_select_none);
		shadowOf(info).clickMenuItem(R.id.menu_select_all);
		// Runs the posted work of the two menu items so the list rows reflect "select all" before
		// one of them is clicked.
		AppRunner.idle();
		// Row 1 is the middle of the three points; clicking it turns that point off.
		info.getListView().getChildAt(1).performClick();
		info.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// Delivers TrackInfoActivity's result to the calculator as Android would when the picker
		// closes, which triggers the recalculation.
		shadowOf(calc).receiveResult(pick, shadowOf(info).getResultCode(), null);
		// With two points left the first length falls from 288.7 to 285.4 m and the second length
		// and the area drop to zero.
		assertEquals("Трек: Маршрут 1|285.4 м|0.0 м|0.000 га|Выбрано точек: 2 из 3|", values(calc));
		// The choice is written to the map file: the middle point's Visible flag is 0.
		assertEquals("1,0,1", AppRunner.db("SELECT GROUP_CONCAT(Visible) FROM TrackPoints"));
	}
}
