/*
 * Base for map layers that carry a name, an id, extents and flags for enabled and visible, and
 * that persist their style and visibility in the "Layers" table through MapDatabase. PointsOverlay
 * and LineLayer rows are located by Type (257 and 256), and every other layer's row is located by
 * getId(). Each write opens the database, changes rows, then closes it, and only when the open
 * returned a database. Subclasses supply name, id, maximum scale and the bounds calculation.
 */
package app.map.layer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;

import app.util.AppConfig;
import app.mapdata.MapDatabase;
import app.map.style.Extents;

public abstract class DatabaseLayer extends BaseOverlay {
	public enum ShapeType {
		Polygon,
		Polyline,
		Text,
		Tracks,
		Points,
	}

	/**
	 * Filled by each subclass's updateBounds.
	 */
	public Extents bounds;
	public DatabaseLayer.ShapeType type;
    public boolean enabled = true;
    public boolean visible = true;
    
    public DatabaseLayer(Context context) {
    	super(context);
    	
    	this.bounds = new Extents();
    }
    
    public abstract String getName();
    public abstract int getId();
    public abstract void updateBounds();
    public abstract int getMaxScale();
    
    /**
     * Text grows 3 pixels per zoom level above getMaxScale, starting from 10 sp. With a max scale
     * of -1, zoom 5 and a scaled density of 2, that is 20 + 3 × 6 = 38 px. Below the max scale the
     * ratio is negative and the text shrinks.
     */
    public float getTextSize() {
    	
    	float zoom = AppConfig.mapView.getZoomLevel();
    	float base = getMaxScale();
    	float ratio = zoom - base;
    	
    	float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, AppConfig.appContext.getResources().getDisplayMetrics());
    	
    	float result = textSize + 3 * ratio;
    	
    	return result;
    }
    
    /**
     * Only existing rows are updated, and none is inserted, so a layer without a matching row
     * keeps no style.
     */
    public void updateStyle(int penColor, int penWidth, int penStyle, int brushColor, int brushStyle, int maxScale) {
    	SQLiteDatabase db = MapDatabase.openDatabase();
    	
		if(db != null) {
			ContentValues values = new ContentValues();
			values.put("PenStyle", penStyle);
			values.put("PenWidth", penWidth);
			values.put("PenColor", penColor);
			values.put("BrushStyle", brushStyle);
			values.put("BrushColor", brushColor);
			values.put("MaxScale", maxScale);
			
			int layerType;
			
			boolean isPoints = this instanceof PointsOverlay;
			
			// Ordinary layers have their own row, found by Id.
			if (!isPoints && !(this instanceof LineLayer)) {
				if(MapDatabase.hasValue("Layers", "Id", getId())) {
					StringBuilder b = new StringBuilder("[Id]");
					b.append(" = ");
					b.append(getId());
					
					db.update("Layers", values, b.toString(), null);
				}
			} else {
				// Points and line layers share one row per type: 257 for points and 256 for lines.
				layerType = isPoints ? 257 : 256;
				
				if(MapDatabase.hasValue("Layers", "Type", layerType)) {
					StringBuilder b = new StringBuilder("[Type]");
					b.append(" = ");
					b.append(layerType);
					
					db.update("Layers", values, b.toString(), null);
				}
			}
			
			MapDatabase.close();
		}
	
    }
    
    /**
     * Stores the visible flag. For points and line layers it inserts a row when none exists for
     * their type, while other layers are only updated when their Id row already exists.
     */
    public void saveLayer() {
    	SQLiteDatabase db = MapDatabase.openDatabase();
    	
    	if(db != null) {
    		int layerType;
			
			boolean isPoints = this instanceof PointsOverlay;
			
			if (isPoints || this instanceof LineLayer) {

	    		layerType = isPoints ? 257 : 256;
	    		
	    		ContentValues values = new ContentValues();
	    		values.put("Visible", visible);
	    		
	    		boolean hasValue = MapDatabase.hasValue("Layers", "Type", layerType);
	    		
	    		if(hasValue) {
	    			StringBuilder b = new StringBuilder("[Type]");
	    			b.append(" = ").append(layerType);
	    			
	    			db.update("Layers", values, b.toString(), null);
	    		} else {
	    			
    				// The new row's Id is the largest existing Id plus one. If no row is read, id
    				// stays 0 and the new Id is 1.
    				int id = 0;
    				
	    	    	String query = String.format("SELECT Max(%s) FROM %s;", "Id", "Layers");
	    	    	Cursor cursor;

	    	    	SQLiteDatabase layersDatabase = MapDatabase.openDatabase();
	    	    	
	    			if(layersDatabase != null && (cursor = layersDatabase.rawQuery(query, null)).moveToFirst()) {
	    				id = cursor.getInt(0);
	    				cursor.close();
	    			}
	    			
	    			// values already holds Visible, so the inserted row keeps the current
	    			// visibility and adds default pen and brush settings.
	    			values.put("Id", id + 1);
	    			values.put("Name", getName());
	    			values.put("Type", layerType);
	    			values.put("MinScale", 1);
	    			values.put("MaxScale", getMaxScale());
	    			values.put("PenStyle", 0);
	    			values.put("PenWidth", 1);
	    			values.put("PenColor", 0);
	    			values.put("BrushStyle", 0);
	    			values.put("BrushColor", 0);
	    			values.put("Database", 0);
	    			values.put("ThemeMap", -1);
	    			
	    			db.insert("Layers", null, values);
	    		}
	    	}
			else {
				boolean hasValue = MapDatabase.hasValue("Layers", "Id", getId());
	    		
	    		if(hasValue) {
	    			ContentValues values = new ContentValues();
	    			values.put("Visible", visible);
		    		db.update("Layers", values, "[Id] = " + getId(), null);
	    		}
			}
			
			// Closing happens only inside the null check, matching the single successful open.
			MapDatabase.close();
    	}
	}
}
