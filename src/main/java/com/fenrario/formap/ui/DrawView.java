/*
 * Draws a small legend preview inside a text view, choosing what to paint from the class of the
 * object stored as its tag. A line layer gets a red sample line with three dots, and a point
 * overlay gets the first configured icon. A database layer gets a styled line or a rectangle with
 * an optional hatch fill, and a theme item gets a colored swatch. Callers set the tag and the view
 * paints from it on each draw; a null or unrecognised tag adds nothing beyond the text.
 */
package com.fenrario.formap.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.map.style.HatchPaint;
import app.map.style.LinePaint;
import app.map.style.ThemeStore;
import app.map.layer.DatabaseLayer;
import app.map.layer.OverlayLayer;
import app.map.layer.LineLayer;
import app.map.layer.PointsOverlay;
import app.util.AppConfig;
import app.util.Settings2;

public class DrawView extends TextView {
	
	/**
	 * Shared paint reused by the line-layer and theme-item branches, so the color and style set
	 * there persist into later draws.
	 */
	public Paint mPnt = new Paint();

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts with a null tag so onDraw paints only the placeholder text until a caller assigns
		// a layer or theme item.
		setTag(null);
		setText("aaaaaa");
		setTextSize(20);
		mPnt.setStyle(Paint.Style.FILL);
	}

	public DrawView (Context context) {
		super(context);
		setTag(null);
		setText("aaaaaa");
		setTextSize(20);
		mPnt.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int startX = 0, startY = 0, endX = 0, endY = 0;
		if (getTag() instanceof LineLayer) {
			mPnt.setColor(Color.RED);
			Point[] points = new Point[3];
			// All three points sit at y = height/2 - 5: 10 px in from each edge and at the center;
			// for a 100x40 view they are (10,15), (90,15) and (50,15).
			points[0] = new Point(10, getHeight() / 2 - 5);
			points[1] = new Point(getWidth() - 10, getHeight() / 2 - 5);
			points[2] = new Point(getWidth() / 2, getHeight() / 2 - 5);
			for (Point p : points) {
				canvas.drawCircle(p.x, p.y, 3, mPnt);
			}
			startX = points[0].x;
			startY = points[0].y;
			endX = points[1].x;
			endY = points[1].y;
			canvas.drawLine(startX, startY, endX, endY, mPnt);
		} else if (getTag() instanceof PointsOverlay) {
			Bitmap bmp = AppConfig.getPointIcons().get(0).bitmap;
			// Centers the icon horizontally and pins it to the top edge, with no paint needed for
			// a plain bitmap.
			canvas.drawBitmap(bmp, (getWidth() - bmp.getWidth()) / 2.0F, 0, null);
		}
		else if (getTag() instanceof DatabaseLayer) {
			DatabaseLayer lay = (DatabaseLayer)getTag();
			if (lay == null) {
				return;
			}
			LinePaint pnt = null;
			// Only Polyline and Polygon types draw anything; both branches cast the layer to
			// OverlayLayer to read its style fields.
			switch (lay.type) {
			case Polyline: // line sample
				OverlayLayer linelay = (OverlayLayer)lay;
				startY = getHeight() / 2 - 5;
				pnt = new LinePaint(false);
				pnt.setLineStyleCode(linelay.lineStyle);
				pnt.setColor(linelay.lineColor);
				// Converts the layer's line width from dp to pixels using the current display
				// density, so the sample matches the width drawn on the map.
				pnt.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, linelay.lineWidth, getResources().getDisplayMetrics()));
				canvas.drawLine(getPaddingLeft(), startY, getWidth() - getPaddingRight(), startY, pnt);
				break;
				
			case Polygon: // area sample: optional hatch fill plus outline
				OverlayLayer ovl = (OverlayLayer)lay;
				if (Settings2.isEnabled(Settings2.SettingKey.DrawFill)) {
					HatchPaint hp = new HatchPaint(getContext());
					hp.setStyleIndex(ovl.hatchStyle);
					// The fill color is applied only when it differs from opaque gray 0xFF808080;
					// for that exact value the hatch paint keeps its own color.
					if (ovl.fillColor != 0xFF808080) {
						hp.setColor(ovl.fillColor);
					}
					canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), 
							getHeight() - getPaddingBottom(), hp);
				}
				// The outline is drawn after the optional fill so it stays visible on top of the
				// hatch.
				pnt = new LinePaint(false);
				pnt.setLineStyleCode(ovl.lineStyle);
				pnt.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
						ovl.lineWidth, getResources().getDisplayMetrics()));
				pnt.setColor(ovl.lineColor);
				canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), 
						getHeight() - getPaddingBottom(), pnt);
				break;
			}
		} else if (getTag() instanceof ThemeStore.ThemeItem) {
			ThemeStore.ThemeItem item = (ThemeStore.ThemeItem)getTag();
			if (item == null) {
				return;
			}
			// ORing in 0xFF000000 forces full alpha, so a translucent fill color still shows as a
			// solid swatch.
			mPnt.setColor(item.fillColor | 0xFF000000);
			mPnt.setStyle(Settings2.isEnabled(Settings2.SettingKey.DrawFill) ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawRect(15, 5, getWidth() - 5, getHeight() - 5, mPnt);
		}
	}

}
