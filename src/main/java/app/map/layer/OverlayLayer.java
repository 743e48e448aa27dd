/*
 * Draws one database-backed map layer of polygons, polylines or text labels whose features are
 * held in buckets, and lets the user select and inspect polygons by tapping. draw skips buckets
 * outside the visible extents, loads unfilled buckets through FormapUtils and stamps each bucket
 * it reaches with the frame counter. trimBuckets later uses that stamp to evict the least recently
 * drawn buckets. onSingleTap hit-tests polygons by ray casting: the first tap on a shape
 * highlights it, and a second tap on the same shape opens an attributes screen. setStyle stores
 * the layer style and refreshStyles pushes it onto the loaded features.
 */
package app.map.layer;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;

import app.gps.MapHelper;
import app.map.style.Bucket;
import app.map.style.Extents;
import app.map.style.MapFeature;
import app.map.style.PointLabel;
import app.map.style.HatchPaint;
import app.mapdata.MapDatabase;
import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.Settings2;

import com.fenrario.formap.activities.AttributesActivity;
import com.fenrario.formap.activities.DbViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.views.MapView;

public class OverlayLayer extends DatabaseLayer {
    public String layerName;
    public int layerId;
    public int minZoom;
    public int lineColor;
    public int lineStyle;
    public int lineWidth;
    public int fillColor;
    public int hatchStyle;
    public boolean labelled;
    public boolean clickable;
	
	/**
	 * Upper limit on filled buckets kept in memory; trimBuckets evicts any beyond it.
	 */
	public int maxBuckets = 6;
	/**
	 * When true, a second tap opens DbViewActivity with the shape index; otherwise
	 * AttributesActivity opens, and only if the layer's attribute table exists.
	 */
	public boolean useDbView = false;
	
    public Context context;

	public ArrayList<Bucket> buckets = new ArrayList<Bucket>();
	/**
	 * The polygon highlighted by the first tap, or null; draw overlays it with a hatch, and a tap
	 * on a shape with the same index opens its attributes.
	 */
	public MapFeature selectedShape = null;
	
    public OverlayLayer(Context context, String layerName, int layerType, int layerId) {
        super(context);
        this.context = context;
        this.layerName = layerName;
        this.layerId = layerId;
        // Type codes 0, 1 and 4 map to polygon, polyline and text; any other code leaves type
        // untouched.
        switch (layerType) {
        	case 0:
        		this.type = ShapeType.Polygon;
        		break;
        	case 1:
        		this.type = ShapeType.Polyline;
        		break;
        	case 4:
        		this.type = ShapeType.Text;
        		break;
        }
    }

    @Override
    public int getId() {
        return layerId;
    }

    /**
     * minZoom serves as the maximum scale; draw and onSingleTap do nothing while the map zoom is
     * below it.
     */
    @Override
    public int getMaxScale() {
        return minZoom;
    }

    @Override
    public void updateBounds()
    {
    	// Bounds start inverted so that the first coordinate seen sets each edge; with no features
    	// or labels they stay inverted.
    	bounds.minX = Integer.MAX_VALUE;
    	bounds.maxX = Integer.MIN_VALUE;
    	bounds.minY = Integer.MAX_VALUE;
    	bounds.maxY = Integer.MIN_VALUE;
    	for (Bucket bucket : buckets) {
    		if (type == ShapeType.Polygon || type == ShapeType.Polyline) {
    			for (int i = 0; i < bucket.features.size(); i++) {
    				MapFeature feature = bucket.features.get(i);
    				// Features keep latitude in X and longitude in Y, while the layer bounds use X
    				// for longitude, as the text branch shows, so the feature axes are swapped
    				// here.
    				if (feature.minY < bounds.minX) bounds.minX = feature.minY;
    				if (feature.maxY > bounds.maxX) bounds.maxX = feature.maxY;
    				if (feature.minX < bounds.minY) bounds.minY = feature.minX;
    				if (feature.maxX > bounds.maxY) bounds.maxY = feature.maxX;
    			}
    		}
    		else if (type == ShapeType.Text) {
    			for (int i = 0; i < bucket.labels.size(); i++) {
    				int x = bucket.labels.get(i).location.getLongitudeE6(), y = bucket.labels.get(i).location.getLatitudeE6();
    				if (x < bounds.minX) bounds.minX = x;
    				if (x > bounds.maxX) bounds.maxX = x;
    				if (y < bounds.minY) bounds.minY = y;
    				if (y > bounds.maxY) bounds.maxY = y;
    			}
    		}
    	}
    }
    
    @Override
    public String getName() {
        return layerName;
    }

	public void setStyle(int lineColor, int lineWidth, int lineStyle, int fillColor, int hatchStyle)
	{
		// Line colour is always made fully opaque. Fill colour is made opaque unless it is 0,
		// which is kept as 0. For example, 0x00336699 becomes 0xff336699.
		this.lineColor = lineColor | 0xff000000;
		this.lineWidth = lineWidth;
		this.lineStyle = lineStyle;
		this.fillColor = (fillColor != 0 ? fillColor | 0xff000000 : fillColor);
		this.hatchStyle = hatchStyle;
	}

	/**
	 * Counts the frames drawn while visible and zoomed in far enough; draw stamps it on buckets
	 * and trims on every 200th frame.
	 */
	public int frameCounter = 0;

	
	@Override
    public boolean onSingleTap(org.osmdroid.util.GeoPoint point, MapView mapView)
	{
		MapFeature hit = null;
		// Only polygon layers are hit-tested, and only at or above minZoom.
		if (mapView.getZoomLevel() < minZoom) return false;
		if (type != ShapeType.Polygon) {
			return false;
		}
        // x is latitude and y is longitude, matching the feature axis convention.
        int x = point.getLatitudeE6();
    	int y = point.getLongitudeE6();
    	ArrayList<MapFeature> hits = new ArrayList<MapFeature>();
		for (Bucket bucket : buckets) {
    		for (int i = 0; i < bucket.features.size(); i++) {
    			MapFeature feature = bucket.features.get(i);
       			// A cheap bounding-box test runs before the exact point-in-polygon test.
       			if (feature.minY <= y && feature.maxY >= y && feature.minX <= x && feature.maxX >= x) {
            		// ray casting: an odd number of crossed edges means the point is inside
            		int xi = point.getLatitudeE6(), yi = point.getLongitudeE6();
            		boolean inside = false;
            		if (feature.minY <= yi && feature.maxY >= yi && feature.minX <= xi && feature.maxX >= xi) {
            			// buildPoints fills feature.points, which the loop walks as a closed ring,
            			// starting with the edge from the last vertex to the first.
            			feature.buildPoints();
        	        	if (feature.points.length >= 2) {
        	                int last = feature.points.length - 1;
        	                int prevY = feature.points[last].getLongitudeE6(), prevX = feature.points[last].getLatitudeE6();
        	                int crossings = 0;
        	                for (int idx = 0; idx < feature.points.length; idx++) {
        	                    int curY = feature.points[idx].getLongitudeE6(), curX = feature.points[idx].getLatitudeE6();
        	                    // The ray runs from the point toward increasing Y. An edge counts
        	                    // only if its X changes (so it is not parallel to the ray), if xi
        	                    // lies in its half-open X range (so a vertex shared by two edges
        	                    // is counted once), and if yi is below the edge's higher end.
        	                    if (curX != prevX && yi < Math.max(curY, prevY)
        	                            && xi >= Math.min(curX, prevX) && xi < Math.max(curX, prevX)) {
        	                        // When the point is below both ends of the edge, the ray is
        	                        // sure to cross it.
        	                        if (yi < Math.min(curY, prevY)) {
        	                            crossings++;
        	                        } else {
        	                            // offsets from the edge end with the smaller x
        	                            int baseX = curX < prevX ? curX : prevX;
        	                            int baseY = curX < prevX ? curY : prevY;
        	                            double dy = yi - baseY;
        	                            double dx = xi - baseX;
        	                            // Otherwise the ray crosses the edge only if the point
        	                            // lies below the edge line. Example: for the edge
        	                            // (0,0)-(10,10) and the point (5,3), dy 3 < 5 / 10 * 10 =
        	                            // 5, so it counts.
        	                            if (dy < dx / (prevX - curX) * (prevY - curY)) {
        	                                crossings++;
        	                            }
        	                        }
        	                    }
        	                    prevX = curX;
        	                    prevY = curY;
        	                }
        	                inside = (crossings & 1) != 0;
        	            }
	                }
			    	if (inside) hits.add(feature);
    			}
    		}
    	}
			    	
    	// Of several hits, the one with the smallest bounding-box area wins, so a small shape
    	// nested inside a larger one can be picked; for example, a 10×10 box beats a 40×40 box.
    	if (1 <= hits.size()) {
    		if (hits.size() > 1) {
    			    				double area = Double.MAX_VALUE;
				    				hit = null;
					    			for (MapFeature shape : hits) {
					    				double cf = (shape.maxY - shape.minY) * (shape.maxX - shape.minX);
					    				if (cf < area) {
					    					hit = shape;
					    					area = cf;
					    				}
					    			}
    			}
    			else hit = hits.get(0);
	    	// A tap on the selected shape (same index) clears the highlight and the selection
	    	// before opening the attributes screen.
	    	if (selectedShape != null && selectedShape.index == hit.index) {
    			Log.i("my","About to start db view activity; shape id: " + hit.index);
				// we can go into attributes view
				selectedShape.setHighlighted(false);
				selectedShape = null;
				Intent intent;
				Bundle bundle;
				
	    		if (useDbView) {
				intent = new Intent(Intent.ACTION_VIEW);
                // The NEW_TASK flag lets startActivity work from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle = new Bundle();
                bundle.putInt("id", hit.index);
                intent.setClass(context, DbViewActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
	    		}
	            else {
                	SQLiteDatabase db = MapDatabase.openDatabase();
                	if (db == null) {
                		// If the database cannot be opened, the tap is reported as unhandled,
                		// though the selection has already been cleared.
                		return false;
                	}
                	else {
                		String tableName = "Layer_Attributes_" + Integer.toString(layerId);
                		// When the table is missing, nothing opens, but the tap still counts as
                		// handled.
                		if (MapDatabase.tableExists(db, tableName)) {
			                intent = new Intent(Intent.ACTION_VIEW);
			                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                bundle = new Bundle();
			                bundle.putString("layerName", tableName);
			                bundle.putInt("shapeId", hit.index);
			                intent.setClass(context, AttributesActivity.class);
			                intent.putExtras(bundle);
			                context.startActivity(intent);
                		}
                	}
                }
				return true;
	    	}
    		else {
    			// On a first tap the highlight moves from the previous shape to this one.
    			if (selectedShape != null) selectedShape.setHighlighted(false);
    			selectedShape = hit;
    			selectedShape.setHighlighted(true);
    			
    			// in any case, map should be refreshed
    			AppConfig.refreshMap();
    			
    			return true;
    		}
    	}
    	else
    	{
    		// A tap that hits no polygon drops the selection reference.
    		selectedShape = null;
    	}
    	return false;
	}
	
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!visible) return;
		
	    if (mapView.getZoomLevel() < minZoom) return;
	    frameCounter++;
	    Extents extents = MapHelper.getVisibleBounds();
		if (frameCounter % 200 == 0) trimBuckets(extents);
		
		for (Bucket bucket : buckets) {
			if (!bucket.extents.intersects(extents)) continue;
			// Every bucket in view is stamped, loaded or not, so trimBuckets evicts the ones that
			// have been out of view longest.
			bucket.drawnFrame = frameCounter;
			// buckets not loaded yet are loaded now and drawn on a later frame
			if (bucket.filled || bucket.dirty) {
				
			}
			else {
				// A bucket that is neither filled nor dirty is loaded now and drawn on a later
				// frame.
				FormapUtils.loadBucketFeatures(this, bucket, true);
				continue;
			}
			
			// draw bucket features 
			if (type == ShapeType.Polygon || type == ShapeType.Polyline) {
				for (MapFeature feature : bucket.features) {
					
					// Per-feature culling uses the same swapped axes as updateBounds.
					if (!(feature.minY <= extents.maxX
							&& feature.maxY >= extents.minX
							&& feature.minX <= extents.maxY
							&& feature.maxX >= extents.minY)) continue;
					
					if (type == ShapeType.Polyline) {
						feature.getOutline(false).draw(canvas, mapView.getProjection());
					}
					else if (type == ShapeType.Polygon) {
						boolean drawFill = Settings2.isEnabled(Settings2.SettingKey.DrawFill);
						// The fill paint is touched only when the DrawFill setting disagrees with
						// whether the paint has a nonzero alpha. When fill is enabled, the colour
						// is restored from feature.fillColor, and the paint is then copied into
						// the fill shape.
						if (feature.fillPaint != null && drawFill != feature.fillPaint.getAlpha() > 0) {
						    feature.fillPaint.setVisible(drawFill);
						    if (drawFill) feature.fillPaint.setColor(feature.fillColor);
						    feature.fillShape.getFillPaint().set(feature.fillPaint);
						}
						feature.getFill(false).draw(canvas, mapView.getProjection());
					}
				}
				
				
		        // The selected shape's hatch is drawn after the features of each in-view polygon
		        // or polyline bucket, so it sits above them.
		        if (selectedShape != null) {
		    		selectedShape.buildPoints();
		    		// The hatch polygon is built once per selected feature, in white with hatch
		    		// style 7, no stroke and the shape's points, and is reused on later frames.
		    		if (selectedShape.extraShape == null) {
		    			selectedShape.extraShape = new org.osmdroid.views.overlay.Polygon();
		                selectedShape.extraFillPaint = new HatchPaint(AppConfig.appContext);
		                selectedShape.extraFillPaint.setStyleIndex(7);
		                selectedShape.extraFillPaint.setColor(0xffffffff);
		
		                selectedShape.extraShape.getFillPaint().set(selectedShape.extraFillPaint);
		                selectedShape.extraShape.setStrokeWidth(0.0f);
		                List<org.osmdroid.util.GeoPoint> geoPoints = Arrays.asList(selectedShape.points);
		                selectedShape.extraShape.setPoints(geoPoints);
		    		}
		    		selectedShape.extraShape.draw(canvas, mapView.getProjection());
		        }
			}
			else if (type == ShapeType.Text) {
            	// Labels use lineColor as their text colour; the label overlay is rebuilt for each
            	// bucket on every frame and kept on the bucket.
            	int textColor = this.lineColor;
            	float textSize = getTextSize();
                List<org.osmdroid.api.IGeoPoint> pointData = new ArrayList<org.osmdroid.api.IGeoPoint>();
                for (PointLabel point : bucket.labels) {
                	org.osmdroid.util.GeoPoint pt = point.location;
                    pointData.add(new org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint(pt.getLatitude(), pt.getLongitude(), point.text));
                }
                org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme pointSet = new org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme(pointData, true);
		        Paint customPaint = new Paint();
		        customPaint.setStyle(Paint.Style.FILL);
		        customPaint.setColor(textColor);
		        customPaint.setTextAlign(Paint.Align.CENTER);
		        customPaint.setTextSize(textSize);
		        org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions labelStyle = new org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions();
		        labelStyle.setAlgorithm(org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION);
		        labelStyle.setCellSize(15);
		        labelStyle.setTextStyle(customPaint);
		        labelStyle.setIsClickable(false);
		        bucket.labelOverlay = new HaloLabel(pointSet, labelStyle);
			    bucket.labelOverlay.draw(canvas, mapView, false);
			}
		}
	}
	
	/**
	 * Copies the layer style onto every loaded feature, calls getFill or getOutline with true
	 * where draw passes false, and then refreshes the map.
	 */
	public void refreshStyles() {
		for (Bucket bucket : buckets) {
			for (MapFeature feature : bucket.features) {
				feature.fillColor = fillColor;
				feature.lineColor = lineColor;
				feature.hatchStyle = hatchStyle;
				feature.lineStyle = lineStyle;
				feature.lineWidth = lineWidth;
				if (type == ShapeType.Polygon) feature.getFill(true);
				else if (type == ShapeType.Polyline) feature.getOutline(true);
			}
		}
		AppConfig.refreshMap();
	}
	
	/**
	 * Evicts the least recently drawn filled buckets until at most maxBuckets stay filled.
	 * Example: with 8 filled and a maximum of 6, two passes each clear the filled bucket with the
	 * smallest drawnFrame. A cleared bucket is marked unfilled, so draw reloads it when it is back
	 * in view, unless it is dirty.
	 */
	public void trimBuckets(Extents extents) {
		synchronized (extents) {
			int bucketCount = 0;
			for (Bucket bucket : buckets) {
				if (bucket.filled) bucketCount++;
			}
			if (bucketCount > maxBuckets) {
				int toClear = bucketCount - maxBuckets;
				for (int j = 0; j < toClear; j++) {
					int oldestFrame = Integer.MAX_VALUE;
					Bucket bucketToClear = null;
					for (Bucket bucket : buckets) {
						if (bucket.filled && bucket.drawnFrame < oldestFrame) {
							oldestFrame = bucket.drawnFrame;
							bucketToClear = bucket;
						}
					}
					if (bucketToClear != null) {
						bucketToClear.filled = false;
						bucketToClear.features.clear();
						bucketToClear.labels.clear();
					}
				}
			}
		}
	}
    
}
