/*
 * A named map point saved to the Points table, extending TrackPoint with an id, a style, a folder
 * and an optional photo. save inserts a new row when id is -1 and stores the returned row id, and
 * otherwise updates the existing row; delete removes the photo file and the row. isVisibleNow
 * combines the points overlay switch, the point's own flag and its folder's visibility, and
 * showOnMap centres the shared map view on the point.
 */
package app.map.style;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import app.model.Folder;
import app.model.ImageFile;
import app.mapdata.MapDatabase;
import app.support.FormapUtils;
import app.util.AppConfig;

import java.io.File;
import java.io.IOException;

public class Waypoint extends TrackPoint {

	/**
	 * -1 means the point is not yet stored; save relies on this to choose insert over update.
	 */
	public int id; 	
	public int style;
	public String name;	
	public String imagePath;
	public ImageFile image;
	/**
	 * -1 means the point is in no folder.
	 */
	public int folderId;	
	
	public boolean selected;

	public Waypoint(int id, int lat, int lng, String name) {
		super(lat, lng);
		
		this.id = id;
		
		this.style = 0;
		this.name = name;
		
		imagePath = "";
		image = null;
		folderId = -1;
		
		selected = false;
	}
	
	public Waypoint(Location location, String name) {
		
		super(location);

		id = -1;
		
		this.style = 0;
		this.name = name;
		
		imagePath = "";
		
		image = null;
		
		folderId = -1;
		
		selected = false;
	}
	
	/**
	 * Zooms in to at least level 13 and closes the calling screen and the points list. It marks
	 * the point and the points layer visible before refreshing the map.
	 */
	public void showOnMap(Activity screen) {
		AppConfig.mapView.getController().setCenter(this);
		
		if(AppConfig.mapView.getZoomLevel() < 13)
			AppConfig.mapView.getController().setZoom(13);
		
		if(screen != null)
			screen.finish();
		
		if(AppConfig.pointsActivity != null)
			AppConfig.pointsActivity.finish();
		
		this.visible = true;
		
		FormapUtils.pointsOverlay.visible = true;
		AppConfig.refreshMap();	
	}
	
	public boolean save() {
		SQLiteDatabase db = MapDatabase.openDatabase();

		if(db != null) {
			
			ContentValues cv = new ContentValues();

			cv.put("Name", name);
			
			cv.put("Lat", getLatitudeE6());
			cv.put("Lng", getLongitudeE6());
			cv.put("Accuracy", accuracy);
			cv.put("Time", time);
			cv.put("Style", style);
			cv.put("Visible", visible);
			cv.put("ImagePath", imagePath);			
			cv.put("FolderId", folderId);

			if (id != -1) {
				String where = "Id = " + id;
				db.update("Points", cv, where, null);
			} else {
				// insert returns -1 on failure, which leaves id at -1, so a later save tries
				// inserting again.
				id = (int)db.insert("Points", null, cv);
			}
			
			// True means a database was open, not that a row actually changed.
			return true;
		} else
			return false;
	}
	
	public boolean hasImage() {
		return imagePath != null && imagePath.length() > 0;
	}
	
	public String fullImagePath() {
		// imagePath is relative to the photos directory.
		return imagePath == null ? "" : AppConfig.photosDir + imagePath;
	}
	
	public ImageFile getImage() {
		
		// The image is loaded once and cached; if loading fails it stays null, so the next call
		// tries again.
		if(image == null && hasImage())
			
			try {
				image = new ImageFile(imagePath);
			} catch (IOException e) {
			}
		
		return image;		
	}
	
	public boolean isVisibleNow() {
		
		if(!FormapUtils.pointsOverlay.visible)
			return false;
		
		if(folderId == -1)
			return visible;
		else if(!visible)
			return false;
		else {
			Folder f = AppConfig.loadFolders().getById(folderId);
			// A folder id with no matching folder counts as visible.
			return (f != null) ? f.isEffectivelyVisible() : true;
		}
	}
	
	public boolean delete() {

		SQLiteDatabase db = MapDatabase.openDatabase();

		if(db != null) {
			try {
				if (hasImage()) {
					File f = new File(fullImagePath());
					f.delete();
				}
				
				db.delete("Points","Id = " + id, null);
				
				return true;
				
			} catch (Exception ex) {}
		}
		
		return false;
	}
}
