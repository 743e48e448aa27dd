/*
 * Persists a GPS track, kept in memory as a list of points, to the TrackPoints and Tracks tables
 * of the map database. Each point row is keyed by TrackId plus a 1-based PointId equal to its
 * position in the list, so load, save, addPoint and updatePointFlags all depend on the list order
 * matching PointId order. Track metadata comes from toContentValues, and length and getBounds are
 * computed from the points in memory.
 */
package app.gps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.map.style.Extents;
import app.map.style.TrackPoint;
import app.mapdata.MapDatabase;
import app.model.Folder;
import app.text.TextUtil;
import app.util.AppConfig;

import java.util.ArrayList;

public class Track extends ArrayList<TrackPoint> {
   public boolean visible = true;
   public String name = "";
   public Extents bounds = null;
   public int color = 0xFFFF0000;
   public int id = -1;
   public TrackPoint lastPoint = null;
   public int trackerId = -1;
   public int folderId = -1;
   public boolean selected = false;
   public long startTime;

   /**
    * Only visible points count. With connectLastFirst, at least three visible points are needed.
    * For visible A, B and C the result is AB + BC + CA.
    */
   public float length(boolean connectLastFirst) {
      float ret = 0.0f;
      // zkratka - viditelne body
      ArrayList<TrackPoint> pts = new ArrayList<>();
      for (TrackPoint tp : this) {
         if (tp.visible)
            pts.add(tp);
      }
      if ((pts.size() < 2) && (!connectLastFirst))
         return 0.0f;
      if ((pts.size() < 3) && (connectLastFirst))
         return 0.0f;
      // zpocitat delku
      for (int j = 1; j < pts.size(); j++) {
         ret += MapHelper.geoDistance(pts.get(j - 1), pts.get(j));
      }
      // pripocist uzavirajici segment
      if (connectLastFirst)
         ret += MapHelper.geoDistance(pts.get(pts.size() - 1), pts.get(0));
      return ret;
   }

   public final ContentValues toContentValues() {
      ContentValues values = new ContentValues();
      values.put("Name", name);
      values.put("Visible", visible);
      values.put("Color", color);
      values.put("TrackerId", trackerId);
      values.put("FolderId", folderId);
      return values;
   }

   /**
    * The point is added to the list only when the database opened. Because it is added first,
    * size() gives the new 1-based PointId, so the third point gets PointId 3.
    */
   public void addPoint(TrackPoint tp) {
      SQLiteDatabase db = MapDatabase.openDatabase();
      if (db != null) {
         add(tp);
         ContentValues values = tp.toContentValues();
         values.put("TrackId", id);
         values.put("PointId", size());
         values.put("Manual", tp.manual ? 1 : 0);
         db.insert("TrackPoints", null, values);
      }
   }

   /**
    * When bounds is null, the extents are computed fresh from all points on every call and are not
    * stored. On an empty track, left and bottom stay at Integer.MAX_VALUE and right and top at
    * Integer.MIN_VALUE.
    */
   public Extents getBounds() {
      Extents result = bounds;
      if (result == null) {
         int left = Integer.MAX_VALUE;
         int right = Integer.MIN_VALUE;
         int bottom = Integer.MAX_VALUE;
         int top = Integer.MIN_VALUE;
         for (TrackPoint tp : this) {
            if (tp.getLongitudeE6() < left)
               left = tp.getLongitudeE6();
            if (tp.getLongitudeE6() > right)
               right = tp.getLongitudeE6();
            if (tp.getLatitudeE6() < bottom)
               bottom = tp.getLatitudeE6();
            if (tp.getLatitudeE6() > top)
               top = tp.getLatitudeE6();
         }
         result = new Extents(left, right, bottom, top);
      }
      return result;
   }

   /**
    * A track in a folder is visible only if its own flag is set and the folder is effectively
    * visible. A folder id that cannot be found counts as visible.
    */
   public boolean isVisible() {
      if (folderId == -1)
         return visible;
      else {
         if (!visible)
            return false;
         Folder f = AppConfig.loadFolders().getById(folderId);
         return (f != null) ? f.isEffectivelyVisible() : true;
      }
   }

   /**
    * Reads columns by position from an all-columns query, so it depends on the TrackPoints column
    * order. Returns false when no point rows exist for this id.
    */
   public boolean load() {
      clear();
      SQLiteDatabase db = MapDatabase.openDatabase();
      if (db != null) {
         // body
         Cursor cursor = db.query("TrackPoints", null, TextUtil.newBuilder("TrackId = ").append(id).toString(), null, null, null,
                 "PointId");
         try {
            if (cursor.moveToFirst()) {
               // startTime is taken from the first row in PointId order, so it equals the first
               // point's time.
               startTime = cursor.getLong(5);
               do {
                  TrackPoint tp = new TrackPoint(cursor.getInt(2), cursor.getInt(3));
                  tp.accuracy = cursor.getFloat(4);
                  tp.time = cursor.getLong(5);
                  tp.visible = cursor.getInt(6) != 0;
                  tp.manual = cursor.getInt(7) != 0;
                  add(tp);
               } while (cursor.moveToNext());
            }
         } finally {
            cursor.close();
         }
      }
      return size() > 0;
   }

   /**
    * Runs inside a transaction so that the track row and its point rows are deleted together or
    * not at all.
    */
   public boolean delete() {
      boolean ret = false;
      SQLiteDatabase db = MapDatabase.openDatabase();
      if (db != null) {
         db.beginTransaction();
         try {
            db.delete("Tracks", "Id = " + id, null);
            db.delete("TrackPoints", "TrackId = " + id, null);
            db.setTransactionSuccessful();
            ret = true;
         } finally {
            db.endTransaction();
         }
      }
      return ret;
   }

   public boolean save() {
      SQLiteDatabase db = MapDatabase.openDatabase();
      if (db != null) {
         db.beginTransaction();
         try {
            ContentValues values = toContentValues();
            try {
               // The new row id replaces id before any point is written, so the points link to the
               // freshly inserted track.
               id = (int)db.insert("Tracks", null, values);
            } catch (Exception e) {
            }
            // point ids are 1-based, as in addPoint and updatePointFlags
            int i = 1;
            for (TrackPoint tp : this) {
               values = tp.toContentValues();
               values.put("PointId", i++);
               values.put("TrackId", id);
               values.put("Manual", tp.manual ? 1 : 0);
               db.insert("TrackPoints", null, values);
            }
            db.setTransactionSuccessful();
         } finally {
            db.endTransaction();
         }
      }
      return true;
   }

   public void updatePointFlags() {
      SQLiteDatabase db = MapDatabase.openDatabase();
      if (db != null) {
         try {
            int i = 1;
            for (TrackPoint tp : this) {
               ContentValues values = new ContentValues();
               values.put("Visible", tp.visible ? 1 : 0);
               values.put("Manual", tp.manual ? 1 : 0);
               // Rows are matched by list position, not by any stored key. An exception ends the
               // loop and is discarded, and there is no transaction, so earlier rows stay updated.
               db.update("TrackPoints", values, "TrackId = " + id + " AND PointId = " + i++, null);
            }
         } catch (Exception e) {
         }
      }
   }

   public void update() {
      SQLiteDatabase db = MapDatabase.openDatabase();
      if (db != null) {
         ContentValues values = toContentValues();
         try {
            db.update("Tracks", values, "Id = " + id, null);
         } catch (Exception e) {
         }
      }
   }
}
