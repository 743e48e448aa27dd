/*
 * Drives the point menu through the UI on a training map opened on fresh storage. Using the first
 * point, it changes the marker, renames the point and hides it, then deletes it from the points
 * list. Each menu action starts with a new tap on the point. The checks read the first row of the
 * map's Points table, or the point object itself for visibility.
 */
package app.dialogs;

import static org.junit.Assert.*;

import app.map.style.Waypoint;
import app.support.FormapUtils;
import app.util.AppConfig;
import com.fenrario.formap.*;
import com.fenrario.formap.activities.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 27: the point menu, from a tap on the point on the map and from the points list. */
@RunWith(RobolectricTestRunner.class)
public class PointMenuTest {

	/**
	 * Centres the map on the point first so that its pixel position lies inside the view, where
	 * the tap can land on it.
	 */
	private static void tapOn(Waypoint point) {
		AppConfig.mapView.getController().setCenter(point);
		AppRunner.tap(point);
	}

	@Test
	public void markerRenameHideAndDelete() throws Exception {
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		var point = FormapUtils.pointsOverlay.points.get(0);

		// The zoom is set once before the first tap; tapOn only moves the centre, so every later
		// tap uses this zoom.
		AppConfig.mapView.getController().setZoom(15);
		tapOn(point);
		AppRunner.choose("Изменить маркер");
		AppRunner.choose("Маркер 4");
		// The Style column holds the drawable resource id as text, so the expected value goes
		// through String.valueOf.
		assertEquals(String.valueOf(R.drawable.ic_marker_flagred), AppRunner.db("SELECT Style FROM Points"));
		tapOn(point);
		AppRunner.choose("Переименовать");
		AppRunner.input("Родник");
		assertEquals("Родник", AppRunner.db("SELECT Name FROM Points"));
		tapOn(point);
		AppRunner.choose("Скрыть");
		// Hiding is checked on the point object itself rather than in the database.
		assertFalse(point.isVisibleNow());

		// from the list
		map.findViewById(R.id.btn_tracking).performClick();
		// The btn_tracking button must start PointsActivity; next throws an AssertionError if the
		// next started screen is anything else.
		var list = AppRunner.next(map, PointsActivity.class).getListView();
		// Two item clicks, at positions 0 and then 1, lead to the menu whose list offers deletion.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		AppRunner.choose("Удалить");
		AppRunner.yes();
		assertEquals("0", AppRunner.db("SELECT COUNT(*) FROM Points"));
	}
}
