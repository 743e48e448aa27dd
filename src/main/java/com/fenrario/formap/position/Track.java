/*
 * Holds a track as an ordered list of map points with display attributes such as colour,
 * visibility and folder, and mirrors it in the SQLite tables Tracks and TrackPoints. Points are
 * stored with a PointId equal to their 1-based position in the list. save inserts the track and
 * all of its points, addPoint appends one point, updatePointState rewrites point flags by that
 * numbering, and loadPoints rebuilds the list ordered by PointId. All per-track statements filter
 * on trackId, so it must hold the database row id first, either from save or set by the caller.
 * Geometry helpers compute length, area and bounds, and they move the map through CurrentExtents
 * and Globals.mapView.
 */
package com.fenrario.formap.position;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.fenrario.formap.classes.Folder;
import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.drawing.Extents;
import com.fenrario.formap.drawing.GeoPointExt;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.utils.Globals;

import java.util.ArrayList;
import java.util.List;

public class Track extends ArrayList<GeoPointExt>
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * loadPoints sets this from the first point row.
	 */
	public long time; // Start time
	public boolean visible = true;
	public String name = "";
	/**
	 * When set, getExtents returns it as is; otherwise the bounds are computed from the points on
	 * each call.
	 */
	protected Extents extents = null;
	public int color = Color.RED;
	/**
	 * Stays -1 until save stores the row id returned by the insert.
	 */
	public int trackId = -1;
	public GeoPointExt tapPoint = null; // Point clicked on this track
	public int trackerId = -1;
	public int folderId = -1;
	public boolean selected = false;
	
	/**
	 * Column positions read by loadPoints from a query with a null column list, so they follow the
	 * column order of the TrackPoints table.
	 */
	private final int CMN_POINTID  = 0;
	private final int CMN_TRACKID  = 1;
	private final int CMN_LATITUDE = 2;
	private final int CMN_LONGITUDE= 3;
	private final int CMN_ACCURACY = 4;
	private final int CMN_TIME     = 5;
	private final int CMN_VISIBLE  = 6;
	private final int CMN_MANUAL   = 7;
	
	public boolean getVisible()
	{
		// Without a folder, only the track's own flag counts. With a folder, both the track and
		// its folder must be visible, and a folder id that no longer resolves counts as visible.
		if (this.folderId == -1)
			return visible;
		
		if (!visible)
			return false;
		
		Folder folder = null;
		folder = Globals.getFolders().getFolder(folderId);
		return (folder == null) ? true : folder.getVisible();
	}
	
	public long getTime()
	{
		return time;
	}
	
	/*
	 * Return the visible count points
	 */
	public int getVisibleCount()
	{
		int count = 0;
		for (GeoPointExt pnt : this)
		{
			if (pnt.visible)
				count++;
		}
		return count;
	}
	
	/*
	 * Area defined by a track
	 */
	public double getArea()
	{
		return CurrentExtents.getArea(this);
	}
	
	/*
	 * Return the track's length
	 */
	public float getFullLength() 
	{
		// Includes hidden points, unlike getLength.
		if (size() < 2)
			return 0;

		float length = 0;
		for (int i = 1; i < this.size(); i++) 
		{
			GeoPointExt beforePnt = this.get(i - 1);
			GeoPointExt afterPnt = this.get(i);
			length = length + CurrentExtents.distance(beforePnt,afterPnt);
		}

		return length;
	}	
	
	/*
	 * Compute the length of the track
	 */
	public float getLength(boolean closed)
	{
		// Only visible points count, so hidden points are skipped over: for visible A, B and C the
		// open length is AB + BC, and the closed length adds CA.
		List<GeoPointExt> visiblePoints = new ArrayList<GeoPointExt>();
		for (GeoPointExt pnt : this)
		{
			if (pnt.visible)
				visiblePoints.add(pnt);
		}
		
		// An open path needs two visible points and a closed ring needs three; with fewer the
		// length is 0.
		if ((visiblePoints.size() < 2) && !closed)
			return 0;

		if ((visiblePoints.size() < 3) && closed)
			return 0;

		float length = 0;
		for (int i = 1; i < visiblePoints.size(); i++) 
		{
			GeoPointExt beforePnt = visiblePoints.get(i - 1);
			GeoPointExt afterPnt = visiblePoints.get(i);
			length = length + CurrentExtents.distance(beforePnt,afterPnt);
		}
		
		if (closed)
		{
			GeoPointExt beforePnt = visiblePoints.get(visiblePoints.size()-1);
			GeoPointExt afterPnt = visiblePoints.get(0);
			length = length + CurrentExtents.distance(beforePnt,afterPnt);
		}
		
		return length;
	}

	/*
	 * Retrieve extents from the track
	 */
	public Extents getExtents()
	{
		if (extents != null)
			return extents;

		// The bounds start inverted so that the first point sets all four; an empty track keeps
		// the MAX_VALUE and MIN_VALUE extremes.
		int lngMin = Integer.MAX_VALUE;
		int lngMax = Integer.MIN_VALUE;
		int latMin = Integer.MAX_VALUE;
		int latMax = Integer.MIN_VALUE;
		for (GeoPointExt pnt : this)
		{
			if (pnt.getLongitudeE6() < lngMin)
				lngMin = pnt.getLongitudeE6();
			if (pnt.getLongitudeE6() > lngMax)
				lngMax = pnt.getLongitudeE6();
			if (pnt.getLatitudeE6() < latMin)
				latMin = pnt.getLatitudeE6();
			if (pnt.getLatitudeE6() > latMax)
				latMax = pnt.getLatitudeE6();
		}
		return new Extents(lngMin, lngMax, latMin, latMax);
	}

	/*
	 * Zoom map to track
	 */	
	public void zoomTo()
	{
		Extents extents = this.getExtents();
		CurrentExtents.set(extents);
		Overlays.track.visible = true;
		visible = true; // Force display selected track		
	}

	/*
	 * Zoom to last point in track
	 */
	public void zoomToLastPoint()
	{
		if (this.size() > 0)
		{
			Globals.mapView.getController().setCenter(this.get(this.size() - 1));
			// Raises the zoom to at least 13 but never lowers it.
			if (Globals.mapView.getZoomLevel() < 13)
			{
				Globals.mapView.getController().setZoom(13);
			}
			Overlays.track.visible = true;
			visible = true; // Force display selected track
		}		
	}
	
	/*
	 * Delete the track from database
	 */
	public boolean removeFromDatabase()
	{
		boolean result = false;
		
		SQLiteDatabase db = DbAdapter.open();
		if (db != null)
		{
			// Both deletes run in one transaction, so the track row and its points are removed
			// together; result becomes true only if neither delete throws.
			db.beginTransaction();
			try
			{
				db.delete("Tracks", "Id = " + this.trackId, null);
				db.delete("TrackPoints", "TrackId = " + this.trackId, null);
				db.setTransactionSuccessful();
				result = true;
			}
			finally
			{
				db.endTransaction();
			}
		}
		return result;
	}

	/* 
	 * Update the PointState of the Track in the database
	 */
	public void updatePointState()
	{
		SQLiteDatabase db = DbAdapter.open();
		try
		{
			if (db != null)
			{
				// PointId is the list position plus one, so the right rows are updated only while
				// the list order matches what was stored.
				int pointId = 1;
				for (GeoPointExt pnt : this)
				{
					ContentValues cv = new ContentValues();
					cv.put("Visible", pnt.visible ? 1 : 0);
					cv.put("Manual", pnt.manual ? 1 : 0);
					db.update("TrackPoints", cv, "TrackId = " + this.trackId + " AND PointId = " + pointId++ , null);
					// We may check the number of rows updated, but it should be 1 anyway  
				}
			}
		}
		catch (Exception ex)
		{}
	}

	/*
	 * Return the track's values for the database
	 */
	private ContentValues getContentValues()
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("Name", name);
		contentValues.put("Visible", visible);
		contentValues.put("Color", color);
		contentValues.put("TrackerId", trackerId);
		contentValues.put("FolderId", folderId);
		return contentValues;
	}

	/*
	 * Update the visibility and label of the Track in the database
	 */
	public void updateTrackState()
	{
		SQLiteDatabase db = DbAdapter.open();
		if (db != null)
		{
			final ContentValues cv = getContentValues();
			try
			{				
				db.update("Tracks", cv, "Id = " + this.trackId, null);
				// We may check the number of rows updated, but it should be 1 anyway
			}
			catch (Exception ex)
			{}
		}
	}
	
	/*
	 * Save the track in database
	 */
	public boolean save()
	{
		SQLiteDatabase db = DbAdapter.open();
		if (db != null)
		{
			db.beginTransaction();
			try
			{
				// Point ids start at 1, as in addPoint and updatePointState
				int pointId = 1;
				final ContentValues cv = getContentValues();
				try
				{
					// The new row id becomes trackId and is written into each point row; if the
					// insert throws, trackId keeps its previous value.
					trackId = (int)db.insert("Tracks", null, cv);
				}
				catch (Exception ex1)
				{}
				for (GeoPointExt loc : this)
				{
	    			final ContentValues cvLoc = loc.getValues();
	    			cvLoc.put("PointId", pointId++);
					cvLoc.put("TrackId", trackId);
					cvLoc.put("Manual", loc.manual ? 1 : 0);
					db.insert("TrackPoints", null, cvLoc);
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		return true;
	}
	
	/*
	 * Add a point to a track in memory and database
	 */
	public void addPoint(final GeoPointExt pnt)
	{
		final SQLiteDatabase db = DbAdapter.open();
		if (db != null)
		{
			// The point joins the list only when the database opens, which keeps the list and the
			// table in step; size() after the add gives its PointId, so the fourth point gets 4.
			add(pnt);
			final ContentValues cv = pnt.getValues();
			cv.put("TrackId", trackId);
			cv.put("PointId", size());
			cv.put("Manual", pnt.manual ? 1 : 0);
			db.insert("TrackPoints", null, cv);
		}
		
	}
	
	/*
	 * Load the track from the database
	 */
	public boolean loadPoints()
	{
		// Clearing first means a failed open or an empty result leaves the track empty and returns
		// false.
		clear();
		SQLiteDatabase db = DbAdapter.open();
		if (db != null)
		{
			final Cursor cursor = db.query("TrackPoints", 
										null, 
										"TrackId = " + trackId, 
										null, 
										null, 
										null, 
										"PointId");
			try
			{
				if (cursor.moveToFirst())
				{
					// Rows are ordered by PointId, so the track time comes from the point with the
					// lowest PointId.
					time = cursor.getLong(CMN_TIME);
					do
					{
						final GeoPointExt pnt = new GeoPointExt(cursor.getInt(CMN_LATITUDE), cursor.getInt(CMN_LONGITUDE));
						pnt.accuracy = cursor.getFloat(CMN_ACCURACY);
						pnt.time     = cursor.getLong(CMN_TIME);
						pnt.visible  = cursor.getInt(CMN_VISIBLE) != 0;
						pnt.manual   = cursor.getInt(CMN_MANUAL)  != 0;
						add(pnt);
					}
					while (cursor.moveToNext());
				}
			} 
			finally
			{
				cursor.close();
			}
		}
		return (this.size() > 0);		
	}
	
}
