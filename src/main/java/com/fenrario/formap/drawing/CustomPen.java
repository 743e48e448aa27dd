/*
 * Paint subclass set up for map strokes or, with hasText, for centred black text; setStrokeWidth
 * maps width 1 to a hairline and rounds caps on wide lines, and setPenStyle turns a numeric code
 * or PenStyle into a dash effect.
 */
package com.fenrario.formap.drawing;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class CustomPen extends Paint {
	PenStyle style;
	
	public CustomPen(boolean hasText)
	{
		setStyle(Style.STROKE);
        style = PenStyle.Solid;
        // initText runs after the stroke setup, so its FILL style replaces STROKE for text pens.
        if (hasText) initText();
	}
	
	private void initText()
	{
		setColor(Color.BLACK);
		setStyle(Paint.Style.FILL);
		setTextSize(14);
		setStrokeWidth(1);
		setAntiAlias(true);
		setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	public void setStrokeWidth(float width) {
		//a width of 1 is drawn as a hairline (0)
		super.setStrokeWidth(width == 1 ? 0 : width);
		
		// Only widths above 4 change the cap, to round.
		if (width > 4) {
			super.setStrokeCap(Cap.ROUND);
		}
	}
	
	/**
	 * ORing in 0xFF000000 sets alpha to 255 and keeps the RGB, e.g. 0x00336699 becomes 0xFF336699.
	 */
	public void setStrokeColor(int color)
	{
		//force full opacity
		setColor(0xFF000000 | color);
	}
	
	//Maps numeric pen style code to PenStyle
	public void setPenStyle(int penStyle)
	{
		// Codes 1 to 4 pick Dash, Dot, DashDot and DashDotDot; any other value, including 0 or
		// negatives, gives Solid.
		switch (penStyle)
		{
		case 1:
			setPenStyle(PenStyle.Dash);
			break;
		case 2:
			setPenStyle(PenStyle.Dot);
			break;
		case 3:
			setPenStyle(PenStyle.DashDot);
			break;
		case 4:
			setPenStyle(PenStyle.DashDotDot);
			break;
		default:
			setPenStyle(PenStyle.Solid);
			break;
		}
	}
	
	public void setPenStyle(PenStyle penStyle)
	{
		style = penStyle;
		if (style == PenStyle.Solid) {
			this.setPathEffect(null);
		}
		else {
			// Arrays alternate drawn and skipped lengths in pixels, e.g. DashDot draws 15, skips
			// 5, draws 5, skips 5.
			float[] arr = null;
			switch (penStyle)
			{
			case Dash:
				arr = new float[] {15f, 15f};
				break;
			case Dot:
				arr = new float[] {5f, 5f};
				break;
			case DashDot:
				arr = new float[] {15f, 5f, 5f, 5f};
				break;
			case DashDotDot:
				arr = new float[] {15f, 5f, 5f, 5f, 5f, 5f};
				break;
			default:
				break;
			}
			DashPathEffect eff = new DashPathEffect(arr, 0f);
			this.setPathEffect(eff);
		}
	}
	
	public static enum PenStyle {
		Solid,Dash,Dot,DashDot,DashDotDot
	}
	
}
