/*
 * Paints each cached position as an icon anchored by its bottom centre, plus a red dot and a
 * caption outlined in white. Positions are stored as text and parsed again on every frame. The
 * caption size follows the map zoom through getTextSize. The bounds put latitude on the X axis at
 * 1e7 scale.
 */
package app.map.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;

import app.tree.cache.DailyCache;
import app.tree.cache.TreeCatalog;
import app.tree.cache.TreeRecord;
import app.util.AppConfig;

import com.fenrario.formap.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.osmdroid.views.MapView;

/**
 * Draws a marker, name and time for each DailyCache entry. Its bounds come from the tree records
 * in AppConfig.treeRecorder.records.
 */
public class TreeLayer extends DatabaseLayer {
	public Bitmap markerIcon;
	public Paint haloPaint;
	public Paint textPaint;
	public Paint pointPaint;
	
	public TreeLayer(Context context) {
		super(context);
		
		// The marker icon is scaled to 35dp square for the screen density.
		float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources().getDisplayMetrics());
		markerIcon = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(context.getResources(), R.drawable.hunter), 
				(int) iconSize, (int) iconSize, true);
		haloPaint = new Paint();
		haloPaint.setStyle(Paint.Style.STROKE);
		haloPaint.setTextAlign(Paint.Align.LEFT);
		// This stroke-only white paint, drawn under the black text, gives each caption a 1.5dp
		// outline.
		haloPaint.setColor(Color.argb(255, 255, 255, 255));
		haloPaint.setAntiAlias(true);
		haloPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.getResources().getDisplayMetrics()));
		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		pointPaint = new Paint();
		// The stroke width also serves as the dot's radius and as the gap between the dot and the
		// first caption line.
		pointPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.5f, context.getResources().getDisplayMetrics()));
		pointPaint.setColor(0xffff0000);
	}
	
	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		// With no cache instance, nothing is drawn.
		DailyCache cache = DailyCache.getInstance(mapView.getContext());
		if (cache == null) {
		} else {
			textPaint.setTextSize(getTextSize());
			haloPaint.setTextSize(getTextSize());
			for (String name : cache.entries.keySet()) {
				// The stored value separates coordinates with ';' and may use commas as decimal
				// marks; commas become dots before parsing, so "55,7;37,6" becomes "55.7;37.6".
				String strPos = cache.entries.get(name).value.replace(",", ".");
				org.osmdroid.util.GeoPoint currentPosition = org.osmdroid.util.GeoPoint.fromDoubleString(strPos, ';');
				Point markerPoint = mapView.getProjection().toPixels(currentPosition, null);
				// The icon is offset by half its width and its full height so that its bottom
				// centre sits on the position.
				c.drawBitmap(markerIcon, markerPoint.x - markerIcon.getWidth() / 2, markerPoint.y - markerIcon.getHeight(), null);
				c.drawCircle(markerPoint.x, markerPoint.y, pointPaint.getStrokeWidth(), pointPaint);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String caption = cache.entries.get(name).name + "\n" + sdf.format(new Date(cache.entries.get(name).timestamp));
				Rect bounds = new Rect();
				// drawText draws one line, so the name and the time are drawn line by line, each
				// centred horizontally below the dot.
				String[] lines = caption.split("\n");
				for (int i = 0; i < lines.length; i++) {
					textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
					// The baseline of line i lies (i+1) font spacings plus the dot radius below
					// the point.
					float y = markerPoint.y + (i + 1) * textPaint.getFontSpacing() + pointPaint.getStrokeWidth();
					// Both passes are centred by textPaint's bounds: the halo first, then the text
					// on top.
					c.drawText(lines[i], markerPoint.x - bounds.width() / 2.0f, y, haloPaint);
					c.drawText(lines[i], markerPoint.x - bounds.width() / 2.0f, y, textPaint);
				}
			}
		}
	}
	
    @Override
    public float getTextSize() {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, AppConfig.appContext.getResources().getDisplayMetrics());
        float scale = AppConfig.appContext.getResources().getDisplayMetrics().density;
        // Example: with density 2 at zoom 15, the size is 10sp in pixels plus 6; below zoom 12 the
        // text shrinks.
        return (AppConfig.mapView.getZoomLevel() - 12) * scale + textSize;
    }

	@Override
	public int getId() {
		return 0xffffff;
	}

	@Override
	public int getMaxScale() {
		// Fixed threshold of 12, the zoom at which getTextSize adds nothing to the base size.
		return 12;
	}

	@Override
	public String getName() {
		return "Деревья";
	}

	@Override
	public void updateBounds() {
		// Bounds start inverted so that the first record sets each edge; with no records they stay
		// inverted.
		bounds.minX = Integer.MAX_VALUE;
    	bounds.maxX = Integer.MIN_VALUE;
    	bounds.minY = Integer.MAX_VALUE;
    	bounds.maxY = Integer.MIN_VALUE;
    	
    	for (TreeCatalog cat : AppConfig.treeRecorder.records.keySet()) {
    		for (TreeRecord tree : AppConfig.treeRecorder.records.get(cat)) {
    			// Degrees are scaled by 1e7 and truncated, with latitude on X; for example, 55.75
    			// becomes 557500000.
    			int x = (int) (tree.latitude * 1e7), y = (int) (tree.longitude * 1e7);
    			if (x < bounds.minX) bounds.minX = x;
    			if (x > bounds.maxX) bounds.maxX = x;
    			if (y < bounds.minY) bounds.minY = y;
    			if (y > bounds.maxY) bounds.maxY = y;
    		}
    	}
	}

}
