/*
 * Draws the device's current position as a cursor bitmap, turned by the global bearing and centred
 * on the projected fix, with an optional translucent circle for the fix accuracy. The position
 * listener picks the icon set: the coloured one when a coordinate is found and the listener is
 * locked, the gray one otherwise. A tap within a few pixels of the cursor builds a text about the
 * fix age, accuracy and provider, keeps it for getMessage, and then shows the position dialog.
 * zoomTo moves the current map extents so that their centre falls on the fix.
 */
package com.fenrario.formap.overlays;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.fenrario.formap.R;
import com.fenrario.formap.drawing.Extents;
import com.fenrario.formap.position.CurrentExtents;
import com.fenrario.formap.ui.PositionDialog;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.Hashtable;

public class LocationOverlay extends Overlay {

	/**
	 * Tap radius in screen pixels, checked on each axis, so a hit lands in a square whose offsets
	 * run from -14 to 14.
	 */
	private final int TAP_ACCURACY=15;
	
	/**
	 * Reused on every draw as the target of the projection, so no Point is allocated per frame.
	 */
	private Point currentPoint = new Point();
	/**
	 * Reset and rebuilt on every draw from the fix position and the bearing.
	 */
	private Matrix transform = new Matrix();
	private Paint paint = new Paint();
	private Paint accuracyBrush = new Paint();
	private Paint redBrush = new Paint();
	
	/* 
	 * Отображение позиции на основе изображений разной цветности 
	 */
	
	public Hashtable<Integer, Bitmap> bitmaps = new Hashtable<Integer, Bitmap>();
	/**
	 * Keyed by the same index as bitmaps: entry i holds the decoded iconsGray[i].
	 */
	public Hashtable<Integer, Bitmap> bitmapsGray = new Hashtable<Integer, Bitmap>();
	
	/**
	 * Paired by index with iconsGray, which must be at least as long because the constructor loops
	 * over icons.length.
	 */
	public int[] icons = new int[] {
			R.drawable.position_arrow1,
			R.drawable.position_cross,
	};	
	
	private int[] iconsGray = new int[] {
			R.drawable.position_arrow_gray1,
			R.drawable.position_cross_gray,
	};	
	
	public LocationOverlay() {
		// Needs Globals.mapActivity to be set before the overlay is built.
		Resources r=Globals.mapActivity.getResources();
		for (int i=0; i<icons.length; i++) {
			bitmaps.put(i, BitmapFactory.decodeResource(r, icons[i]));
			bitmapsGray.put(i, BitmapFactory.decodeResource(r, iconsGray[i]));
		}

		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		
		accuracyBrush.setStyle(Paint.Style.FILL_AND_STROKE);
		accuracyBrush.setColor(Color.BLUE);
		// An alpha of 60 out of 255 keeps the circle translucent, so the map stays visible under
		// it.
		accuracyBrush.setAlpha(60);
		
		redBrush.setStyle(Paint.Style.STROKE);
		redBrush.setColor(Color.RED);
	}
	
	private Bitmap getCursorBitmap() {
		// An out-of-range cursorId is written back into AppSettings as 0: with two icons, a stored
		// 5 becomes 0 for good.
		if (AppSettings.cursorId<0 || AppSettings.cursorId>=icons.length)
			AppSettings.cursorId=0;
		
		boolean gps = Globals.getPositionListener().coordinateFound && Globals.getPositionListener().isLocked();
		return (gps ? bitmaps : bitmapsGray).get(AppSettings.cursorId);
	};
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Drawing nothing on the shadow pass means the cursor is painted once per frame.
		if (shadow)
			return;
		Location location= Globals.getPositionListener().location;
		if (location==null || !AppSettings.get(AppSettings.Enum.Position))
			return;
		
		// Degrees become E6 microdegrees by a truncating cast: 55.1234567 gives 55123456.
		int lat=(int) (location.getLatitude() * 1E6);
		int lng=(int) (location.getLongitude() * 1E6);
		
		GeoPoint pnt=new GeoPoint(lat,lng);
		mapView.getProjection().toPixels(pnt, currentPoint);

		float angle=Globals.bearing;
		
		// In landscape the bearing is shifted by -90 degrees: a bearing of 30 draws at -60.
		if (Globals.mapActivity.getResources().getConfiguration().orientation 
				== Configuration.ORIENTATION_LANDSCAPE)
			angle-=90;
		
		transform.reset();	

		Bitmap bmp = getCursorBitmap();
		
        // Top-left corner that centres the bitmap on the fix: a 32 px wide icon at x = 100 starts
        // at 84.
        float x = currentPoint.x - bmp.getWidth() * 0.5f;
        float y = currentPoint.y - bmp.getHeight() * 0.5f;
        	
        transform.setTranslate(x, y);
		
		// preRotate turns the bitmap about its own centre before the translation, so it spins in
		// place and then moves to the fix.
		transform.preRotate(angle, bmp.getWidth()/2, bmp.getHeight()/2);
		
		// Accuracy in meters divided by meters per pixel gives pixels: 50 m at 2.5 m/px is a 20 px
		// radius.
		float metersPerPixel = CurrentExtents.getMetersPerPixel(mapView.getProjection());
		float radius = location.getAccuracy()/metersPerPixel;
		
		// The circle is drawn before the bitmap so the cursor stays on top of it.
		if (AppSettings.get(AppSettings.Enum.Accuracy))	
			canvas.drawCircle(currentPoint.x, currentPoint.y, radius, accuracyBrush);
		
		canvas.drawBitmap(bmp, transform, paint);
		// A 2 px red ring marks the exact projected fix.
		canvas.drawCircle(currentPoint.x, currentPoint.y, 2, redBrush);
	}
	
	/**
	 * Needs a non-null location from the position listener. The E6 offset between the fix and the
	 * extents centre moves the extents: centre longitude 37000000 and fix 37000500 give dx = 500.
	 */
	public void zoomTo() {
		Location location= Globals.getPositionListener().location;

		Extents ext = CurrentExtents.get();

		//Для изменения позиции.
		GeoPoint pnt = ext.center();
		
		int dx = ((int) (location.getLongitude() * 1E6) - pnt.getLongitudeE6());
		int dy = ((int) (location.getLatitude() * 1E6) - pnt.getLatitudeE6());
		
		ext.move(dx, dy);

		CurrentExtents.set(ext);
	}

	/**
	 * Returns the text from the last tap that hit the cursor; it is empty until such a tap
	 * happens.
	 */
	public String getMessage() {
		return message;
	}
	private String message = "";

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Location location= Globals.getPositionListener().location;
		if (location==null || !AppSettings.get(AppSettings.Enum.Position))
			return false;
		
		GeoPoint p2 = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		
		Point pnt1 = mapView.getProjection().toPixels(p, null);
		Point pnt2 = mapView.getProjection().toPixels(p2, null);

		// Both points are compared in screen pixels, so the hit area keeps the same size at every
		// zoom level.
		if (Math.abs(pnt1.x - pnt2.x) < TAP_ACCURACY
				&& Math.abs(pnt1.y - pnt2.y) < TAP_ACCURACY) {

			// Fix age in whole seconds, clamped to 0 when the fix timestamp is ahead of the device
			// clock.
			long time = (System.currentTimeMillis() - location.getTime()) / 1000;
			if (time<0)
				time=0;
			
			// Splitting 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
			long hours = time / 3600, 
				 mins  = time % 3600 / 60, 
				 secs  = time % 60;
			
			String stime = String.format("%d ч: %02d м: %02d с", hours, mins, secs); 
			// Without coordinateFound, only the fixed no-fix text is stored, even though a
			// location object is held.
			if (Globals.getPositionListener().coordinateFound)
			{
				// The provider name is compared with "gps" ignoring case; any other provider gets
				// the network label.
				String s = location.getProvider().equalsIgnoreCase("gps") ? "GPS" : "Мобильная сеть";
				
				message = "Текущее положение было определено "
						+ stime
						+ " назад.\n"
						+ "Точность = "
						+ location.getAccuracy() + " м.\n" + "Провайдер: " + s;

			} else {
				
				message = "Текущее положение не было определено в этом сеансе работы.";
			}

			PositionDialog.prepare().show();

			// Returning true marks the tap as handled by this overlay.
			return true;
		}
		
		// A tap outside the square returns false, so other overlays can handle it.
		return false;
	}

}
