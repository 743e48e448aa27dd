/*
 * Builds a data view whose main content is one image: the constructor sets an ImageView and an
 * empty TextView side by side in a horizontal row, adds that row to the base view, then calls
 * addLegend. setImageResource changes the picture at any later time.
 */
package com.fenrario.formap.gps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconView extends BaseDataView {
	
	ImageView mData;
	TextView mDummy;
	LinearLayout mDataWrapper;

    public IconView(Context context) {
            this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mData = new ImageView(getContext());
            mData.setBackgroundColor(YGPSConstants.dataviewTextFieldBgColor);
            
            mDummy = new TextView(getContext());
            mDummy.setBackgroundColor(YGPSConstants.dataviewTextFieldBgColor);
            mDummy.setTextSize(YGPSConstants.dataviewTextSize);
            
            mDataWrapper = new LinearLayout(getContext());
            mDataWrapper.setOrientation(LinearLayout.HORIZONTAL);
            mDataWrapper.setBackgroundColor(YGPSConstants.dataviewTextFieldBgColor);
            // The weights 10000 and 1 share the row's width. The image gets 10000/10001 of it and
            // the dummy text view almost none. The dummy still carries the shared text size and
            // background.
            mDataWrapper.addView(mData, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 10000));
            mDataWrapper.addView(mDummy, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
            
            addView(mDataWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            addLegend();
    }

    public void setImageResource(int id)
    {
            mData.setImageResource(id);
    } 
    
}
