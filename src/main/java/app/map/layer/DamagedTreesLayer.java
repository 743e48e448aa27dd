/*
 * Draws a scaled tree icon at each recorded damaged tree, opens an edit dialog when a tap lands
 * near one, and computes the layer's extent from the same records. Drawing, hit-testing and bounds
 * all walk AppConfig.treeRecorder.records, a map from catalog to record lists, so each reflects
 * its contents at call time.
 */
package app.map.layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;

import com.fenrario.formap.R;

import app.util.AppConfig;
import app.tree.cache.TreeCatalog;
import app.tree.cache.TreeRecord;
import app.dialogs.TreeAddClickListener;
import app.dialogs.DamagedTreesDialog;
import app.gps.MapHelper;

import org.osmdroid.util.GeoPoint;

import org.osmdroid.views.MapView;

public class DamagedTreesLayer extends DatabaseLayer {
	public Bitmap treeBitmap;
	public Paint paint;
	/**
	 * 30 dp converted with the system display metrics, so at density 2.0 a tap counts as a hit
	 * within 60 pixels of a tree.
	 */
	public static final int hitRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, Resources.getSystem().getDisplayMetrics());
	
	public DamagedTreesLayer(Context context) {
		super(context);
		
		// The icon becomes a 50 dp square, whatever the aspect ratio of the decoded drawable.
		int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
		Bitmap raw = BitmapFactory.decodeResource(context.getResources(), R.drawable.damaged_tree);
		treeBitmap = Bitmap.createScaledBitmap(raw, size, size, true);
		
		paint = new Paint();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn when hidden, during the shadow pass, or below zoom level -1.
		if (!visible || shadow || mapView.getZoomLevel() < -1)
			return;
		
    	for (TreeCatalog catalog : AppConfig.treeRecorder.records.keySet()) {
    		for (TreeRecord record : AppConfig.treeRecorder.records.get(catalog)) {
    			Point p = mapView.getProjection().toPixels(new GeoPoint(record.latitude, record.longitude), null);
    			// Subtracting half the width and height centres the icon on the tree's pixel
    			// position.
    			canvas.drawBitmap(treeBitmap, p.x - treeBitmap.getWidth() / 2, p.y - treeBitmap.getHeight() / 2, paint);
    		}
    	}
	}
	
	@Override
	public boolean onSingleTap(GeoPoint p, MapView mapView)	{
		// The tap goes to screen pixels so that it can be compared with hitRadius, which is in
		// pixels.
		Point point = mapView.getProjection().toPixels(p, null);
		
    	for (TreeCatalog catalog : AppConfig.treeRecorder.records.keySet()) {
    		for (TreeRecord record : AppConfig.treeRecorder.records.get(catalog)) {
    			Point q = mapView.getProjection().toPixels(new GeoPoint(record.latitude, record.longitude), null);
    			
    			double dist = MapHelper.pixelDistance(q.x, q.y, point.x, point.y);
    			
    			// The first record within the radius wins, in the map's iteration order; returning
    			// true consumes the tap.
    			if(dist < hitRadius) {
    				DamagedTreesDialog dialog = new DamagedTreesDialog(AppConfig.mapActivity, catalog, false, record);
    				
    				// The add button is hidden and Save is wired to this catalog and record, so
    				// the dialog edits the existing tree.
    				dialog.addButton.setVisibility(View.GONE);
    				dialog.saveButton.setOnClickListener(new TreeAddClickListener(dialog, catalog, record));
    				
    				dialog.show();
    				return true;
    			}
    		}
    	}
		
		// Returning false lets other overlays handle the tap.
		return false;
	}
	
	@Override
	public String getName() {
		return "Деревья";
	}

	@Override
	public int getId() {
		return 16777215;
	}

	@Override
	public int getMaxScale() {
		return -1;
	}

	@Override
	public void updateBounds() {
		// Bounds start inverted so the first record sets all four; with no records they stay
		// inverted, minX above maxX.
		bounds.minX = Integer.MAX_VALUE;
		bounds.maxX = Integer.MIN_VALUE;
		bounds.minY = Integer.MAX_VALUE;
		bounds.maxY = Integer.MIN_VALUE;
		
		for (TreeCatalog catalog : AppConfig.treeRecorder.records.keySet()) {
			for (TreeRecord record : AppConfig.treeRecorder.records.get(catalog)) {
	        	// Latitude goes into X and longitude into Y, scaled by 1E7; latitude 55.75 gives
	        	// 557500000.
	        	int x = (int)(1E7 * record.latitude);
	        	int y = (int)(1E7 * record.longitude);
	        	
	        	if(x < bounds.minX)
	        		bounds.minX = x;

	        	if(x > bounds.maxX)
	        		bounds.maxX = x;

	        	if(y < bounds.minY)
	        		bounds.minY = y;

	        	if(y > bounds.maxY)
	        		bounds.maxY = y;
			}
		}
	}

}
