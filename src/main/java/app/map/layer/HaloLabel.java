/*
 * Draws the text label of each point in osmdroid's fast point overlay and nothing else, since no
 * marker is drawn here. A label is drawn only for calls with onCenter true and non-null text. The
 * text is moved down by half its measured height. When the Halo setting is on, a white rounded
 * stroke of width 4 is drawn first, and the normal fill pass is drawn over it with the same shared
 * font paint.
 */
package app.map.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.util.Settings2;
import app.util.Settings2.SettingKey;

import org.osmdroid.views.MapView;

public class HaloLabel extends org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay {

	public HaloLabel(org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay.PointAdapter points, org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions options) {
		super(points, options);
	}
	@Override
	public void drawPointAt(Canvas canvas, float posX, float posY, boolean onCenter, String text, Paint mBitmapPaint, Paint fontPaint, MapView view) {
		
		if(!onCenter || text == null) {
			return;
		}
        Rect bounds = new Rect();
        fontPaint.getTextBounds(text, 0, text.length(), bounds);
        // drawText takes y as the baseline, so adding half the text height (integer division, e.g.
        // a height of 15 adds 7) roughly centres the text on the point vertically.
        posY += bounds.height() / 2;
        
        if(Settings2.isEnabled(SettingKey.Halo)) {
        	// The stroke pass changes the shared paint, and only its colour is put back here.
        	final int oldColor = fontPaint.getColor();
			fontPaint.setColor(Color.WHITE);
	        fontPaint.setStrokeJoin(Paint.Join.ROUND);
	        fontPaint.setStyle(Paint.Style.STROKE);
	        fontPaint.setStrokeWidth(4);
	        fontPaint.setAntiAlias(true);
	        canvas.drawText(text, posX, posY, fontPaint);
	
	        fontPaint.setColor(oldColor);
        }
        // This runs whether or not the halo was drawn. It returns style and width to a plain fill,
        // so the stroke settings never reach the visible text.
        fontPaint.setStyle(Paint.Style.FILL);
        fontPaint.setStrokeWidth(0);
        canvas.drawText(text, posX, posY, fontPaint);
	}

}
