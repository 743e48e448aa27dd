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

/** Job 26: the points list: folders and points, visibility, move to a folder, delete all. */
@RunWith(RobolectricTestRunner.class)
public class PointsListTest {

	private static String db(String sql) {
		return DatabaseUtils.stringForQuery(MapDatabase.openDatabase(), sql, null);
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		AppRunner.idle();
	}

	@Test
	public void browseHideMoveAndDeletePoints() throws Exception {
		AppConfig.folderStore = null; // left by an earlier test's map
		AppConfig.selectedIndex = -1;
		var start = AppRunner.start();
		var file = SQLiteDatabase.openDatabase(AppConfig.formapDir + "Учебное_хозяйство_А_2019.db3", null, 0);
		file.execSQL("INSERT INTO Points VALUES (2, ?, 53615000, 27060000, 5, 1700000000000, 0, 1, '', -1)", new Object[] { "Ель" });
		file.close();
		AppRunner.openMap(start, "Учебное_хозяйство_А_2019").findViewById(R.id.btn_tracking).performClick();
		var points = Robolectric.buildActivity(PointsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
		var list = points.getListView();
		assertEquals("Объектов: 1", ((TextView) list.getChildAt(0).findViewById(R.id.text2)).getText());
		assertEquals("53° 36' 54\"; 27° 03' 36\"", ((TextView) list.getChildAt(1).findViewById(R.id.text2)).getText());
		assertEquals("14.11.23 22:13", ((TextView) list.getChildAt(1).findViewById(R.id.text3)).getText());

		list.getChildAt(1).findViewById(R.id.checkBox1).performClick(); // hide the point
		assertEquals("0", db("SELECT Visible FROM Points WHERE Id = 2"));

		// move it into the folder through the chooser, then delete all there
		points.findViewById(R.id.btn_move).performClick();
		list.performItemClick(null, 1, 1);
		points.findViewById(R.id.btn).performClick();
		var chooser = AppRunner.next(points, FoldersActivity.class);
		chooser.getListView().performItemClick(null, 1, 1);
		shadowOf(points).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("1", db("SELECT FolderId FROM Points WHERE Id = 2"));
		list.performItemClick(null, 0, 0);
		points.findViewById(R.id.btn_remove_all2).performClick();
		yes();
		assertEquals("Удалено точек: 2", ShadowToast.getTextOfLatestToast());
		assertEquals("0", db("SELECT COUNT(*) FROM Points"));
	}
}
