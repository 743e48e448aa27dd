/*
 * Exercises the settings list after a map has been opened. Each row is found by its
 * Settings2.SettingKey rather than by a fixed position, then tapped. For list-type settings, an
 * entry is picked from the dialog that appears. Effects are read back both from Settings2 and from
 * the first summary line drawn in the row. Tapping the hunting entry must start the SMS location
 * share settings screen.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.util.Settings2;
import app.util.Settings2.SettingKey;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Test
	public void settings() throws Exception {
		AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
		ListView list = settings.getListView();

		tap(list, SettingKey.Compass);
		// Compass is a toggle, so a single tap must leave it disabled.
		assertFalse(Settings2.isEnabled(SettingKey.Compass));

		tap(list, SettingKey.GpsDistance);
		// Dialog entry 3 must give 50 for GpsDistance, and the row's summary must show the same
		// value in metres.
		choose(3);
		assertEquals(50, (int) Settings2.getValue(SettingKey.GpsDistance));
		assertEquals("50 метров", summary(list, SettingKey.GpsDistance));

		tap(list, SettingKey.GpsUpdateRate);
		choose(2);
		assertEquals(60, (int) Settings2.getValue(SettingKey.GpsUpdateRate));
		// After the update rate is set to 60, the GpsDistance row, not the rate row, must read
		// "выключено". Changing the rate therefore changes how the distance is shown.
		assertEquals("выключено", summary(list, SettingKey.GpsDistance));

		tap(list, SettingKey.Hunting);
		assertEquals(SmsLocationShareSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** Scrolls the row of this setting into view and taps it. */
	private static void tap(ListView list, SettingKey key) {
		View row = row(list, key);
		list.performItemClick(row, list.getPositionForView(row), 0);
		AppRunner.idle();
	}

	/**
	 * Scans adapter positions for the Setting with this key, scrolls there, and forces a 320x470
	 * measure and layout so that the row's view exists. The child index is the position minus the
	 * first visible position, for example position 12 with first visible 8 gives child 4. A
	 * missing key fails with an AssertionError naming it.
	 */
	private static View row(ListView list, SettingKey key) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((Settings2.Setting) list.getItemAtPosition(i)).key == key) {
				list.setSelection(i);
				list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 320, 470);
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError(key);
	}

	private static String summary(ListView list, SettingKey key) {
		// Only the text before the first newline is returned, because the summary can hold further
		// lines.
		return ((TextView) row(list, key).findViewById(R.id.text2)).getText().toString().split("\n")[0];
	}

	private static void choose(int item) {
		// The same index is passed as both position and id of the dialog item.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		AppRunner.idle();
	}
}
