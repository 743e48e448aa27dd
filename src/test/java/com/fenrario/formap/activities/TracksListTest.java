package com.fenrario.formap.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import app.mapdata.MapDatabase;
import app.util.AppConfig;
import com.fenrario.formap.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 28: the tracks list: count and length, sort, visibility, move to a folder. */
@RunWith(RobolectricTestRunner.class)
public class TracksListTest {

	private static String db(String sql) {
		return DatabaseUtils.stringForQuery(MapDatabase.openDatabase(), sql, null);
	}

	private static String sort(TracksActivity tracks, int by) {
		tracks.findViewById(R.id.btn_sort).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, by, by);
		AppRunner.idle();
		return ((TextView) tracks.getListView().getChildAt(0).findViewById(R.id.text2)).getText().toString();
	}

	@Test
	public void sortHideAndMoveTracks() throws Exception {
		AppConfig.folderStore = null; // left by an earlier test's map
		AppConfig.lastIndex = -1;
		var start = AppRunner.start();
		var file = SQLiteDatabase.openDatabase(AppConfig.formapDir + "Учебное_хозяйство_А_2019.db3", null, 0);
		file.execSQL("INSERT INTO Tracks VALUES (2, ?, 1, -16776961, -1, -1)", new Object[] { "Альфа" });
		for (int i = 1; i <= 2; i++)
			file.execSQL("INSERT INTO TrackPoints VALUES (?, 2, ?, 27060300, 5, 1700000000000, 1, 0)", new Object[] { i, 53615300 + i * 1000 });
		file.close();
		AppRunner.openMap(start, "Учебное_хозяйство_А_2019").findViewById(R.id.btn_coordinates).performClick();
		var tracks = Robolectric.buildActivity(TracksActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
		var list = tracks.getListView();
		assertEquals("Точек: 3; 288.7 м", sort(tracks, 1)); // by date: Маршрут 1 (2019)
		assertEquals("Точек: 2; 111.3 м", sort(tracks, 0)); // by name: Альфа
		list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
		assertEquals("0", db("SELECT Visible FROM Tracks WHERE Id = 1"));

		// move Альфа into the folder through the chooser
		tracks.findViewById(R.id.btn_move).performClick();
		list.performItemClick(null, 0, 0);
		tracks.findViewById(R.id.btn).performClick();
		var chooser = AppRunner.next(tracks, FoldersActivity.class);
		chooser.getListView().performItemClick(null, 1, 1);
		shadowOf(tracks).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		AppRunner.idle();
		assertEquals("1", db("SELECT FolderId FROM Tracks WHERE Id = 2"));
		assertEquals("Объектов: 1", ((TextView) list.getChildAt(0).findViewById(R.id.text2)).getText());
	}
}
