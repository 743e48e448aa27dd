/*
 * Named map point with style, folder and optional photo, stored as one row of the Points table. id
 * -1 marks an unstored point: save inserts it and keeps the new row id, and later saves update
 * that row. zoomTo centres the map on the point and closes the given screens.
 */
package com.fenrario.formap.drawing;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.fenrario.formap.classes.Folder;
import com.fenrario.formap.classes.Photo;
import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.utils.Globals;

import java.io.File;
import java.io.IOException;

public class GeoPointSingle extends GeoPointExt
{
	public int id = -1;
	public int bitmapId = 0;
	public String name = null;
	public String imageName = "";
	public float thumbnailAngle = 0;
	private Photo photo = null;
	public int folderId = -1;
	public boolean selected = false;

	public GeoPointSingle(int id, int lat, int lng, String name)
	{
		super(lat, lng);
		this.name = name;
		this.id = id;
	}

	public GeoPointSingle(Location location, String name)
	{
		super(location);
		this.name = name;
	}

	public boolean getVisible()
	{
		// False whenever the point overlay is off; with a folder, both the point and its folder
		// must be visible, and an id that finds no folder counts as visible.
		boolean result = false;
		if (Overlays.point.visible) {
			if (folderId == -1) {
				result = visible;
			} else {
				if (visible) {
					Folder folder = Globals.getFolders().getFolder(folderId);
					result = (folder != null) ? folder.getVisible() : true;
				}
			}
		}
		return result;
	}

	public void clearThumnail()
	{
		if (photo != null) photo.clearThumbnail();
	}

	public Photo getPhoto()
	{
		// Built lazily on first request; an IOException leaves photo null, so the next call tries
		// again.
		if ((photo == null) && (IsImage())) {
			try {
				photo = new Photo(imageName);
			} catch (IOException e) {}
		}
		return photo;
	}

	public boolean IsImage()
	{
		return (imageName != null) && (imageName.length() > 0);
	}

	public String getImagePath()
	{
		// A null name yields an empty string; otherwise the name is appended to a fixed directory.
		return (imageName == null) ? "" : "/sdcard/Formap/\u0424\u043e\u0442\u043e/" + imageName;
	}

	public void removeImage()
	{
		if (IsImage())
		{
			File f = new File(getImagePath());
			f.delete();
		}
	}

	public boolean save()
	{
		SQLiteDatabase db = DbAdapter.open();
		if (db == null) return false;

		ContentValues vals = new ContentValues();
		vals.put("Name", name);
		vals.put("Lat", getLatitudeE6());
		vals.put("Lng", getLongitudeE6());
		vals.put("Accuracy", accuracy);
		vals.put("Time", time);
		vals.put("Style", bitmapId);
		vals.put("Visible", visible);
		vals.put("ImagePath", imageName);
		vals.put("FolderId", folderId);
		if (id != -1) {
			db.update("Points", vals, "Id = " + id, null);
		} else {
			// insert returns the new row id, or -1 on failure, which leaves the point marked as
			// unstored.
			id = (int) db.insert("Points", null, vals);
		}
		return true;
	}

	public boolean remove()
	{
		SQLiteDatabase db = DbAdapter.open();
		if (db == null) return false;
		try {
			// The image file is deleted before the row; any exception returns false, possibly
			// after the file is already gone.
			removeImage();
			db.delete("Points", "Id = " + id, null);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public void zoomTo(Activity activityToClose)
	{
		// show current point
		Globals.mapView.getController().setCenter(this);
		// Zoom is only raised to 13, never lowered, so a closer view is kept.
		if (Globals.mapView.getZoomLevel() < 13) {
			Globals.mapView.getController().setZoom(13);
		}

		if (activityToClose != null) activityToClose.finish();
		if (Globals.pointsActivity != null) {
			Globals.pointsActivity.finish();
		}
		
		visible = true;
		Overlays.point.visible = true;

		Globals.invalidateMapView();
	}

}
