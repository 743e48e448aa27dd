/*
 * Draws map decorations and handles taps on them. A compass needle sits near the bottom-right
 * corner, turned against Globals.bearing. While navigating, an arrow at the map centre points to
 * the target, which is Globals.navPoint or the last point of Globals.navTrack. While measuring, a
 * cross at the centre is joined by a dotted line to a fixed start point, with distance and bearing
 * text. draw writes turnOffPoint and tempPoint, and onTap reads them, so taps act on the positions
 * of the last draw. The static fields carry a pending target from startNavigation to the dialog's
 * click.
 */
package com.fenrario.formap.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.widget.Toast;

import com.fenrario.formap.R;
import com.fenrario.formap.drawing.CustomPen;
import com.fenrario.formap.drawing.GeoPointExt;
import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.position.CurrentExtents;
import com.fenrario.formap.position.Track;
import com.fenrario.formap.ui.CompassDialog;
import com.fenrario.formap.ui.MyAlertDialog;
import com.fenrario.formap.ui.YesNoDialog;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;
import com.fenrario.formap.utils.StringFormatter;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class CompassOverlay extends Overlay {
	/**
	 * These static fields live only between a startNavigation call and its dialog click, which
	 * clears them. A second call made before the click overwrites them.
	 */
	private static Activity context = null;
	private static GeoPointSingle point = null;
	private static Track track = null;
	private boolean measuringDistance = false;
	/**
	 * firstPoint stays null until the user confirms the start point, and draw shows measuring text
	 * only once it is set. tempPoint is the map centre copied at the last measuring draw.
	 * turnOffPoint is the screen tap target from the last draw.
	 */
	private GeoPointSingle firstPoint = null;
	private GeoPoint tempPoint = null;
	private Point turnOffPoint = null;
	
	private Path mPathN = new Path();
	private Path mPathS = new Path();
	private Matrix transform = new Matrix();
	private Paint mPaintN = new Paint();
	private Paint mPaintS = new Paint();
	private Paint penOutline = new Paint();
	private Paint penText = new Paint();
	private Paint penHalo = new Paint();
	/**
	 * Set in the constructor to the halo paint's width of "yY". It is used as the vertical gap
	 * between the distance line and the bearing line.
	 */
	private int textHeight=0;
	private Paint brushCircle = null; 
	private Paint penCircle = new Paint();
	private CustomPen penDotted = new CustomPen(false);
	private Paint penCross = new Paint();	
	private Bitmap bmpArrow = null;
	
	public CompassOverlay(Context context) {
		//Compass
		final int COMPASS_SIZE=35;
		// COMPASS_SIZE/5 is 7 in integer maths, the same as the literal 7. Both halves therefore
		// share a base from x=-7 to x=7 and meet tips at y=-35 and y=35, centred on the origin
		// that draw translates to.
		mPathN.moveTo (0, -COMPASS_SIZE);
		mPathN.lineTo (-COMPASS_SIZE/5, 0);
		mPathN.lineTo (7, 0);
		mPathN.close();
		mPathS.moveTo (-COMPASS_SIZE/5, 0);
		mPathS.lineTo (0, COMPASS_SIZE);
		mPathS.lineTo (7, 0);
		mPathS.close();
		mPaintN.setAntiAlias(true);
		mPaintN.setDither(true);
		mPaintN.setColor(Color.BLUE);
		mPaintN.setStyle(Paint.Style.FILL);
		mPaintS.setAntiAlias(true);
		mPaintS.setDither(true);
		mPaintS.setColor(Color.RED);
		mPaintS.setStyle(Paint.Style.FILL);	
		
		//Compass outline
		penOutline.setStyle(Paint.Style.STROKE);
		penOutline.setAntiAlias(true);
		penOutline.setColor(Color.GRAY);
		
		// The context is used only here. The arrow bitmap drives both the navigation arrow and
		// correctTextPosition.
		bmpArrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_navigation2);
		
		//Text
		penText.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);	
		penText.setAntiAlias(true);
		penText.setDither(true);
		penText.setTextSize(26);
		penText.setStyle(Paint.Style.FILL);			
	
		//Text halo
		penHalo.setColor(Color.argb(255, 144, 238, 144));
		penHalo.setAntiAlias(true);	
		penHalo.setTextSize(26);
		penHalo.setStrokeWidth(4);
		penHalo.setStyle(Paint.Style.STROKE);
		textHeight=(int)penHalo.measureText("yY");
			
		brushCircle = new Paint();		
		brushCircle.setStyle(Paint.Style.FILL);
		brushCircle.setColor(Color.RED);

		penCircle.setStyle(Paint.Style.STROKE);
		penCircle.setAntiAlias(true);			
		penCircle.setColor(Color.BLACK);				
		
		penDotted.setStyle(Paint.Style.STROKE);
		penDotted.setAntiAlias(true);			
		penDotted.setColor(Color.GRAY);
		penDotted.setStrokeWidth(2);
		penDotted.setPenStyle(CustomPen.PenStyle.Dot);				

		
		penCross.setStyle(Paint.Style.STROKE);
		penCross.setAntiAlias(true);			
		penCross.setStrokeWidth(2);		
		penCross.setColor(Color.RED);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		if (!shadow) {
			if (AppSettings.get(AppSettings.Enum.Compass)) {  
				// The needle centre is 40 px from the right edge and 70 px from the bottom. onTap
				// repeats these numbers for its hit test, so the two places must change together.
				final float X = mapView.getWidth()-40;
				final float Y = mapView.getHeight()-70;	      
		        // The needle turns opposite to Globals.bearing. In landscape a further 90 degrees
		        // is subtracted.
		        float angle = -Globals.bearing;
		        
		        Configuration config = Globals.mapActivity.getResources().getConfiguration();		        
		        int orient=config.orientation;
				if (orient==Configuration.ORIENTATION_LANDSCAPE) {
					angle-=90;
				}
		        
				// Saving and restoring keeps the translate and rotate from affecting the arrow and
				// text drawn afterwards.
				canvas.save();
				
				canvas.translate(X, Y);
				canvas.rotate(angle);
				
				canvas.drawPath(mPathN, mPaintN);
				canvas.drawPath(mPathS, mPaintS);
				
				// The outline is drawn after the fills so it stays on top.
				canvas.drawPath(mPathN, penOutline);
				canvas.drawPath(mPathS, penOutline);
				
				canvas.restore();
			}
			boolean navigating = Globals.navPoint != null || Globals.navTrack != null;
			if (navigating || measuringDistance) {
				final int X = mapView.getLeft() + mapView.getWidth() / 2;
				final int Y = mapView.getTop() + mapView.getHeight() / 2;

				Point pntText = new Point(X, Y);
				GeoPoint center = CurrentExtents.get().center();
				float bearing = 0.0f;
				boolean showText = false;
				// The target defaults to navPoint and is replaced by the track's last point only
				// when the track has points.
				GeoPointExt target = Globals.navPoint;
				
				if (navigating) {
					if (Globals.navTrack!=null && Globals.navTrack.size()>0)
						target = Globals.navTrack.get(Globals.navTrack.size()-1);
					
					bearing = (float) GeoPointExt.bearing(center, target);
					correctTextPosition(pntText, bearing, bmpArrow);
					// The matrix rotates the bitmap about its point (12,0) and then maps that
					// point onto the screen centre. For example, (12,0) stays fixed under the
					// rotation, setTranslate moves it to (X+12,Y), and postTranslate(-12,0) brings
					// it to (X,Y).
					transform.reset();
					transform.setTranslate(X, Y);
					transform.preRotate(bearing, 12, 0);
					transform.postTranslate(-12, 0);					
					canvas.drawBitmap(bmpArrow, transform, penText);									
				
					// Tap target for turning navigation off; measuring below moves it to the
					// cross, and taps there then go to measuring.
					turnOffPoint = new Point(X, Y);
					showText = true;
				}

				if (measuringDistance) {
					final int sz = 15;
					Point pnt = mapView.getProjection().toPixels(center, null);
					canvas.drawLine(pnt.x - sz, pnt.y, pnt.x + sz, pnt.y, penCross);
					canvas.drawLine(pnt.x, pnt.y - sz, pnt.x, pnt.y + sz, penCross);

					// The text moves 25 px right so it clears the cross, whose arms reach 15 px.
					pntText.x += 25;
					turnOffPoint = new Point(pnt.x, pnt.y);
					// The centre is copied so that the start-point confirmation in onTap uses the
					// position from this draw.
					tempPoint = new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());		
					
					if (firstPoint != null) {
						// With a start point fixed, the shown bearing becomes start-to-centre and
						// replaces any navigation bearing.
						bearing = (float)GeoPointExt.bearing(firstPoint, center);
						Point pntFirst = mapView.getProjection().toPixels(firstPoint, null);
						canvas.drawLine(pntFirst.x, pntFirst.y, pnt.x, pnt.y, penDotted);
			            
			            float r = 4;
			            canvas.drawCircle(pntFirst.x, pntFirst.y, r, brushCircle);
			            canvas.drawCircle(pntFirst.x, pntFirst.y, r, penCircle);						
			            
			            showText = true;						
					}
					
				}
									
				if (showText) {
					// The distance is measured from the start point when one is fixed, otherwise
					// to the navigation target.
					float dist = CurrentExtents.distance(center, firstPoint != null ? firstPoint : target);
					String fmt = "%.1f м";

					// For example, 1530 becomes "1.5 км". Exactly 1000 stays in metres, as "1000.0
					// м".
					if (dist>1000) {
						dist/=1000;
						fmt = "%.1f км";
					}

					String sDist = String.format(fmt, dist);

					// The stroked halo is drawn before the filled text so the text sits inside a
					// light outline.
					canvas.drawText(sDist, pntText.x, pntText.y, penHalo);
					canvas.drawText(sDist, pntText.x, pntText.y, penText);

					fmt="%.1f°";
					String sBearing = String.format(fmt, bearing);
					canvas.drawText(sBearing, pntText.x, pntText.y + textHeight, penHalo);
					canvas.drawText(sBearing, pntText.x, pntText.y + textHeight, penText);
				}
					
			}
		}
	}

	private void correctTextPosition(Point pnt, float bearing, Bitmap bmp) {
		// k is the fraction of the 90-degree quadrant, taken after truncating the bearing to an
		// int. For example, 135.7 gives 45 % 90 / 90 = 0.5.
		float k = (int)bearing%90/90.0f;		
		int hw = bmp.getHeight();
		
		if (bearing>=180.0f && bearing < 270.0f) {
			hw *= 1.3;
			// pnt.x is an int, so each += truncates. hw/2 is integer division before the float
			// multiply. For example, height 48 scaled by 1.3 gives 62, and k=0.5 here adds 31*1.5
			// = 46.
			pnt.x += hw/2*(1+k);
		} else if (bearing >= 270.0f && bearing < 360.0f) {
			hw *= 1.3;
			pnt.x += hw - hw/2*k;			
		} else if (bearing >= 90.0f && bearing < 180.0f) {
			pnt.x += hw/2*k;
		} else {
			// A bearing below 0 or at 360 or above leaves the text position unchanged.
			if (bearing >= 0 && bearing < 90) {
				pnt.x += hw/2*(1-k);
			}
		}		
	}
	
	/**
	 * Clearing firstPoint makes every session start with no fixed point. The redraw puts the cross
	 * on screen.
	 */
	public void startMeasuring() {		
		measuringDistance = true;
		firstPoint = null;
		
		MyAlertDialog.show(Globals.mapActivity, "Линейка", 
				"1. Перемещая карту, наведите крестик на начальную точку.\n\n" +
				"2. Нажмите на крестик, чтобы зафиксировать точку.\n\n" +
				"3. Перемещая карту, наведите крестик на конечную точку и снимите отсчет.\n\n" +
				"Для выхода из режима нажмите кнопку 'Назад'.");		
		
		Globals.invalidateMapView();			
	}

	public void stopMeasuring() {
		// State changes only on confirm; cancelling keeps measuring on.
		YesNoDialog.show(Globals.mapActivity, "Завершить измерение?", 
				"Режим измерения расстояния будет выключен.", 
				new YesNoDialog.YesNoDialogListener() {
					public void onConfirm() {
						measuringDistance = false;
						firstPoint = null;					
						Globals.invalidateMapView();					
					}

					public void onCancel() {
					}
				});
	}
	
	public boolean isMeasuring() {
		return measuringDistance;
	}

	public boolean isNavigating() {
		return Globals.navPoint != null || Globals.navTrack != null; 
	}
	
	public void startNavigation(Activity parent, GeoPointSingle geoPoint) {
		// Any current navigation ends at once. The new target is set only when the dialog's button
		// is clicked.
		Globals.navPoint = null;
		Globals.navTrack = null;
		
		context = parent;
		point = geoPoint;
		
		MyAlertDialog.show(context, "Навигация на точку", 
				"При перемещении карты стрелка на экране будет указывать " +
				"в каком направлении находится данная точка.\n\n" +
				"Для выхода из режима нажмите кнопку 'Назад' " +
				"или нажмите на стрелку.",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Globals.navPoint = point;
						// When started from another activity, that activity is finished, which
						// closes it. The point layer is also made visible so the target shows.
						if (!(context instanceof MapActivity))
							context.finish();
						Overlays.point.visible = true;						
						Globals.invalidateMapView();
						context = null;
						point = null;
					}
				});		
	}

	public void startNavigation(Activity parent, Track newTrack) {
		// Works the same as the point version, but it stores a track and makes the track layer
		// visible.
		Globals.navPoint = null;
		Globals.navTrack = null;
		
		context = parent;
		track = newTrack;
		
		MyAlertDialog.show(context, "Навигация на трек", 
				"При перемещении карты стрелка на экране будет указывать " +
				"в каком направлении находится последняя точка трека.\n\n" +
				"Для выхода из режима нажмите кнопку 'Назад' " +
				"или нажмите на стрелку.",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Globals.navTrack = track;
						if (!(context instanceof MapActivity))
							context.finish();
						Overlays.track.visible = true;						
						Globals.invalidateMapView();
						context = null;
						track = null;
					}
				});		
	}
	
	public void stopNavigation() {
		YesNoDialog.show(Globals.mapActivity, "Выключить навигацию?", 
				"Навигация будет выключена.", 
				new YesNoDialog.YesNoDialogListener() {
					public void onConfirm() {
						Globals.navPoint = null;
						Globals.navTrack = null;
						Globals.invalidateMapView();					
					}

					public void onCancel() {
					}
				});
	};
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {		
		boolean processed = true;
		
		if (AppSettings.get(AppSettings.Enum.TapCoordinates)) {
			// In this mode every tap shows its coordinates and is reported as handled, so no other
			// tap action runs.
			Toast.makeText(Globals.mapActivity, StringFormatter.formatLocation(p),
							Toast.LENGTH_LONG).show();			
		} else {
			final int TOLERANCE = 30;
			final int MEASURE_TOLERANCE = 25;
			Point pntScreen = mapView.getProjection().toPixels(p, null);
			
			if (AppSettings.get(AppSettings.Enum.Compass)) { 
				final float Cx = mapView.getWidth()-40;
				final float Cy = mapView.getHeight()-70;			
				// The hit radius is a literal 30 px around the needle centre drawn in draw.
				if (Math.sqrt(Math.pow(Cx-pntScreen.x, 2)+Math.pow(Cy-pntScreen.y, 2)) < 30) {
					CompassDialog.prepare().show();
					return true;
				}
			}
			
			// This check is skipped while measuring. During measuring draw moves turnOffPoint to
			// the cross, so a tap there belongs to measuring. It relies on draw having already set
			// turnOffPoint.
			if (isNavigating() && !measuringDistance) {
				double dist = CurrentExtents.distance(turnOffPoint.x, turnOffPoint.y, pntScreen.x, pntScreen.y); 
				if (dist < TOLERANCE) {
					stopNavigation();
					return true;
				}
			}
			
			if (measuringDistance) {
				double dist = CurrentExtents.distance(turnOffPoint.x, turnOffPoint.y, pntScreen.x, pntScreen.y); 
				if (dist < MEASURE_TOLERANCE) {
					// The first tap on the cross asks to fix the start point. A later tap asks to
					// stop measuring.
					if (firstPoint == null) {
						YesNoDialog.show(Globals.mapActivity, "Зафиксировать точку?", 
								"Начальная точка будет зафиксирована.",
								new YesNoDialog.YesNoDialogListener() {
									
									@Override
									public void onConfirm() {
										// The point is built from tempPoint, the centre at the
										// last draw, with -1 and an empty string as the other
										// arguments. No redraw is requested here.
										GeoPointSingle point = new GeoPointSingle(-1, tempPoint.getLatitudeE6(),
												tempPoint.getLongitudeE6(), "");
										point.time=System.currentTimeMillis();
										firstPoint = point;										
									}
									
									@Override
									public void onCancel() {										
									}
								});
					} else {
						stopMeasuring();
					}
					return true;
				}
			}
				
			// Taps that match nothing return false, so they are not reported as handled.
			processed = false;
		}
			
		return processed;
	}

}
