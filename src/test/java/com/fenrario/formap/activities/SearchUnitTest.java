/*
 * Checks the block search reached from the map's search menu on the demo district. Full access is
 * switched on in the test and set back to Limited afterwards. A block outside the advertised range
 * must give a toast and keep the screen open. A valid block must close the screen and recentre the
 * shared map view within 1e-4 degrees of a fixed point.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.AppConfig;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchUnitTest {

	/**
	 * AppConfig.accessLevel is static, so it is reset after every test, even a failed one, to keep
	 * Full from leaking into later tests.
	 */
	@After
	public void limited() {
		AppConfig.accessLevel = AppConfig.AccessLevel.Limited;
	}

	@Test
	public void block() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)");
		map.findViewById(R.id.top_menu_search).performClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("Поиск квартала", items.getItemAtPosition(2));
		// The search dialog's third entry, index 2, is the block search; the same index is passed
		// as both position and id.
		items.performItemClick(null, 2, 2);
		SearchUnitActivity search = AppRunner.next(map, SearchUnitActivity.class);
		assertEquals("Центральное", ((Spinner) search.findViewById(R.id.spinner1)).getSelectedItem().toString());
		// The label advertises the range 12 to 13, which is why 14 is the refused input and 12 the
		// accepted one below.
		assertEquals("Квартал (12 - 13):", ((TextView) search.findViewById(R.id.textBlock)).getText().toString());

		EditText block = search.findViewById(R.id.editBlock);
		block.setText("14");
		search.findViewById(R.id.button_search).performClick();
		assertEquals("Квартал не найден: 14", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());

		block.setText("12");
		search.findViewById(R.id.button_search).performClick();
		// isFinishing() turning true shows the screen closed itself on a hit. The centre is then
		// read from the static AppConfig.mapView, not from this activity.
		assertTrue(search.isFinishing());
		IGeoPoint center = AppConfig.mapView.getMapCenter();
		assertEquals(53.857, center.getLatitude(), 1e-4);
		assertEquals(27.807, center.getLongitude(), 1e-4);
	}
}
