/*
 * Shows the device identifier and the serial stored in the "SECURE" preferences. When
 * FormapUtils.verifySerialNumber accepts the stored encoded value, the serial field is locked and
 * the register button is hidden. Clicking register parses the serial and, if it is non-zero, runs
 * activation in a ProgressTask. On success the state is reloaded on the UI thread; on any
 * exception a toast asks the user to check the internet connection.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.support.FormapUtils;

import com.fenrario.formap.R;

import app.dialogs.ProgressTask;
import app.util.AppConfig;

public class RegistrationActivity extends Activity implements View.OnClickListener {

	/**
	 * Set by onClick and read by the activation callback; 0 means no usable entry.
	 */
	public int serial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.applyTheme(this, true, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
	    setTitle("Регистрация");
		((EditText)findViewById(R.id.edit_deviceid)).setText(FormapUtils.getDeviceIdentifier(this));
		((EditText)findViewById(R.id.edit_serial)).requestFocus();
		if(!AppConfig.hasSecureDbKey(this)) {
			Toast.makeText(this,
					"Для регистрации программы обращаться по контактам, указанным на сайте разработчика: www.mapsoft.example",
					Toast.LENGTH_LONG).show();
		}
		loadSerialState();
	}

	public final void loadSerialState() {
		EditText edit = (EditText)findViewById(R.id.edit_serial);
		final SharedPreferences prefs = getSharedPreferences("SECURE", Context.MODE_PRIVATE);
		// Missing keys give 0 and an empty string. An unverified serial above 0 is still shown so
		// the user can edit it.
		final int n = prefs.getInt("db_val",  0);
		final String encoded = prefs.getString("db_val_h","");
		if(FormapUtils.verifySerialNumber(this, encoded)) {
			edit.setText((Integer.valueOf(n)).toString());
			edit.setEnabled(false);
			findViewById(R.id.button_register).setVisibility(View.GONE);
		}
		else {
			edit.setText(n > 0 ? (Integer.valueOf(n)).toString() : "");
			edit.setEnabled(true);
			findViewById(R.id.button_register).setVisibility(View.VISIBLE);
		}
		// The listener is set in both states; when verified, the button is simply hidden.
		findViewById(R.id.button_register).setOnClickListener(this);
	}
	
	public final ProgressTask.TaskCallback activationListener = new ProgressTask.TaskCallback(this) {
		@Override
		public void onFinished() {
		}
		@Override
		public void doWork() {
			try {
				// Results reach the screen only through runOnUiThread. Any exception from
				// activation shows the connection toast, not only network errors.
				FormapUtils.activateDevice(activity, serial);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadSerialState();
					}
				});
			} catch (Exception e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Проверьте подключение к интернету", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.button_register) {
			return;
		}
		EditText edit = (EditText)findViewById(R.id.edit_serial);
		// Reset first so that a failed parse leaves 0 and no task starts. For example, "abc" shows
		// the toast, and a typed "0" is ignored without a message.
		serial = 0;
		try {
			serial = Integer.parseInt(edit.getText().toString());
		} catch (Exception e) {
			Toast.makeText(this, "Неправильный серийный номер", Toast.LENGTH_SHORT).show();
		}
		if (serial != 0) {
			ProgressTask task = new ProgressTask(this, activationListener, "Formap", "Выполняется активация...");
		    task.execute();
		}
	}
}
