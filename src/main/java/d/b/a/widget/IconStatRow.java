/*
 * Extends StatRow with a header row holding an icon and a title text view. The header is added
 * first and arrangeRows runs after it, so the header sits above the description and units row.
 * Both children of the header have width 0, and the free width is split by weight 10000 to 1, so
 * almost all of it goes to the icon.
 */
package d.b.a.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconStatRow extends StatRow {
	/**
	 * Field initialisers run after the super constructor returns, so getContext() is valid here
	 * and the icon exists before the constructor body uses it.
	 */
	public ImageView icon = new ImageView(getContext());
	public LinearLayout iconRow;
	public TextView titleView;

	public IconStatRow(Context context) {
		this(context, null);
	}
	
	public IconStatRow(Context context, AttributeSet attr) {
		super(context, attr);
		icon.setBackgroundColor(Color.rgb(221, 221, 221));
		
		titleView = new TextView(getContext());
		titleView.setBackgroundColor(Color.rgb(221, 221, 221));
		titleView.setTextSize(25);
		
		iconRow = new LinearLayout(getContext());
		iconRow.setOrientation(HORIZONTAL);
		iconRow.setBackgroundColor(Color.rgb(221, 221, 221));
		
		iconRow.addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 10000));
		iconRow.addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		addView(iconRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// StatRow's constructor does not attach its row, so this call is what places it under the
		// header.
		arrangeRows();
	}
	
	public void setImageResource(int resource) {
		icon.setImageResource(resource);
	}

}
