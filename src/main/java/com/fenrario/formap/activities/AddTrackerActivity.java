/*
 * Edits or creates a tracker's name and phone number. onCreate looks up the tracker whose id
 * matches the "id" extra among AppConfig.loadTrackers(), or else builds a new one with id -1.
 * onClick checks that both trimmed fields are non-empty, stores them in that object, adds or saves
 * it, and returns RESULT_OK. The tracker field carries state from onCreate to onClick, so onClick
 * depends on onCreate having run.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrario.formap.R;

import app.model.Tracker;
import app.util.AppConfig;

import java.util.Iterator;

public class AddTrackerActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and never null afterwards; it is either an element of the loaded tracker
	 * list or a new tracker with id -1.
	 */
	public Tracker tracker;

	/*
	 * обработка нажатий
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOk) {
			EditText nameEditText = (EditText) findViewById(R.id.editName);
			EditText phoneEditText = (EditText) findViewById(R.id.editPhone);
			String name = nameEditText.getText().toString().trim();
			String phone = phoneEditText.getText().toString().trim();
			// The name is checked first, so only one error is shown at a time.
			if (name.length() == 0)
				Toast.makeText(this, "Укажите имя трекера", Toast.LENGTH_LONG).show();
			else if (phone.length() == 0)
				Toast.makeText(this, "Введите номер телефона", Toast.LENGTH_LONG).show();
			else {
				tracker.name = name;
				tracker.phone = phone;

				// Id -1 marks a tracker created in onCreate, which is saved and appended to the loaded list.
				// An existing tracker is saved in place instead.
				if (tracker.id == -1) {
					AppConfig.loadTrackers().addTracker(tracker);
				} else {
					tracker.save();
				}
				// The intent that started the activity is returned as the result data.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.applyTheme(this, true, true);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_tracker);
		setTitle("Добавление трекера");

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent; if no tracker matches, the field stays null
			// and the fallback below applies.
			int id = extras.getInt("id");
			Iterator<Tracker> iterator = AppConfig.loadTrackers().iterator();
			while (iterator.hasNext()) {
				Tracker candidate = iterator.next();
				if (candidate.id == id) {
					this.tracker = candidate;
					break;
				}
			}
		}

		if (tracker == null) {
			// The new tracker starts with a "+375" prefix already filled into the phone field.
			tracker = new Tracker(-1, "", "+375");
		}

		EditText nameEditText = (EditText) findViewById(R.id.editName);
		EditText phoneEditText = (EditText) findViewById(R.id.editPhone);
		nameEditText.setText(tracker.name);
		phoneEditText.setText(tracker.phone);

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnOk.setText(tracker.id == -1 ? "Добавить" : "Сохранить");
		// Opens the soft keyboard as soon as the form appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
