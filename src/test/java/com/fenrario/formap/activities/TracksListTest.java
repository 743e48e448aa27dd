/*
 * Opens the training map with a second track, Альфа, written into its file before loading. It then
 * drives the tracks screen through two sort orders, hides a track through its checkbox, and moves
 * Альфа into a folder chosen in FoldersActivity. Each step after the second sort call depends on
 * the name order it leaves behind, in which Альфа is row 0 and track 1 is row 1.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.*;

import android.widget.TextView;
import com.fenrario.formap.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 28: the tracks list: count and length, sort, visibility, move to a folder. */
@RunWith(RobolectricTestRunner.class)
public class TracksListTest {

	/**
	 * The by argument is the position of the order in the dialog: 0 is by name and 1 is by date.
	 * The idle after the choice lets the list rebuild before its first row's summary is read.
	 */
	private static String sort(TracksActivity tracks, int by) {
		tracks.findViewById(R.id.btn_sort).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, by, by);
		AppRunner.idle();
		return ((TextView) tracks.getListView().getChildAt(0).findViewById(R.id.text2)).getText().toString();
	}

	@Test
	public void sortHideAndMoveTracks() throws Exception {
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019", file -> {
			file.execSQL("INSERT INTO Tracks VALUES (?, ?, 1, ?, -1, -1)", new Object[] { 2, "Альфа", 0xFF0000FF });
			for (int i = 1; i <= 2; i++)
				file.execSQL("INSERT INTO TrackPoints VALUES (?, 2, ?, ?, 5, ?, 1, 0)", new Object[] { i, 53615300 + i * 1000, 27060300, 1700000000000L });
		});
		map.findViewById(R.id.btn_coordinates).performClick();
		var tracks = AppRunner.next(map, TracksActivity.class);
		var list = tracks.getListView();
		assertEquals("Точек: 3; 288.7 м", sort(tracks, 1)); // by date: Маршрут 1 (2019)
		assertEquals("Точек: 2; 111.3 м", sort(tracks, 0)); // by name: Альфа
		list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
		assertEquals("0", AppRunner.db("SELECT Visible FROM Tracks WHERE Id = ?", 1));

		// move Альфа into the folder through the chooser
		tracks.findViewById(R.id.btn_move).performClick();
		list.performItemClick(null, 0, 0);
		tracks.findViewById(R.id.btn).performClick();
		var chooser = AppRunner.next(tracks, FoldersActivity.class);
		chooser.getListView().performItemClick(null, 1, 1);
		AppRunner.result(tracks, chooser);
		assertEquals("1", AppRunner.db("SELECT FolderId FROM Tracks WHERE Id = ?", 2));
		assertEquals("Объектов: 1", ((TextView) list.getChildAt(0).findViewById(R.id.text2)).getText());
	}
}
