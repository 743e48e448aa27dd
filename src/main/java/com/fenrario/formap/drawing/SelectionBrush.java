/*
 * Hands out one lazily created, shared, semi-transparent cross-hatched fill brush, re-reading the
 * DrawFill setting on every call: white when it is on, red otherwise.
 */
package com.fenrario.formap.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenrario.formap.utils.AppSettings;

public class SelectionBrush extends Paint
{
	private static TextureBrush brush;

	public static TextureBrush get(Context context)
	{
		if (brush == null) {
			brush = new TextureBrush(context);
			brush.setStyle(Style.FILL);
			brush.setStyle(TextureBrush.BrushStyle.DiagCross);
			brush.setAlpha(80);
		}
		brush.setColor(AppSettings.get(AppSettings.Enum.DrawFill).booleanValue() ? Color.WHITE : Color.RED);
		return brush;
	}
}
