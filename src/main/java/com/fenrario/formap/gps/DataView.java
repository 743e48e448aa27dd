/*
 * A stats row that adds a large text value on a grey background and fills it from strings, whole
 * numbers, fractions or an angle in degrees, minutes and seconds. Every setter ends in
 * setData(String), which sets the text and asks for a redraw.
 */
package com.fenrario.formap.gps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import d.b.a.widget.StatRow;

/**
 * A StatRow with a text value above the description and units row. Fractional values go through
 * formatter.
 */
public class DataView extends StatRow {
	public TextView dataView;

	public DataView(Context context, AttributeSet attr) {
		super(context, attr);
		dataView = new TextView(getContext());
		dataView.setBackgroundColor(Color.rgb(221, 221, 221));
		dataView.setTextColor(Color.rgb(17, 17, 17));
		dataView.setTextSize(25);

		// Added before arrangeRows(), so the value sits above the description and units row.
		addView(dataView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		arrangeRows();
	}

	public void setData(String data) {
		dataView.setText(data);
		dataView.postInvalidate();
	}

	public void setData(int data) {
		setData(String.valueOf(data));
	}

	public void setData(float data) {
		setData(formatter.format(data));
	}

	public void setData(double data) {
		setData(formatter.format(data));
	}

	/**
	 * Degrees, minutes and seconds, e.g. 53.9027 gives 53° 54' 09.72".
	 */
	public void setDegree(double degree) {
		// The sign is printed apart from the digits, so -0.5 still shows as -0° 30' 00.00" instead
		// of losing its minus when the degrees are 0.
		double value = Math.abs(degree);
		int degrees = (int) value;
		double minutes = (value - degrees) * 60;
		int wholeMinutes = (int) minutes;
		double seconds = (minutes - wholeMinutes) * 60;
		setData(String.format("%s%d° %02d' %05.2f\"", degree < 0 ? "-" : "", degrees, wholeMinutes, seconds));
	}
}
