/*
 * Drives the track menu on the first track of a training map. From the tracks list it renames the
 * track and picks a colour, then hides the track by tapping its start on the map, then deletes it
 * from the list. The checks read the Tracks and TrackPoints tables, or the track object for
 * visibility. Each list action needs listMenu again to reach the menu.
 */
package app.dialogs;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import app.support.FormapUtils;
import app.util.AppConfig;
import com.fenrario.formap.*;
import com.fenrario.formap.activities.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 29: the track menu, from the tracks list and from a tap on the track on the map. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {

	/**
	 * Opens the tracks list anew through the btn_coordinates button, then clicks its first row to
	 * bring up the menu for that track.
	 */
	private static void listMenu(MapViewActivity map) {
		map.findViewById(R.id.btn_coordinates).performClick();
		AppRunner.next(map, TracksActivity.class).getListView().performItemClick(null, 0, 0);
	}

	@Test
	public void renameColourHideAndDelete() throws Exception {
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		var track = FormapUtils.lineLayer.tracks.get(0);

		listMenu(map);
		AppRunner.choose("Переименовать");
		AppRunner.input("Обход");
		assertEquals("Обход", AppRunner.db("SELECT Name FROM Tracks"));
		listMenu(map);
		AppRunner.choose("Выбор цвета");
		// The first child of the colour dialog's content view is taken as the wheel that the two
		// taps go to.
		var wheel = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// This tap lies straight below the wheel's centre, a third of the wheel's width down.
		AppRunner.tap(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2 + wheel.getWidth() / 3); // a quarter round the wheel
		AppRunner.tap(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2); // the centre confirms
		// The colour is kept as a signed int, so String.valueOf turns this literal, whose top bit
		// is set, into the negative decimal that the Color column holds.
		assertEquals(String.valueOf(0xFF7F00FF), AppRunner.db("SELECT Color FROM Tracks"));

		AppConfig.mapView.getController().setZoom(15);
		AppConfig.mapView.getController().setCenter(track.get(0));
		// Drawing the map once lets it lay out the track at the new centre before the tap looks
		// for it.
		AppRunner.draw(AppConfig.mapView); // drawn at the track's start, where a tap finds the track
		AppRunner.tap(track.get(0));
		AppRunner.choose("Скрыть");
		assertFalse(track.isVisible());

		listMenu(map);
		AppRunner.choose("Удалить");
		AppRunner.yes();
		// Deletion is checked through the point rows: no row may remain in TrackPoints.
		assertEquals("0", AppRunner.db("SELECT COUNT(*) FROM TrackPoints"));
	}
}
