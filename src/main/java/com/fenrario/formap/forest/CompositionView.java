/*
 * Draws a stand's composition as a small chart: labels 0 to 40 on the left, a dashed grid, then
 * one tree picture per unit of each element's coefficient, laid left to right. Each picture is
 * chosen by species code, scaled so its height follows the element's height, and keeps its aspect
 * ratio. Nothing but the background is drawn until setStand has been given a stand, and setStand
 * itself does not trigger a redraw.
 */
package com.fenrario.formap.forest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.fenrario.formap.R;

public class CompositionView extends View
{
	ForestStand stand = null;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Context context;
	
	public CompositionView(Context context)
	{
		super(context);
		// The fixed 150 px height must match height0 in onDraw, from which all vertical positions
		// are computed.
		int height = 150;
		setBackgroundColor(Color.WHITE);
		setMinimumHeight(height);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		this.context = context;
	}
	
	public void setStand(ForestStand stand)
	{
		this.stand = stand;	
	}	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (stand == null) return;
			
		int height0 = 150;
		double yPadding = 12;
		// ry is (150 - 12) / 8 = 17.25 px, half of one grid step; labels and horizontal lines are
		// spaced 2 * ry = 34.5 px apart.
		double ry = (height0 - yPadding) / 8.0;
		Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setDither(true);
		paintText.setStyle(Paint.Style.FILL_AND_STROKE);		
		for (int i = 0; i < 5; i++)
		{
			String str = String.valueOf(i * 10);
			// Labels climb from y = 148 for 0 to y = 10 for 40.
			float y = (float) (height0 - i * ry * 2 - yPadding + 10);
			canvas.drawText(str, i == 0 ? 5 : 0, y, paintText);
		}
		Paint paintLine = new Paint();
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setColor(Color.GRAY);
		paintLine.setStrokeWidth(0);
		DashPathEffect dashPath = new DashPathEffect(new float[] {1,1}, 0);
		paintLine.setPathEffect(dashPath);
		
		for (int i = 0; i < 5; i++)
		{
			// Lines fall at y = 11, 45, 80, 114 and 149, from truncating i * 34.5 + 11.25.
			int y = (int)(i * ry*2 + ry - yPadding/2);
			canvas.drawLine(15, y, canvas.getWidth(), y, paintLine);
		}
		int x = 15;
		do
		{
			// x is an int, so each 34.5 step is truncated: lines land at 49, 83, 117 and so on,
			// and the do-while draws a last line at or past the right edge.
			x += ry*2;
			canvas.drawLine(x, (float)-yPadding/2, x, 100f, paintLine);
		} while (x < canvas.getWidth());

		x = 25;
		int coeffSum = 0;
		for (StandElement el : stand.elements)
		{
			int species = el.getValue(StandElement.ElementType.Species);
			int coeff = 0;
			Bitmap img = getBitmapBySpecies(species, context);
			if (img == null) continue;
			// tree height scaled against 40 m as full chart height
			double height = el.getValue(StandElement.ElementType.Height) / 40.0;
			if (height > 1) height = 1;
			// E.g. a 20 m element gives height 0.5 and hpx = 142 * 0.5 = 71; the picture is drawn
			// 71 px high and its width shrinks by the same ratio.
			double hpx = (height0 - yPadding + 4) * height;
			double ratio = img.getHeight() / hpx;
			int wpx = (int)(img.getWidth() / ratio);
			coeff = el.getValue(StandElement.ElementType.Coeff);
			coeffSum += coeff;
			// coeffSum is added before the check, so an element that takes the running total past
			// 10 is skipped.
			if (coeff <= 0 || coeffSum > 10) continue;
			for (int i = 0; i < coeff; i++)
			{
				// Pictures share a baseline: the bottom edge lands at about 144 px, e.g. y = 73
				// for hpx 71.
				int y = (int)(height0 - hpx - yPadding/2);
				Rect rectd = new Rect(x, y, x + wpx, (int)hpx + y);
				Rect rects = new Rect(0, 0, img.getWidth(), img.getHeight());		
				paint.setAntiAlias(true);
				paint.setDither(true);  
				paint.setFilterBitmap(true);
				canvas.drawBitmap(img, rects, rectd, paint);
				x += wpx;
			}
		}
	}
	
	/**
	 * Maps a species code to a tree drawable and decodes a new bitmap on each call; several codes
	 * share a drawable and any other code gets tree_unknown, so bitmapId is never -1 after the
	 * switch, though decoding may still yield null.
	 */
	public static Bitmap getBitmapBySpecies(int species, Context context)
	{
		int bitmapId = -1;
		switch (species)
		{
		case 100100:
			bitmapId = R.drawable.tree_pine;
			break;
		case 100200:
			bitmapId = R.drawable.tree_spruce;
			break;
		case 100300:
			bitmapId = R.drawable.tree_fir;
			break;
		case 100400:
			bitmapId = R.drawable.tree_larch;
			break;
		case 100500:
			bitmapId = R.drawable.tree_cedar;
			break;
		case 202000:
			bitmapId = R.drawable.tree_oak;
			break;
		case 202100:
			bitmapId = R.drawable.tree_beech;
			break;
		case 202200:
			bitmapId = R.drawable.tree_hornbeam;
			break;
		case 202300:
			bitmapId = R.drawable.tree_ash;
			break;
		case 202400:
		case 202430:
			bitmapId = R.drawable.tree_mapple;
			break;
		case 202500:
			bitmapId = R.drawable.tree_elm;
			break;
		case 302600:
			bitmapId = R.drawable.tree_birch;
			break;
		case 304000:
			bitmapId = R.drawable.tree_aspen;
			break;
		case 304110:
			bitmapId = R.drawable.tree_aspen;
			break;
		case 304200:
		case 304220:
		case 304235:
			bitmapId = R.drawable.tree_linden;
			break;
		case 304300:
		case 304305:
		case 304318:
		case 304345:
			bitmapId = R.drawable.tree_poplar;
			break;
		case 511300:
			bitmapId = R.drawable.tree_hazel;
			break;
		default:
			bitmapId = R.drawable.tree_unknown;
			break;		
		}
		Bitmap bitmap = null;
		if (bitmapId != -1)
			bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);
		return bitmap;
	}
}
