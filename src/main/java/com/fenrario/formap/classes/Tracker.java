/*
 * Represents a tracker row in the "Trackers" table, holding a name and a phone. An id of -1 means
 * the tracker is not yet saved; save() then inserts and keeps the row id, and otherwise updates.
 * Child tracks are the tracks in the global track overlay whose trackerId equals this id.
 */
package com.fenrario.formap.classes;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.position.Track;

import java.util.ArrayList;

/**
 * Трекер, созданный пользователем
 * 
 */
public class Tracker {

	public String name;

	public String phone;

	private int id;
	
	/**
	 * Starts at 0 and changes only when refreshChildTracks runs, so it can lag behind the overlay
	 * list.
	 */
	private int childTracksCount;

	public Tracker(int id, String name, String phone) {
		this.id = id;
		this.name = name;
		this.phone = phone;
	}

	public boolean save() {
		SQLiteDatabase mDb = DbAdapter.open();
		if (mDb != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("Name", name);
			initialValues.put("Phone", phone);
			if (this.id != -1)
				mDb.update("Trackers", initialValues, "Id = " + id, null);
			else
				id = (int) mDb.insert("Trackers", null, initialValues);
			return true;
		}
		return false;
	}

	public boolean removeFromDatabase() {
		SQLiteDatabase mDb = DbAdapter.open();
		if (mDb != null) {
			// Returns true only if a row was deleted; this tracker's tracks are left untouched.
			return mDb.delete("Trackers", "Id = " + id, null) > 0;
		}
		return false;
	}
	
	public int getChildTracksCount() {
		return childTracksCount;
	}

	/**
	 * Пересчитать количество дочерних треков.
	 */
	public void refreshChildTracks() {
		Tracks tracks = Overlays.track.list;
		childTracksCount = 0;
		for (Track track : tracks) {
			if (track.trackerId == getId())
				childTracksCount++;
		}
	}

	public ArrayList<Track> getChildTracks() {
		ArrayList<Track> list = new ArrayList<Track>();
		Tracks tracks = Overlays.track.list;
		for (Track track : tracks) {
			if (track.trackerId == getId())
				list.add(track);
		}
		return list;
	}
	
	/**
	 * Picks the track with the largest time, and the first one wins a tie; tracks with time 0 or
	 * less are never chosen, so null comes back when no track has a positive time.
	 */
	public Track getLastTack() {
		Track lastTrack = null;
		ArrayList<Track> tracks = getChildTracks();
		long lastTime = 0;
		for (Track track : tracks) {
			if (track.time > lastTime) {
				lastTime = track.time;
				lastTrack = track;
			}
		}
		return lastTrack;
	}

	public int getId() {
		return id;
	}
}
