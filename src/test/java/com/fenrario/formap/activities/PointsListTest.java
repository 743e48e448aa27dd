/*
 * Drives the points list opened from the map. A point is inserted into the map file before
 * opening, and the test checks its row texts. It then hides the point, moves it into a folder
 * through the folder chooser and deletes everything in that folder, checking each step against the
 * database.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import com.fenrario.formap.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 26: the points list: folders and points, visibility, move to a folder, delete all. */
@RunWith(RobolectricTestRunner.class)
public class PointsListTest {

	@Test
	public void browseHideMoveAndDeletePoints() throws Exception {
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019", file -> file.execSQL(
				"INSERT INTO Points VALUES (2, ?, ?, ?, 5, ?, 0, 1, '', -1)", new Object[] { "Ель", 53615000, 27060000, 1700000000000L }));
		map.findViewById(R.id.btn_tracking).performClick();
		var points = AppRunner.next(map, PointsActivity.class);
		var list = points.getListView();
		assertEquals("Объектов: 1", ((TextView) list.getChildAt(0).findViewById(R.id.text2)).getText());
		// 53615000 is 53.615°: 0.615 × 60 = 36.9′ and 0.9 × 60 = 54″, so 53° 36' 54". 27060000
		// gives 27° 03' 36" the same way.
		assertEquals("53° 36' 54\"; 27° 03' 36\"", ((TextView) list.getChildAt(1).findViewById(R.id.text2)).getText());
		assertEquals("14.11.23 22:13", ((TextView) list.getChildAt(1).findViewById(R.id.text3)).getText());

		list.getChildAt(1).findViewById(R.id.checkBox1).performClick(); // hide the point
		assertEquals("0", AppRunner.db("SELECT Visible FROM Points WHERE Id = ?", 2));

		// move it into the folder through the chooser, then delete all there
		points.findViewById(R.id.btn_move).performClick();
		list.performItemClick(null, 1, 1);
		points.findViewById(R.id.btn).performClick();
		var chooser = AppRunner.next(points, FoldersActivity.class);
		chooser.getListView().performItemClick(null, 1, 1);
		// result hands the chooser's pick back to the points screen; picking row 1 of the chooser
		// ends with FolderId 1 on the moved point.
		AppRunner.result(points, chooser);
		assertEquals("1", AppRunner.db("SELECT FolderId FROM Points WHERE Id = ?", 2));
		// Row 0 is the folder; clicking it makes the delete-all button act on that folder.
		list.performItemClick(null, 0, 0);
		points.findViewById(R.id.btn_remove_all2).performClick();
		AppRunner.yes();
		// The toast counts two deleted points, so the folder held another point besides the moved
		// one, and afterwards the table is empty.
		assertEquals("Удалено точек: 2", ShadowToast.getTextOfLatestToast());
		assertEquals("0", AppRunner.db("SELECT COUNT(*) FROM Points"));
		assertEquals(View.GONE, ((View) points.findViewById(R.id.btn_export).getParent()).getVisibility());
	}
}
