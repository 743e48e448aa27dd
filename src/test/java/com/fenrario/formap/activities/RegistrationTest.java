/*
 * Drives the registration screen end to end: a fixed ANDROID_ID is placed in secure settings, the
 * start screen must show its not-registered layout, and the registration screen opened from it
 * must show that same identifier. Two serials are then tried. "abc" is refused with a format
 * toast. "1234" gets past that check and ends with a connectivity toast, after which the SECURE
 * preferences must hold neither stored key and the form must stay usable.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the device identifier is shown; the licence server (stand-in) refuses and nothing is stored. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void serialRefusedNothingStored() throws Exception {
		// Set before any activity starts so that the identifier asserted later can be compared
		// with this exact string.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07e5b68");
		StartActivity start = AppRunner.start();
		assertEquals(View.VISIBLE, start.findViewById(R.id.lt_notregistered).getVisibility());
		start.findViewById(R.id.btn_registration).performClick();
		RegistrationActivity registration = AppRunner.next(start, RegistrationActivity.class);
		assertEquals("3f2a9c41d07e5b68", ((EditText) registration.findViewById(R.id.edit_deviceid)).getText().toString());

		EditText serial = (EditText) registration.findViewById(R.id.edit_serial);
		serial.setText("abc");
		registration.findViewById(R.id.button_register).performClick();
		assertEquals("Неправильный серийный номер", ShadowToast.getTextOfLatestToast());

		// The toast is read only after AppRunner.idle(), so the latest toast is the connectivity
		// message and not the earlier format message.
		serial.setText("1234");
		registration.findViewById(R.id.button_register).performClick();
		AppRunner.idle();
		assertEquals("Проверьте подключение к интернету", ShadowToast.getTextOfLatestToast());
		SharedPreferences secure = registration.getSharedPreferences("SECURE", 0);
		assertTrue(!secure.contains("db_val") && !secure.contains("db_val_h"));
		// The field stays enabled and the button stays visible, so after a refusal the user can
		// edit the serial and try again.
		assertTrue(serial.isEnabled());
		assertEquals(View.VISIBLE, registration.findViewById(R.id.button_register).getVisibility());
	}
}
