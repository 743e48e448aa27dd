/*
 * Keeps the user's points, read from the Points table when the overlay is built, and draws each
 * visible one inside the current extents as its marker bitmap, with an optional name label. The
 * navigation target is drawn as a dot instead. A tap normally opens the point dialog for the
 * nearest visible point within a radius derived from the zoom. In placing mode, draw puts a cross
 * at the extents centre and records it; a tap on that cross asks for confirmation and then for the
 * new point's name. Points can also be exported as one text file each.
 */
package com.fenrario.formap.overlays;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.fenrario.formap.activities.PointsActivity;
import com.fenrario.formap.classes.Marker;
import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.drawing.Extents;
import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.position.CurrentExtents;
import com.fenrario.formap.ui.InputDialog;
import com.fenrario.formap.ui.InputDialogListenerPoints;
import com.fenrario.formap.ui.PointDialog;
import com.fenrario.formap.ui.YesNoDialog;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.FileSystem;
import com.fenrario.formap.utils.Globals;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class PointOverlay extends MapOverlay {
	/**
	 * Measured in pixels: placing mode compares it directly, and normal taps turn it into meters
	 * for the current zoom.
	 */
	private static final int TAP_TOLERANCE=20;

	/**
	 * Zoom level from which MapOverlay.draw starts calling onDraw for this layer.
	 */
	public static final int MAX_ZOOM=13;
	
	/**
	 * In-memory copy of the Points rows, in the order load read them.
	 */
	public ArrayList<GeoPointSingle> list = new ArrayList<GeoPointSingle>();
	private Paint pen, penRed, penHalo, penCross;
	/**
	 * brushNav fills and penNav outlines the dot drawn for the navigation target.
	 */
	private Paint brushNav=null, penNav;

	public PointOverlay() 
	{
		type=OverlayType.Points;
		visible=true;
		
		pen = new Paint();
		pen.setStyle(Paint.Style.FILL);
		pen.setTextAlign(Paint.Align.LEFT);
		pen.setColor(Color.BLACK);
		pen.setAntiAlias(true);
		
		penRed = new Paint();
		penRed.setStyle(Paint.Style.STROKE); 
		penRed.setColor(Color.RED);

		penHalo = new Paint();
		penHalo.setStyle(Paint.Style.STROKE);
		penHalo.setTextAlign(Paint.Align.LEFT);
		penHalo.setColor(Color.argb(255,200,200,255));
		penHalo.setAntiAlias(true);
		penHalo.setStrokeWidth(4);
		
		penCross = new Paint();
		penCross.setStyle(Paint.Style.STROKE);
		penCross.setAntiAlias(true);
		penCross.setStrokeWidth(2);
		penCross.setColor(Color.RED);		
						
		brushNav = new Paint();
		brushNav.setStyle(Paint.Style.FILL);
		brushNav.setColor(Color.RED);

		penNav = new Paint();
		penNav.setStyle(Paint.Style.STROKE);
		penNav.setAntiAlias(true);
		penNav.setColor(Color.BLACK);

		
		// Points are loaded at once; when the database cannot be opened the list stays empty.
		load();
	}	
	
	public int getImageCount() {
		int count=0;
		for (GeoPointSingle p : list)
			if (p.IsImage())
				count++;
		
		return count;
	}
	
/**
* Переопределяемое
*/
	
	public int getId() {
		return LAYER_ID;
	}

	public String getName() {
		return "Точки";
	}
	
	public int getMaxScale() {
		return MAX_ZOOM;
	}

	public void refreshExtents() {
		// The bounds start from sentinels and widen to each point. An empty list leaves each
		// minimum at Integer.MAX_VALUE and each maximum at Integer.MIN_VALUE.
		extents.xMin = Integer.MAX_VALUE;
		extents.yMin = Integer.MAX_VALUE;
		extents.xMax = Integer.MIN_VALUE;
		extents.yMax = Integer.MIN_VALUE;

		for (GeoPointSingle pnt : list) {
			int x = pnt.getLongitudeE6();
			int y = pnt.getLatitudeE6();
			if (x < extents.xMin)
				extents.xMin = x;
			if (x > extents.xMax)
				extents.xMax = x;
			if (y < extents.yMin)
				extents.yMin = y;
			if (y > extents.yMax)
				extents.yMax = y;
		}
	}	
	
public final int LAYER_ID = 16777215; 	
	
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow, float radius) { 
		if (shadow)
			return;
		
		// Visibility is read from the shared Overlays.point instance.
		if (!Overlays.point.visible)
			return;

		Extents ext = CurrentExtents.get();
		
		Projection proj = mapView.getProjection();
		// The zoom-based size from MapOverlay.draw is used as the label text size: zoom 16 gives
		// 10 + 3 * 3 = 19.
		pen.setTextSize(radius);
		penHalo.setTextSize(radius);
		// Scales the marker hot spot to pixels: a hot spot of (8, 16) at density 2 places the
		// bitmap 16 px left of and 32 px above the point.
		float scaledDensity = Globals.getScaledDensity(Globals.mapActivity);
		
		for (GeoPointSingle pnt : list) {
			if (ext.within(pnt)) {
					// The navigation target is matched by reference and drawn as a 5 px red dot
					// with a black outline, whatever its own visible flag says.
					if (pnt == Globals.navPoint) {
						Point p = proj.toPixels(pnt, null);
						canvas.drawCircle(p.x, p.y, 5, brushNav);
						canvas.drawCircle(p.x, p.y, 5, penNav);
					} else if (pnt.getVisible()) 
					{
						Marker m = Globals.getMarkers().getMarker(pnt);
						
						Point p = proj.toPixels(pnt, null);
						
						float x = p.x - (scaledDensity * m.hotSpot.x);
						float y = p.y - (scaledDensity * m.hotSpot.y);

						canvas.drawBitmap(m.bitmap, x, y,null);
						canvas.drawCircle(p.x, p.y, 1, penRed);
						
						if (AppSettings.get(AppSettings.Enum.Labels)) {
							

							// The label begins at the bitmap's right edge, with its baseline at
							// three quarters of the bitmap's height.
							x+=m.bitmap.getWidth();
							y+=m.bitmap.getHeight()*0.75f;
							
							// The wide light halo is drawn first, so the black text on top stays
							// readable over the map.
							canvas.drawText(pnt.name, x, y, penHalo);
							canvas.drawText(pnt.name, x, y, pen);
						}
					}
			}
				
		}

		// The cross is redrawn at the extents centre on every frame, and the recorded screenPoint
		// and crossPoint are what onTap checks against.
		if (waitingForPosition) {
			
			final int width = 15;
			GeoPoint gp = CurrentExtents.get().center();
			Point p = mapView.getProjection().toPixels(gp, null);

			canvas.drawLine(p.x - width, p.y, p.x + width, p.y, penCross);
			canvas.drawLine(p.x, p.y - width, p.x, p.y + width, penCross);
			
			screenPoint = p;
			crossPoint = gp;
		}
	}
	
	/** Если это режим редактирования, которая дожидается, пока пользователь укажет положение на экране */
	public boolean waitingForPosition = false;

	/** Точка и ее отображение на экране */
	
	public GeoPoint crossPoint = null;
	public Point screenPoint = null;
	
	public boolean onTap (GeoPoint p, MapView mapView) {
		if (waitingForPosition) {
			Point pntTap = mapView.getProjection().toPixels(p, null);
			// The tap must fall within 20 px of the cross from the last draw; screenPoint is null
			// until one placing frame has been drawn.
			if (screenPoint != null && CurrentExtents.distance(screenPoint.x, screenPoint.y, pntTap.x, pntTap.y) < TAP_TOLERANCE) {
				final String title = "Зафиксировать точку?";
				final String text = "Положение точки будет зафиксировано.";
				YesNoDialog.show(Globals.mapActivity, title, text, new YesNoDialog.YesNoDialogListener() {
					@Override
					public void onConfirm() {
						// The point starts with id -1, an empty name and the current time. Placing
						// mode ends only on confirm, so cancelling keeps the cross on screen.
						GeoPointSingle point = new GeoPointSingle(-1, crossPoint.getLatitudeE6(), 
								crossPoint.getLongitudeE6(), "");
						point.time = System.currentTimeMillis();
						InputDialog.show(Globals.mapActivity, point.name, "Введите имя точки", 
								new InputDialogListenerPoints(Globals.mapActivity,point,true));
						waitingForPosition=false;
					}
					@Override
					public void onCancel() {}
				});
				
				return true;
			}
		} else 
		if (Overlays.point.visible) {
			// The pixel tolerance becomes a distance for this zoom: 20 px at 2.5 m per pixel gives
			// 50 m.
			float radius = TAP_TOLERANCE * CurrentExtents.getMetersPerPixel(mapView.getProjection());
			Extents ext = CurrentExtents.get();
			int d, dmin = Integer.MAX_VALUE;
			GeoPointSingle nearest = null;
				
			// Only visible points inside the current extents count. A strict less-than keeps the
			// first of several points at the same distance.
			for (GeoPointSingle pnt : list) {
				if (!pnt.getVisible())
					continue;
				
				if (ext.within(pnt)) {
					d = (int)CurrentExtents.distance(pnt, p);
					if (d < dmin) {
						nearest = pnt;
						dmin = d;
					}
				}
			}
			
			if ((dmin < radius) && (nearest != null)) 
			{
				PointDialog.prepare(Globals.mapActivity, nearest,null, 0).show();
				return true;
			}
	    } 
		return false;
	}
	
	/**
	 * The point joins the list only if its own save succeeds, so the list does not get ahead of
	 * the database.
	 */
	public boolean addPoint(GeoPointSingle pnt) {
		if (pnt.save()) {
			list.add(pnt);
			return true;
		}
		else
			return false;
	}
	
	public void load()  {
		SQLiteDatabase db = DbAdapter.open();
		if (db==null)
			return;
		
		Cursor cursor = db.query("Points", null, null, null, null, null, null);

		try {
			// Columns are read by position, in the Points table's order; an empty table adds
			// nothing, and the finally block closes the cursor on every path.
			if (cursor.moveToFirst())
				do {
					GeoPointSingle pnt = new GeoPointSingle(
							cursor.getInt(0), 	
							cursor.getInt(2), 
							cursor.getInt(3), 
							cursor.getString(1));
					pnt.accuracy = cursor.getFloat(4);
					pnt.time = cursor.getLong(5);
					pnt.bitmapId = cursor.getInt(6);
					pnt.visible = cursor.getInt(7) != 0;
					pnt.imageName = cursor.getString(8);
					pnt.folderId = cursor.getInt(9);
					list.add(pnt);
				} while (cursor.moveToNext()); 
		} finally {
			cursor.close();
		}
		
	}
	
	/**
	 * Writes one file per point, named after the point, with latitude and longitude to five
	 * decimals, then accuracy and time. Points with the same name write to the same file, and an
	 * I/O error on one point is printed while the loop goes on.
	 */
	public void savePoints(Context context) {
		if (list.size() == 0)
			return;

		String targetPath = "/sdcard/Formap/Точки/" + DbAdapter.dbName + "/";
		File targetFile;

		if (FileSystem.checkFolder(context, targetPath)) {
			for (GeoPointSingle point : list) {
        
				try {
					targetFile = new File(targetPath, point.name + ".txt");
					FileWriter writer = new FileWriter(targetFile);
					writer.append(String.format("%.5f; %.5f; %.1f; %d", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 
							point.accuracy, point.time));
					writer.append("\r\n");
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        
			}
			

		}
	
		
	}
	
	public void removeAll(){
		SQLiteDatabase db = DbAdapter.open();
		// Point images are removed even when the database cannot be opened, but rows and the list
		// are cleared only when it can.
		for (GeoPointSingle pnt : list)
			pnt.removeImage();
		
		if (db != null) {
			db.delete("Points", null, null);
			list.clear();
		}
	}

	
	/**
	 * Stores the image path without the photo folder prefix. A new point goes through addPoint and
	 * an existing one is saved again; then the points layer is made visible, the map is redrawn,
	 * and a PointsActivity caller refreshes its list.
	 */
	public static void SavePoint(Context context, GeoPointSingle point, String imagePath, boolean recentlyCreated) {
		try {
			point.imageName = imagePath.replace("/sdcard/Formap/Фото/", "");
			if (recentlyCreated)
				Overlays.point.addPoint(point); 
			else
				point.save();
			Overlays.point.visible = true;
			Globals.invalidateMapView();
			
			if (context instanceof PointsActivity) {
				((PointsActivity) context).getListView().invalidateViews();
			}
        } catch (Exception e) {}
	}
}
