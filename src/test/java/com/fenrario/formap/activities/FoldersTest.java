/*
 * Opens the folder screen through the map and the points list, then builds, hides, renames and
 * deletes folders, checking each step in the Folders and Points tables. The field folders is set
 * once inside the test and used by menu(), which performs the tap, menu choice and text input a
 * user would make. Deletion asks for confirmation twice, first for the folder's contents and then
 * for its subfolders.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.*;

import com.fenrario.formap.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 33: the folders screen from the points list: nest, hide, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

	/**
	 * Set by the test before menu() is called; menu() fails with a null pointer if used earlier.
	 */
	private FoldersActivity folders;

	/** Taps the folder in ROW, then the menu item at POSITION; NAME goes into the input that opens. */
	private void menu(int row, int position, String name) {
		// Row positions count the nested folders too, so each new subfolder shifts the rows below
		// it.
		folders.getListView().performItemClick(null, row, row);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, position, position);
		// Lets the input dialog that the menu item posts appear before text is typed into it.
		AppRunner.idle();
		if (name != null)
			AppRunner.input(name);
	}

	@Test
	public void nestHideRenameAndDeleteFolders() throws Exception {
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		map.findViewById(R.id.btn_tracking).performClick();
		var points = AppRunner.next(map, PointsActivity.class);
		points.findViewById(R.id.btn_folder).performClick();
		folders = AppRunner.next(points, FoldersActivity.class);

		// two levels below "Практика 2019"; the third level offers no subfolder
		menu(0, 0, "Квартал 12");
		// Row 1 is now the new subfolder, Id 2, so the second folder goes one level deeper.
		menu(1, 0, "Выдел 3");
		// Read as name|parent pairs: the first subfolder hangs from Id 1 and the second from Id 2.
		assertEquals("Квартал 12|1|Выдел 3|2", AppRunner.db("SELECT GROUP_CONCAT(Name || '|' || ParentId, '|') FROM Folders WHERE Id > ?", 1));
		folders.getListView().performItemClick(null, 2, 2);
		// A folder on the third level gets a menu of only two items, without the subfolder entry.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

		// hide and rename "Практика 2019"
		folders.getListView().getChildAt(0).findViewById(R.id.checkBox1).performClick();
		// The checkbox writes straight to the file; no save step is needed.
		assertEquals("0", AppRunner.db("SELECT Visible FROM Folders WHERE Id = ?", 1));
		// Menu item 1 renames; the name typed replaces the old one in row Id 1.
		menu(0, 1, "Практика 2020");
		assertEquals("Практика 2020", AppRunner.db("SELECT Name FROM Folders WHERE Id = ?", 1));

		// deleting it warns twice and takes its subfolders and its point
		menu(0, 2, null);
		assertEquals("Папка содержит: \n  точек: 1\n  треков: 0", AppRunner.message());
		AppRunner.yes();
		assertEquals("ВНИМАНИЕ: папка содержит вложенные папки: 2, которые также будут удалены.", AppRunner.message());
		AppRunner.yes();
		// Both counts are zero: the folder, its two subfolders and its one point are all gone.
		assertEquals("0|0", AppRunner.db("SELECT COUNT(*) || '|' || (SELECT COUNT(*) FROM Points) FROM Folders"));
	}
}
