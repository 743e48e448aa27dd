/*
 * Holds the colours and text size shared by data views; IconView reads the text-field background
 * and text size.
 */
package com.fenrario.formap.gps;

import android.graphics.Color;

public class YGPSConstants {
    public final static int dataviewBgColor = Color.GRAY;
    public final static int dataviewTextColor = 0xFF111111;
    public final static int dataviewTextFieldBgColor = 0xFFDDDDDD; 
    public final static int dataviewLegendFieldBgColor = 0xFFCCCCCC;
    public final static int dataviewTextSize = 25;
	
}
