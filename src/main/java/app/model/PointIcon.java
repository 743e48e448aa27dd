/*
 * Marker icon keyed by drawable resource id with an anchor point; bitmap starts null, and the
 * loader fills it in.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.Point;

public class PointIcon {
	public int		resId;
	public Point	anchor;
	public Bitmap	bitmap;
	public Bitmap	altBitmap;

	public PointIcon(int resId, Point anchor) {
		this.resId = resId;
		this.anchor = anchor;
		this.bitmap = null;
	}
}
