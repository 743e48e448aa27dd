/*
 * A vertical, grey-padded container for one statistic. Its horizontal row holds a description text
 * view on the left and a units text view on the right. The constructor only builds these views;
 * arrangeRows attaches them, so a subclass must call it once after its own views are added.
 * Calling it twice adds views that already have a parent, which Android rejects with an exception.
 * The setters replace the text and request a redraw.
 */
package d.b.a.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class StatRow extends LinearLayout {
	public TextView descriptionView;
	public TextView unitsView;
	public LinearLayout row;
	/**
	 * The default pattern prints up to six fractional digits and drops trailing zeros. For
	 * example, 3.5 prints as "3.5" and 1.23456789 as "1.234568".
	 */
	public DecimalFormat formatter = new DecimalFormat("#.######");

	/**
	 * This is the only constructor, so callers without XML attributes pass null, as IconStatRow
	 * does.
	 */
	public StatRow(Context context, AttributeSet attr) {
		super(context, attr);
		setBackgroundColor(Color.GRAY);
		setPadding(5, 5, 5, 5);
		setOrientation(VERTICAL);
		
		descriptionView = new TextView(getContext());
		descriptionView.setBackgroundColor(Color.LTGRAY);
		descriptionView.setGravity(android.view.Gravity.LEFT);
		descriptionView.setTextColor(Color.rgb(17, 17, 17));
		
		unitsView = new TextView(getContext());
		unitsView.setBackgroundColor(Color.LTGRAY);
		unitsView.setGravity(android.view.Gravity.RIGHT);
		unitsView.setTextColor(Color.rgb(17, 17, 17));
		
		row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setBackgroundColor(Color.LTGRAY);
	}
	public void arrangeRows() {
		// With equal weights and width 0, description and units each take half the row's width.
		row.addView(descriptionView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		row.addView(unitsView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setDescription(CharSequence desc) {
		descriptionView.setText(desc);
		descriptionView.postInvalidate();
	}
	/**
	 * The formatter is replaced with a new DecimalFormat, so a pattern it cannot parse throws
	 * here.
	 */
	public void setFormatting(String fstr) {
		formatter = new DecimalFormat(fstr);
	}
	public void setUnits(CharSequence u) {
		unitsView.setText(u);
		unitsView.postInvalidate();
	}
}
