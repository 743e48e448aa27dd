package com.fenrario.formap.classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.database.DbAdapter;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("serial")
public class Trackers extends ArrayList<Tracker> {

	/**
	 * Indexes rely on the column order Id, Name, Phone, since the query fetches all columns.
	 */
	private final int CMN_TRACKER_ID = 0;
	
	private final int CMN_TRACKER_NAME = 1;
	
	private final int CMN_TRACKER_PHONE = 2;

	public void load() {
		// Start with a fresh list
		clear();

		// Open/Create the database
		SQLiteDatabase md = DbAdapter.open();

		if (md != null) {
			// Query the trackers table to open a cursor
			// to the database
			Cursor c = md.query("Trackers", null, null, null, null, null, null);

			// Call moveToFirst() to ensure we are pointing
			// to the first item in our result set
			if (c.moveToFirst()) {
				try {
					do {
						// Extract the appropriate columns
						int id = c.getInt(CMN_TRACKER_ID);
						String name = c.getString(CMN_TRACKER_NAME);
						String phone = c.getString(CMN_TRACKER_PHONE);
						// Loaded phones always start with '+'. The column must be non-empty, as
						// charAt(0) throws otherwise.
						if (phone.charAt(0) != '+')
							phone = "+" + phone;

						Tracker tracker = new Tracker(id, name, phone);
						add(tracker);

					} while (c.moveToNext());
				} finally {
					c.close();
				}
			}
		}
	}

	public void removeAll() {
		// DELETE FROM database
		SQLiteDatabase mDb = DbAdapter.open();
		if (mDb != null) {

			// Delete all rows
			mDb.delete("Trackers", null, null);

			clear();
		}

	}

	/**
	 * Added to the list only when save succeeds.
	 */
	public boolean addTracker(Tracker tracker) {
		boolean result = tracker.save();
		if (result)
			add(tracker);
		return result;
	}

	/**
	 * Linear search; null if no tracker has this id.
	 */
	public Tracker getItemById(int trackerId) {
		Iterator<Tracker> iter = this.iterator();
		while (iter.hasNext()) {
			Tracker tracker = iter.next();
			if (tracker.getId() == trackerId)
				return tracker;
		}
		return null;
	}
	
	/**
	 * Получить или создать трекер.
	 * 
	 * @param phone
	 */
	public Tracker getOrCreateTracker(String phone) {
		// найдем трекер с таким телефоном
		Tracker tracker = null;
		// The phone is compared as given, ignoring case, so a number without the leading '+' does
		// not match one loaded with it.
		for (Tracker tr : this) {
			if (tr.phone.compareToIgnoreCase(phone) == 0) {
				tracker = tr;	
				break;
			}
		}

		// если не нашли
		if (tracker == null) {
			// создаем новый трекер
			tracker = new Tracker(-1, "Трекер", phone);
			// If save fails, the new tracker is still returned but is not added to the list.
			addTracker(tracker);
		}
		return tracker;
	}
}
