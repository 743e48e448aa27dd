/*
 * Checks the first start: the start screen's list must show exactly the three bundled map
 * databases in order, each copied as a non-empty .db3 file into AppConfig.formapDir, and Back at
 * this root screen must finish the activity rather than go anywhere else.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.util.AppConfig;

import com.fenrario.formap.AppRunner;

import d.b.a.item.BaseItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1-2: the first start installs the bundled databases and lists the demo names; Back at the root finishes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseListTest {

	@Test
	public void bundledDatabasesInstalledAndListed() throws Exception {
		StartActivity start = AppRunner.start();
		String[] names = { "Пустая", "Учебное_хозяйство_А_2019", "Ягодники_Северное лесничество" };
		ListView list = start.getListView();
		// Equal counts ensure no extra database is listed besides the bundled ones.
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((BaseItem) list.getItemAtPosition(i)).title);
			// A non-empty file proves the bundled database was copied, not merely listed.
			assertTrue(new File(AppConfig.formapDir + names[i] + ".db3").length() > 0);
		}
		start.onBackPressed();
		assertTrue(start.isFinishing());
	}
}
