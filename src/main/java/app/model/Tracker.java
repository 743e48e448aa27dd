/*
 * Tracking device identified by phone number and stored in the Trackers table. Its tracks are
 * found by scanning the shared FormapUtils track list for a matching trackerId. save inserts the
 * row when id is -1 and stores the new row id, and otherwise updates it; delete removes only the
 * Trackers row.
 */
package app.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.gps.Track;
import app.mapdata.MapDatabase;
import app.support.FormapUtils;
import app.text.TextUtil;

import java.util.ArrayList;

public class Tracker {
	// Public
	public int    id;
	public String name;
	public String phone;
	/**
	 * Cached value that stays stale until updateTrackCount runs.
	 */
	public int    trackCount;

	// Methods
	public Tracker(int id, String name, String phone) {
		this.id = id;
		this.name = name;
		this.phone = phone;
	}

	public boolean delete() {
		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db == null)
			return false;
		else
			return db.delete("Trackers", "Id = " + id, null) > 0;
	}

	public boolean save() {
		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("Name", name);
			values.put("Phone", phone);

			if (id != -1)
				db.update("Trackers", values, TextUtil.newBuilder("Id = ").append(id).toString(), null);
			else
				this.id = (int)db.insert("Trackers", null, values);

			return true;
		}
		return false;
	}

	public ArrayList<Track> getTracks() {
		ArrayList<Track> tracks = new ArrayList<Track>();
		for (Track track : FormapUtils.lineLayer.tracks)
			if (track.trackerId == this.id)
				tracks.add(track);
		return tracks;
	}

	public Track getLastTrack() {
		Track lastTrack = null;
		long lastStart = 0L;
		for (Track track : getTracks()) {
			// Strict comparison starting from 0: tracks with startTime 0 or below are never
			// chosen, on a tie the first one wins, and null is returned when none qualify.
			if (track.startTime > lastStart) {
				lastTrack = track;
				lastStart = track.startTime;
			}
		}
		return lastTrack;
	}

	public void updateTrackCount() {
		trackCount = 0;
		for (Track track : FormapUtils.lineLayer.tracks)
			if (track.trackerId == this.id)
				trackCount++;
	}
}
