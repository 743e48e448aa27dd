/*
 * List of trackers with find-or-create by phone number, an add that saves before adding, and a
 * wipe of the Trackers table.
 */
package app.model;

import android.database.sqlite.SQLiteDatabase;

import app.mapdata.MapDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class TrackerList extends ArrayList<Tracker> {
	public Tracker getOrCreate(String phone) {
		Tracker found = null;
		for (Iterator<Tracker> i = iterator(); i.hasNext(); ) {
			Tracker tracker = i.next();
			// Phone numbers are compared ignoring case.
			if (tracker.phone.compareToIgnoreCase(phone) == 0) {
				found = tracker;
				break;
			}
		}
		// A new tracker gets a default name and joins the list only if save succeeds, but it is
		// returned either way.
		if (found == null) {
			found = new Tracker(-1, "Трекер", phone);
			if (found.save())
				this.add(found);
		}
		return found;
	}

	public void clearAll() {
		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db != null) {
			db.delete("Trackers", null, null);
			// The in-memory list is cleared only when the database opened.
			clear();
		}
	}

	public boolean addTracker(app.model.Tracker trkDef) {
		if (trkDef.save()) {
			add(trkDef);
			return true;
		}
		return false;
	}
}
