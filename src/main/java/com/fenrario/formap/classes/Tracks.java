/*
 * Keeps an in-memory list of tracks that mirrors the tracks table of the shared database returned
 * by DbAdapter.open. load appends one Track per table row, and each track loads its own points.
 * removeTracks empties the tracks and track-points tables and then the list. The lookups scan only
 * the list, so they see just what load or addSmsTrack put there.
 */
package com.fenrario.formap.classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.position.Track;
import com.fenrario.formap.utils.StringFormatter;

import java.util.ArrayList;

public class Tracks extends ArrayList<Track> {
	/**
	 * Positions in the unprojected query in load, so they follow the table's column order: Id,
	 * Name, Visible, Color, TrackerId, FolderId as created in DbAdapter.
	 */
	private final int CMN_TRACK_NAME = 1;
	private final int CMN_TRACKID = 0;
	private final int CMN_TRACK_VISIBLE = 2;
	private final int CMN_TRACK_COLOR = 3;
	private final int CMN_TRACKER_ID = 4;
	private final int CMN_FOLDER_ID = 5;
	
	public void removeTracks(){
		SQLiteDatabase db=DbAdapter.open();
		if (db != null) {

			// If either delete throws, endTransaction runs without setTransactionSuccessful, both
			// deletes roll back and clear below is not reached.
			db.beginTransaction();
			try {
				db.delete(DbAdapter.TABLE_TRACKS, null, null);
				db.delete(DbAdapter.TABLE_TRACKS_POINTS, null, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				}
		}
		this.clear();
	}
	
	/**
	 * Appends to the current contents without clearing them; an empty table leaves the list as it
	 * was.
	 */
	public void load() {
		SQLiteDatabase db = DbAdapter.open();

		if (db != null) {
			Cursor cursor = db.query(DbAdapter.TABLE_TRACKS, // The table to query 
									null, // The columns to return 
									null, // The columns for the where clause 
									null, // The values for the where clause 
									null, // don't group the rows 
									null, // don't filter by row groups 
									null // The sort order
									);
			if (cursor.moveToFirst()) {
				try {
					do {
						Track track = new Track();
						track.trackId = cursor.getInt(CMN_TRACKID);
						track.name = cursor.getString(CMN_TRACK_NAME);
						// Any non-zero stored value counts as visible.
						track.visible = cursor.getInt(CMN_TRACK_VISIBLE) != 0;
						track.color = cursor.getInt(CMN_TRACK_COLOR);
						track.trackerId = cursor.getInt(CMN_TRACKER_ID);
						track.folderId = cursor.getInt(CMN_FOLDER_ID);
						track.loadPoints();
						add(track);
					} while (cursor.moveToNext());
				} finally {
					cursor.close();
				}
			}
		}
	}
		
	public Track getTrack(int trackId){
		for (Track track: this)
			if (track.trackId == trackId)
				return track;
		return null;
	}
	
	/**
	 * A track matches when its tracker id is equal and StringFormatter.sameDay puts its time on
	 * the same day, so messages from one tracker on one day share one track.
	 */
	public Track getTodaysSmsTrack(int trackerId, long time, String trackerName){
		for (Track track: this)
			if (track.trackerId == trackerId)
				if (StringFormatter.sameDay(track.time, time))
					return track;

		return addSmsTrack(time, trackerId, trackerName);
		}
		
	public Track addSmsTrack(long time, int trackerId, String trackerName) {
		// create and save a new track
		Track trk = new Track();
		// For a tracker named Boat this gives "Boat " followed by the day text from formatDateDay.
		trk.name = trackerName + " " + StringFormatter.formatDateDay(time);
		trk.time = time;
		trk.trackerId = trackerId;
		trk.save();
		// Added after saving so that later calls for the same tracker and day find it in the list.
		add(trk);
		return trk;
	}
	
}
