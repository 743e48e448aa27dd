/*
 * Stroke paint for lines drawn with named dash styles. setLineStyleCode turns a stored integer
 * into a LineStyle, with unknown codes becoming Solid. setLineStyle then installs the matching
 * DashPathEffect, or clears it for Solid, and records the choice in lineStyle.
 */
package app.map.style;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class LinePaint extends Paint {

	public enum LineStyle {
		Solid,
		Dash, 
		Dot, 
		DashDot, 
		DashDotDot
	};
	
	public LineStyle lineStyle;
	
	public void setLineStyleCode(int value) {
		LineStyle style;
		
		switch(value) {
		case 1:
			style = LineStyle.Dash;
			break;
		case 2:
			style = LineStyle.Dot;
			break;
		case 3:
			style = LineStyle.DashDot;
			break;
		case 4:
			style = LineStyle.DashDotDot;
			break;
		default:
			style = LineStyle.Solid;
		}
		
		setLineStyle(style);
	}
	
	public void setLineStyle(LineStyle style) {
		
		this.lineStyle = style;
		
		if(style == LineStyle.Solid) {
			setPathEffect(null);
			return;
		}
		
		float[] pattern = null;
		
		switch(style) {
		case Dash:
			// Patterns alternate on and off lengths in pixels, e.g. DashDot {15,5,5,5} is a 15
			// dash, a 5 gap, a 5 dot and a 5 gap, repeating every 30.
			pattern = new float[] {15,15};
			break;
		case Dot:
			pattern = new float[] {5,5};
			break;
		case DashDot:
			pattern = new float[] {15,5,5,5};
			break;
		case DashDotDot:
			pattern = new float[] {15,5,5,5,5,5};
			break;
		default:
			break;
		}
		
		setPathEffect(new DashPathEffect(pattern, 0));
	}

	@Override
	public void setStrokeWidth(float width) {
		
		// A width of 1 is drawn as a hairline
		if(width == 1)
			width = 0;

        // Wide lines get round caps
        if(width > 4)
        	setStrokeCap(Cap.ROUND);

        super.setStrokeWidth(width);
	}
	
	/**
	 * Defaults to a Solid stroke; forText switches to a filled, centred, anti-aliased black paint
	 * at text size 14.
	 */
	public LinePaint(boolean forText) {
		
		setStyle(Style.STROKE);
		lineStyle = LineStyle.Solid;
		
		if(forText) {
			setColor(Color.BLACK);        
	        setStyle(Style.FILL);
	        setTextSize(14);
	        // Goes through the override above, so the width ends up as 0.
	        setStrokeWidth(1);
	        setAntiAlias(true);
	        setTextAlign(Align.CENTER);
		}
    }
}
