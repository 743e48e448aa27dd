/*
 * Holds one marker icon: its resource id, a hot-spot point, the bitmap, and a grayscale copy that
 * is made on the first disabled request and then reused.
 */
package com.fenrario.formap.classes;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.fenrario.formap.utils.ImageUtils;

public class Marker {

	public int id;
	
	public Point hotSpot;

	private Bitmap bmpGray;
	
	public Bitmap bitmap;
	
	public Marker(int id, Point hotSpot) {
		this.id = id;
		this.hotSpot = hotSpot;
		this.bitmap = null;
	}
	
	public Bitmap getBitmap(boolean enabled) {
		if (enabled) {
			return bitmap;
		} else {
			if (bmpGray == null)
				bmpGray = ImageUtils.getGrayscale(bitmap);
			return bmpGray;
		}
	}
	
}
