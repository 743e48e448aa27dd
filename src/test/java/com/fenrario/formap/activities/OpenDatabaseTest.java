/*
 * Checks what a tap in the start list does. One map is refused with a message and starts no
 * activity. After that dialog is dismissed, another map opens the map screen and sets
 * MapDatabase's static file name and database handle.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import app.mapdata.MapDatabase;

import com.fenrario.formap.AppRunner;

import d.b.a.item.BaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: a tap opens the database and the map screen, or the licence check refuses a demo map with data. */
@RunWith(RobolectricTestRunner.class)
public class OpenDatabaseTest {

	private static void tap(StartActivity start, String name) {
		ListView list = start.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// The item is found by its title, and the child view at the same index is passed with
			// it; this matches only while the list is unscrolled, so that child index and adapter
			// position agree.
			if (((BaseItem) list.getItemAtPosition(i)).title.equals(name)) {
				list.performItemClick(list.getChildAt(i), i, i);
				// Idle lets the click's work, such as opening the database, a dialog or an
				// activity, finish before the caller asserts.
				AppRunner.idle();
				return;
			}
		}
		throw new AssertionError("no map " + name);
	}

	@Test
	public void tapOpensMapOrRefusesIt() throws Exception {
		StartActivity start = AppRunner.start();
		tap(start, "Учебное_хозяйство_А_2019");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// The refusal leaves no started activity, and its dialog must be dismissed before the next
		// tap.
		assertEquals("База данных не соответствуют версии программы.", AppRunner.message());
		assertNull(shadowOf(start).getNextStartedActivity());
		refused.dismiss();

		tap(start, "Пустая");
		MapViewActivity map = AppRunner.next(start, MapViewActivity.class);
		assertNotNull(map);
		assertEquals("Пустая", MapDatabase.dbFileName);
		assertNotNull(MapDatabase._database);
	}
}
