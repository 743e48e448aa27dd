/*
 * In-memory list of tracks loaded from the Tracks table, with lookup by id and a find-or-create of
 * a tracker's track for a given day.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.gps.Track;
import app.mapdata.MapDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TrackList extends ArrayList<Track> {
	public Track getOrCreateTrack(int trackerId, long startTime, String trackerName) {
		Track targetTrack = null;
		for (Iterator<Track> i = iterator(); i.hasNext(); ) {
			Track trk = i.next();
			if (trk.trackerId == trackerId) {
				// +/- сутки
				boolean equalDate;
				// A track matches when its start is less than 24 hours from startTime and both
				// fall on the same local weekday. For example, 23:00 and 01:00 the next day differ
				// in getDay and do not match.
				if (Math.abs(trk.startTime - startTime) >= 24*3600*1000)
					equalDate = false;
				else {
					Date date1 = new Date(trk.startTime);
					Date date2 = new Date(startTime);
					equalDate = date1.getDay() == date2.getDay();
				}
				if (equalDate) {
					targetTrack = trk;
					break;
				}
			}
		}
		if (targetTrack == null) {
			// Create track in database
			Track trk = new Track();
			// The name is the tracker name plus day.month of the start, e.g. "Car 05.03" for 5
			// March, or a fixed undefined-date label when startTime is 0.
			trk.name = trackerName + " " + (startTime != 0 ? String.format("%02d.%02d", (new Date(startTime)).getDate(),
				(new Date(startTime)).getMonth() + 1) : "не определено");
			trk.startTime = startTime;
			trk.trackerId = trackerId;
			trk.save();
			add(trk);
			return trk;
		}
		else
		return targetTrack;
	}

	public void load() {
		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db == null)
			return;
		Cursor tr = db.query("Tracks", null, null, null, null, null, null);
		// An empty table only closes the cursor. Rows are always appended, and existing entries
		// are not cleared first.
		if (!tr.moveToFirst()) {
			tr.close();
			return;
		}
		try {
			do {
				Track trk = new Track();
				// Columns are read by position, so the Tracks column order must be id, name,
				// visible, color, tracker id, folder id.
				trk.id = tr.getInt(0);
				trk.name = tr.getString(1);
				trk.visible = tr.getInt(2) != 0;
				trk.color = tr.getInt(3);
				trk.trackerId = tr.getInt(4);
				trk.folderId = tr.getInt(5);
				trk.load();
				add(trk);
			} while (tr.moveToNext());
		}
		finally {
			tr.close();
		}
	}

	public Track getById(int id) {
		for (Track track : this)
			if (track.id == id)
				return track;
		return null;
	}
}
