/*
 * Walks from the start screen to About, checks the version label and the change-log dialog, and
 * closes About. The start screen's button starts About, the change-log control opens an
 * AlertDialog read through Robolectric's shadow and AppRunner.message(), and the dialog is
 * dismissed before the close button is tried.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: About shows the version and the change log, and closes. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsVersionAndChanges() throws Exception {
		StartActivity start = AppRunner.start();
		start.findViewById(R.id.btn_about).performClick();
		AboutActivity about = AppRunner.next(start, AboutActivity.class);
		// The version label must match character for character, spacing included.
		assertEquals("Версия 2.2  31.03.2021", ((TextView) about.findViewById(R.id.textView1)).getText().toString());

		about.findViewById(R.id.changes).performClick();
		AlertDialog changes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Список изменений", shadowOf(changes).getTitle().toString());
		// Only the start of the change log is checked, so new entries below the first heading do
		// not break the test.
		assertTrue(AppRunner.message().startsWith("Версия 31.03.2021 г.:"));
		// Dismissed first so that the close button is pressed on the About screen, not behind an
		// open dialog.
		changes.dismiss();

		about.findViewById(R.id.button1).performClick();
		// isFinishing is enough here; the activity is not destroyed by Robolectric at this point.
		assertTrue(about.isFinishing());
	}
}
