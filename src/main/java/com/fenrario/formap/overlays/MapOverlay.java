/*
 * Abstract base for the map's layers: it holds their extents, visibility and layer type. Its draw
 * hides the layer when it is invisible, on the shadow pass and below getMaxScale, and otherwise
 * passes a size that grows with zoom to the subclass onDraw. save writes the visibility into the
 * Layers table. Points and tracks layers are matched by Type, and a default row is inserted when
 * none exists; every other layer is matched by Id and is only updated.
 */
package com.fenrario.formap.overlays;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;

import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.drawing.Extents;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public abstract class MapOverlay extends Overlay {
	/**
	 * x holds longitude and y holds latitude, both in E6 units, as getCenter reads them.
	 */
	public Extents extents=new Extents();
	public boolean useBlocks=true;
	public OverlayType type;
	public boolean visible=true;
	public abstract String getName();
	public abstract int getId();
	public abstract int getMaxScale();
	
	/**
	 * Начиная с getMaxScale() размер растёт на 3 с каждым следующим уровнем зума
	 */
	
	public abstract void onDraw(Canvas canvas, MapView mapView, boolean shadow, float radius);
	public abstract void refreshExtents(); 

	public enum OverlayType {
		Polygon, 	
		Polyline,  
		Text,  
		Tracks,    
		Points,
	}
	
	public GeoPoint getCenter() {
		int xCenter = (extents.xMin + extents.xMax) / 2;
		int yCenter = (extents.yMin + extents.yMax) / 2;
		// GeoPoint takes latitude first, so the y midpoint comes before the x midpoint.
		return new GeoPoint(yCenter, xCenter);
	}


	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (visible) {
			if (!shadow) {
				int zoom = mapView.getZoomLevel();
				if (zoom >= getMaxScale()) {
					// The size starts at 10 at getMaxScale and grows by 3 per level: with a
					// maximum scale of 13 at zoom 15 it is 10 + 2 * 3 = 16.
					float radius = 10 + (zoom - getMaxScale()) * 3.0f;
					onDraw(canvas, mapView, shadow, radius);
				}
			}
		}
	}
	
	public void save(){
		SQLiteDatabase db = DbAdapter.open();
		
		if (db==null)
			return;
		
		// Points and tracks layers are looked up by their fixed Type value, 257 or 256, not by Id.
		if ((this instanceof PointOverlay) || (this instanceof TrackOverlay)) {
			int layerType = 
					this instanceof PointOverlay ? 
							Overlays.POINTS_OVERLAY_ID : Overlays.TRACKS_OVERLAY_ID;
					
			ContentValues values = new ContentValues();
			values.put("Visible", this.visible);
			boolean rec = DbAdapter.valueExists("Layers", "Type", layerType);
			if (!rec) {
				// The new row takes the current largest Id plus one, fixed default style values,
				// and getMaxScale as MaxScale.
				values.put("Id", DbAdapter.getMax("Layers", "Id") + 1);
				values.put("Name", this.getName());
				values.put("Type", layerType);
				values.put("MinScale", 1);
				values.put("MaxScale", this.getMaxScale());
				values.put("PenStyle", 0);
				values.put("PenWidth", 1);
				values.put("PenColor", 0);
				values.put("BrushStyle", 0);
				values.put("BrushColor", 0);
				values.put("Database", 0);
				values.put("ThemeMap", -1);
				db.insert("Layers", null, values);
			} else
				db.update("Layers", values, "[Type] = " + layerType, null);
		} else {
			ContentValues values = new ContentValues();
			values.put("Visible", this.visible);
			boolean rec = DbAdapter.valueExists("Layers", "Id", this.getId());
			// For every other layer a missing row is left missing; only an existing row is
			// updated.
			if (rec)
				db.update("Layers", values, "[Id] = " + this.getId(), null);
		}
	}
}
