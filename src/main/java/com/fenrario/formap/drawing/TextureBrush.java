/*
 * A fill Paint that is solid, invisible, or a repeating hatch bitmap chosen by BrushStyle and
 * tinted with the current color. setBrushStyle maps an integer code to a style, setStyle decodes
 * the matching hatch drawable and installs it as a tiling shader, and setColor rebuilds a color
 * filter from each new color. Visibility is held only in the paint's alpha, which setColor also
 * resets from the color, so setFillVisible has to be called after setColor to take effect.
 */
package com.fenrario.formap.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;

import com.fenrario.formap.R;

public class TextureBrush extends Paint
{
	
	public enum BrushStyle
	{
		None,
		Horizontal,
		Vertical,
		FDiagonal,
		BDiagonal,
		Cross,
		DiagCross,
		Transparent;
	}
	
	private Context context;
	private BrushStyle brushStyle = BrushStyle.None;
	private BitmapShader shader;
	private Bitmap bitmap;	
	
	public TextureBrush(Context context)
	{
		super(Paint.ANTI_ALIAS_FLAG);
		setColor(Color.WHITE);
		setStyle(Paint.Style.FILL);
		this.context = context;
		brushStyle = BrushStyle.None;
		// Alpha is zeroed last because setColor takes alpha from the color itself (white is
		// opaque), so a new brush starts hidden.
		setAlpha(0);
	}
	
	public void close()
	{
		// Recycles the hatch bitmap decoded by the latest setStyle call; drawing with that shader
		// afterwards would use a recycled bitmap.
		if (bitmap != null)
			bitmap.recycle();		
	}
	
	public boolean getFillVisible()
	{
		return getAlpha() > 0;
	}
	
	public void setFillVisible(boolean val)
	{
		// The Transparent style keeps the fill hidden whatever val is.
		if (brushStyle != BrushStyle.Transparent)
			setAlpha(val ? 255 : 0);
		else
			setAlpha(0);
	}
	
	@Override
	public void setColor(int color)
	{
	    super.setColor(color);
	    // Channels scaled to 0..1 become per-channel multipliers; e.g. color 0xFF808080 gives
	    // about 0.5 each, so a white hatch pixel is drawn as gray 128.
	    float r = Color.red(color)/(float)255;
	    float g = Color.green(color)/(float)255;
	    float b = Color.blue(color)/(float)255;

	    // tints the hatch texture with the brush color, keeping its alpha
	    ColorMatrix matrix = new ColorMatrix();
	    matrix.set(new float[]{ r, 0, 0, 0, 0, 
	    		                0, g, 0, 0, 0, 
	    		                0, 0, b, 0, 0, 
	    		                0, 0, 0,1, 0 });

	    setColorFilter(new ColorMatrixColorFilter(matrix));                             
		
	}
	
	public BrushStyle getBrushStyle()
	{
		return brushStyle;
	}
	
	public void setBrushStyle(int style)
	{
		// Codes 2 to 7 pick the hatch styles in enum order, 1 is Transparent and also hides the
		// fill, and any other code, 0 included, falls back to None.
		switch (style)
		{
		case 1:
			setFillVisible(false);
			setStyle(BrushStyle.Transparent);
			break;
		case 2:
			setStyle(BrushStyle.Horizontal);
			break;
		case 3:
			setStyle(BrushStyle.Vertical);
			break;
		case 4:
			setStyle(BrushStyle.FDiagonal);
			break;
		case 5:
			setStyle(BrushStyle.BDiagonal);
			break;
		case 6:
			setStyle(BrushStyle.Cross);
			break;
		case 7:
			setStyle(BrushStyle.DiagCross);
			break;
		default:
			setStyle(BrushStyle.None);
			break;
		}
	}
	
	public void setStyle(BrushStyle style)
	{
		brushStyle = style;
		// None and Transparent drop the shader, so the paint fills with its plain color.
		if (style == BrushStyle.None || style == BrushStyle.Transparent)	
			setShader(null);
		else
		{
			int resID = getBrushResource(style);
	        // Each call decodes a fresh bitmap; the REPEAT modes tile it across the filled area in
	        // both directions.
	        bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
	        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        setShader(shader);
		}
	}
	
	private int getBrushResource(BrushStyle style)
	{
		// -1 is left only for None and Transparent, which setStyle never passes here.
		int val = -1;
		switch (style)
		{
		case Horizontal:
			val = R.drawable.hatch_horizontal;
			break;
		case Vertical:
			val = R.drawable.hatch_vertical;
			break;
		case FDiagonal:
			val = R.drawable.hatch_fdiagonal;
			break;
		case BDiagonal:
			val = R.drawable.hatch_bdiagonal;
			break;
		case Cross:
			val = R.drawable.hatch_cross;
			break;
		case DiagCross:
			val = R.drawable.hatch_diagcross;
			break;
		default:
			break;
		}
		return val;
	}
	
}
