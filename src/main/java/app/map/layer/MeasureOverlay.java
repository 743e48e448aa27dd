/*
 * Draws the map's navigation and measuring aids. In navigation, a bitmap arrow at the view centre
 * points toward a target held in AppConfig, which is a waypoint or the last point of a track. A
 * distance line and a bearing line sit beside it. In measuring mode, draw marks the visible-map
 * centre with a crosshair, and once a start point is fixed it adds a dotted line back to that
 * point. Each draw stores the marker's screen position in startPoint. onSingleTap compares taps
 * against that position and opens confirm dialogs that fix the start point, end measuring or end
 * navigation. The two start methods clear any target and set the new one only when their dialog's
 * button listener runs.
 */
package app.map.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.fenrario.formap.R;

import app.activity.CompatActivity;
import app.dialogs.ConfirmDialog;
import app.dialogs.ConfirmDialog.ConfirmCallback;
import app.dialogs.DialogUtils;
import app.gps.MapHelper;
import app.gps.Track;
import app.map.layers.TileProjection;
import app.map.style.LinePaint;
import app.map.style.TrackPoint;
import app.map.style.Waypoint;
import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.SettingKey;
import app.text.TextUtil;
import app.support.FormapUtils;

import org.osmdroid.util.GeoPoint;

import org.osmdroid.views.MapView;

public class MeasureOverlay extends BaseOverlay {

	/**
	 * These three statics carry the caller and its chosen target from a start method to that
	 * method's dialog listener, which clears them after use. Being static, they are shared by
	 * every instance.
	 */
	public static Activity hostActivity;
	public static Waypoint navWaypoint;
	public static Track navTrack;

	/**
	 * Turns on the crosshair and measuring tap handling. MeasureResetListener clears it.
	 */
	public boolean measuring = false;
	/**
	 * Stays null until the user confirms a tap near the crosshair. While it is null, measuring
	 * draws no line and shows no label unless navigation is also active.
	 */
	public Waypoint startWaypoint = null;
	/**
	 * The map centre at the last measuring frame. The fix-point dialog builds the start waypoint
	 * from this, not from the tap position.
	 */
	public GeoPoint currentLocation = null;
	/**
	 * Screen position of the arrow, or of the crosshair when measuring, as of the last draw.
	 * onSingleTap reads it, so it has to have been drawn at least once before a navigation or
	 * measuring tap is tested.
	 */
	public Point startPoint = null;

	// Navigation view
	public Path arrowPath = new Path();
	public Path trianglePath = new Path();
	public Matrix arrowMatrix = new Matrix();

	public Paint arrowFillPaint = new Paint();
	public Paint arrowRedPaint = new Paint();
	public Paint arrowStrokePaint = new Paint();
	
	public Paint labelTextPaint = new Paint();
	public Paint labelHaloPaint = new Paint();
	/**
	 * This is the width of "yY" in the label paint, not a font height. It is used as the vertical
	 * gap between the distance line and the bearing line.
	 */
	public int labelHeight = 0;

	// Measure views
	public Paint pointPaint = null;
	public Paint crosshairShadowPaint = new Paint();
	public LinePaint dashedLinePaint = new LinePaint(false);
	public Paint crosshairPaint = new Paint();

	public Bitmap arrowBitmap = null;

	public Matrix bitmapMatrix = new Matrix();

	/**
	 * Конструктор слоя расстояний
	 */
	public MeasureOverlay(Context context) {
		super(context);

		bitmapMatrix.reset();

		// Путь для рисования стрелки
		arrowPath.moveTo(0, -35);
		arrowPath.lineTo(-7, 0);
		arrowPath.lineTo(7, 0);
		arrowPath.close();

		// Путь для рисования треугольника
		trianglePath.moveTo(-7, 0);
		trianglePath.lineTo(0, 35);
		trianglePath.lineTo(7, 0);
		trianglePath.close();

		arrowFillPaint.setAntiAlias(true);
		arrowFillPaint.setDither(true);
		arrowFillPaint.setColor(Color.BLUE);
		arrowFillPaint.setStyle(Paint.Style.FILL);

		arrowRedPaint.setAntiAlias(true);
		arrowRedPaint.setDither(true);
		arrowRedPaint.setColor(Color.RED);
		arrowRedPaint.setStyle(Paint.Style.FILL);

		arrowStrokePaint.setStyle(Paint.Style.STROKE);
		arrowStrokePaint.setAntiAlias(true);
		arrowStrokePaint.setColor(Color.GRAY);

		// Decoded once here. draw uses its height to offset the label, and draws it rotated as the
		// navigation arrow.
		arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_navigation2);

		labelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		labelTextPaint.setAntiAlias(true);
		labelTextPaint.setDither(true);
		// 14sp is converted to pixels with the display metrics, so the label follows the device's
		// font scale.
		labelTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
		labelTextPaint.setStyle(Paint.Style.FILL);

		// The light green stroke is drawn under the text fill to give the label a halo.
		labelHaloPaint.setColor(Color.argb(255, 144, 238, 144));
		labelHaloPaint.setAntiAlias(true);
		labelHaloPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
		labelHaloPaint.setStrokeWidth(4);
		labelHaloPaint.setStyle(Paint.Style.STROKE);
		
		labelHeight = (int) labelHaloPaint.measureText("yY");

		pointPaint = new Paint();
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setColor(Color.RED);

		crosshairShadowPaint.setStyle(Paint.Style.STROKE);
		crosshairShadowPaint.setAntiAlias(true);
		crosshairShadowPaint.setColor(Color.BLACK);

		dashedLinePaint.setStyle(Paint.Style.STROKE);
		dashedLinePaint.setAntiAlias(true);
		dashedLinePaint.setColor(Color.RED);
		dashedLinePaint.setStrokeWidth(2);
		dashedLinePaint.setLineStyle(LinePaint.LineStyle.Dot);

		crosshairPaint.setStyle(Paint.Style.STROKE);
		crosshairPaint.setAntiAlias(true);
		crosshairPaint.setStrokeWidth(2);
		crosshairPaint.setColor(Color.RED);
	}

	/**
	 * Отрисовка стрелки навигации и перекрестья режима измерения
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass, so each element appears only once per frame.
		if (shadow)
			return;

		// A track with no points yet has no target, so no arrow or distance is drawn for it.
		boolean navigating = isNavigating() && (AppConfig.targetTrack == null || AppConfig.targetTrack.size() > 0);
		if (navigating || measuring) {
			// Centre of the map view on screen. For example, a view 1080 px wide with left 0 gives
			// x 540. Only the left offset is added; the top is not.
			int x1Pixel = (mapView.getWidth() / 2) + mapView.getLeft();
			int y1Pixel = (mapView.getHeight() / 2);

			Point arrowLabel = new Point(x1Pixel, y1Pixel);
			
			// Measuring alone shows the label only after a start point exists, and the block below
			// switches this on in that case.
			boolean drawMessage = navigating;

			// Both modes measure from the centre of the visible map, not from a GPS fix.
			GeoPoint current = MapHelper.getVisibleBounds().center();
			
			float bearing = 0;

			// Waypoint navigation aims at targetWaypoint. Track navigation overrides it with the last
			// stored point.
			TrackPoint targetPosition = AppConfig.targetWaypoint;

			if (navigating) {
				if(AppConfig.targetTrack != null && AppConfig.targetTrack.size() > 0)
					targetPosition = AppConfig.targetTrack.get(AppConfig.targetTrack.size() -1);
				// The branches below handle bearings in [0, 360). A value outside that range
				// leaves the label at the centre.
				bearing = (float) TrackPoint.bearingBetween(current, targetPosition);

				int segments, part;
				float pos;
				// pos is the fraction through the current 90° quadrant. For example, a bearing of
				// 200 gives part 20 and pos 0.222.
				part = ((int) bearing) % 90;
				pos = part / 90.0f;

				segments = arrowBitmap.getHeight();
				
				// This moves the label right of the arrow by an amount that depends on the
				// quadrant. For a bitmap 48 px high and a bearing of 200, segments becomes 62 and
				// segments/2 is 31, so x grows by (1.222 × 31) = 37.
				if (bearing >= 180 && bearing < 270) {
					segments = (int) (segments * 1.3);
					arrowLabel.x += (int) ((1.0f + pos) * (segments / 2));
				} else if (bearing >= 270 && bearing < 360) {
					segments = (int) (segments * 1.3);
					arrowLabel.x += (int) (segments - (pos * (segments / 2)));
				} else if (bearing >= 90 && bearing < 180) {
					arrowLabel.x = (int) (arrowLabel.x + (pos * (segments / 2)));
				} else if (bearing >= 0 && bearing < 90) {
					arrowLabel.x = (int) (arrowLabel.x + ((1.0f - pos) * (segments / 2)));
				}
					

				// The bitmap is rotated by the bearing about its own point (12, 0). After the
				// final shift, that point lands 12 px left of the view centre. labelTextPaint is
				// used because it carries the bitmap filter flag, which smooths the rotated image.
				arrowMatrix.reset();
				arrowMatrix.setTranslate(x1Pixel, y1Pixel);
				arrowMatrix.preRotate(bearing, 12.0f, 0);
				arrowMatrix.postTranslate(-12.0f, 0);
				canvas.drawBitmap(arrowBitmap, arrowMatrix, labelTextPaint);
				
				// The tap test aims at the arrow. If measuring is also on, the crosshair position
				// below replaces this one.
				startPoint = new Point(x1Pixel, y1Pixel);
				drawMessage = true;
			}

			if (measuring) {
				// Размер основного креста
				int crossSize = PointsOverlay.tapRadius;
				// Отрисовка основного перекрестья
				Point center = mapView.getProjection().toPixels(current, null);

				// The crosshair is drawn at the visible centre projected to pixels, with arms of
				// PointsOverlay.tapRadius in each direction.
				int pointX = center.x;
				int pointY = center.y;

				// Отрисовка точки тапа
				canvas.drawLine(pointX - crossSize, pointY, pointX + crossSize, pointY, crosshairPaint);
				canvas.drawLine(pointX, pointY - crossSize, pointX, pointY + crossSize, crosshairPaint);

				// Moves the label past the crosshair's right arm, on top of any offset navigation
				// already added.
				arrowLabel.x += crossSize + 10;
				
				// Сохранение информации об отображенном маркере
				startPoint = new Point(pointX, pointY);

				// A new GeoPoint is built from the E6 coordinates, so later map moves leave this
				// stored location as it was.
				currentLocation = new GeoPoint(current.getLatitudeE6(), current.getLongitudeE6());

				if(startWaypoint != null) {
					// The label's bearing now runs from the fixed start to the centre, replacing
					// any navigation bearing.
					bearing = (float) TrackPoint.bearingBetween(startWaypoint, current);

					// Отрисовка линии расстояния
					Point starting = mapView.getProjection().toPixels(startWaypoint, null);
					int startPX = starting.x;
					int startPY = starting.y;

					// The dotted red line runs from the start to the crosshair. The start itself
					// is a 4 px red dot with a black outline.
					canvas.drawLine(startPX, startPY, pointX, pointY, dashedLinePaint);
					canvas.drawCircle(startPX, startPY, 4, pointPaint);
					canvas.drawCircle(startPX, startPY, 4, crosshairShadowPaint);
					
					drawMessage = true;
				}

			}
			
			if(drawMessage) {
				// Measuring mode measures from the start point once it is fixed; navigation measures
				// from the target.
				float distanceTo = MapHelper.geoDistance(current, measuring && startWaypoint != null ? startWaypoint : targetPosition);
				// Distances are shown in metres up to and including 1000, and above that in
				// kilometres. For example, 1534.2 m gives "1.5 км", while exactly 1000 m stays
				// "1000.0 м". String.format uses the default locale, so the decimal separator can
				// be a comma.
				String units = "м";
				if(distanceTo > 1000) {
					distanceTo = distanceTo / 1000.0f;
					units = "км";
				}
				String distance = String.format("%.1f " + units, distanceTo);
				
				
				// Отрисовка направления и расстояния
				canvas.drawText(distance, arrowLabel.x, arrowLabel.y, labelHaloPaint);
				canvas.drawText(distance, arrowLabel.x, arrowLabel.y, labelTextPaint);
				
				String angle = String.format("%.1f\u00B0", bearing);
				canvas.drawText(angle, arrowLabel.x, arrowLabel.y + labelHeight, labelHaloPaint);
				canvas.drawText(angle, arrowLabel.x, arrowLabel.y + labelHeight, labelTextPaint);
			}
		}
	}

	/**
	 * Both targets are cleared at once, so navigation is off while the dialog is open. The
	 * waypoint becomes the target only when the dialog's listener runs.
	 */
	public void startWaypointNavigation(Activity activity, Waypoint waypoint) {
		AppConfig.targetWaypoint = null;
		AppConfig.targetTrack = null;

		hostActivity = activity;
		navWaypoint = waypoint;

		DialogUtils.showDialog(hostActivity, "Навигация на точку",
				"При перемещении карты стрелка на экране будет указывать в каком направлении находится данная точка.\n\n"
						+ "Для выхода из режима нажмите кнопку 'Назад' или нажмите на стрелку.",

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppConfig.targetWaypoint = MeasureOverlay.navWaypoint;

						// Закрытие вызывающей активности
						if (!(hostActivity instanceof CompatActivity)) {
							Log.i("act", TextUtil.newBuilder("About to close activity: ").append((Object) hostActivity.getTitle()).toString());
							Log.i("act",  "About to close activity: " + hostActivity.getClass().getName());
							hostActivity.finish();
						}

						// The points layer is made visible so the target waypoint appears on the
						// map.
						FormapUtils.pointsOverlay.visible = true;
						AppConfig.refreshMap();
						
						hostActivity = null;
						navWaypoint = null;
					}
				});
	}

	/**
	 * Same flow as waypoint navigation. Any previous target is cleared now, and the track is set
	 * when the dialog's listener runs.
	 */
	public void startTrackNavigation(Activity activity,Track track) {
		AppConfig.targetWaypoint = null;
		AppConfig.targetTrack = null;
		
		hostActivity = activity;
		navTrack = track;
		
		DialogUtils.showDialog(hostActivity, "Навигация на трек",
				"При перемещении карты стрелка на экране будет указывать в каком направлении находится последняя точка трека.\n\n"
						+ "Для выхода из режима нажмите кнопку 'Назад' или нажмите на стрелку.",

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The track goes into targetTrack, and draw() aims at its last element.
						AppConfig.targetTrack = MeasureOverlay.navTrack;
						
						// Закрытие вызывающей активности
						if (!(hostActivity instanceof CompatActivity)) {
							hostActivity.finish();
						}

						// The line layer is made visible so the target track appears on the map.
						FormapUtils.lineLayer.visible = true;
						AppConfig.refreshMap();
						
						hostActivity = null;
						navTrack = null;
					}
				});	
	}
	
	/**
	 * Either target counts here. draw and onSingleTap also require a non-empty track before they
	 * treat the overlay as navigating.
	 */
	public boolean isNavigating() {
		return (AppConfig.targetWaypoint != null || AppConfig.targetTrack != null);
	}

	public void confirmFinishMeasure() {
		ConfirmDialog.showConfirm(AppConfig.mapActivity, "Завершить измерение?", "Режим измерения расстояния будет выключен.", new MeasureResetListener(MeasureOverlay.this));
	}

	/**
	 * A positive answer clears both targets and redraws, which removes the arrow. A negative
	 * answer changes nothing.
	 */
	public void confirmDisableNavigation() {
		ConfirmDialog.showConfirm(AppConfig.mapActivity, "Выключить навигацию?", "Навигация будет выключена.",
			new ConfirmCallback() {

				@Override
				public void onPositive() {
					AppConfig.targetWaypoint = null;
					AppConfig.targetTrack = null;
					AppConfig.refreshMap();
				}

				@Override
				public void onNegative() {
				}
		});
	}

	/**
	 * Checks run in order: the coordinate setting, then the tile-index setting, then navigation
	 * and measuring. While either setting is on, every tap shows a toast and returns true, so taps
	 * on the arrow or crosshair are not handled.
	 */
	@Override
	public boolean onSingleTap(GeoPoint p, MapView mapView) {
		String message = "";
		int duration = 0;
		if(Settings2.isEnabled(SettingKey.TapCoordinates)) {
			duration = Toast.LENGTH_LONG;
			
			message = FormapUtils.formatCoordinates(p);
		} else if(Settings2.isEnabled(SettingKey.ShowTileIndex)) {

			
			int currentZoomLevel = AppConfig.mapView.getZoomLevel();
			Point point = TileProjection.latLngToPixel(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, currentZoomLevel, null);
		    int pixelX = point.x;
		    int pixelY = point.y;
		    
		    Point tileXY = new Point();
		    // Tiles are 256 px square at the current zoom. For example, a pixel x of 70000 gives
		    // tile x 273.
		    tileXY.x = pixelX / 256;
		    tileXY.y = pixelY / 256;
			
			message = String.format("Координаты плитки:\n zoom=%d\\x=%d\\y=%d", currentZoomLevel, tileXY.x, tileXY.y);
			duration = Toast.LENGTH_LONG;
		} else {
			// Выключение навигации при нажатии рядом со стрелкой
			boolean navigating = isNavigating() && (AppConfig.targetTrack == null || AppConfig.targetTrack.size() > 0);

			if(navigating) {
				// The tap in screen pixels, the frame of startPoint.
				Point tapPoint = mapView.getProjection().toPixels(p, null);
	
				// A tap within 30 px of the last drawn arrow asks whether to turn navigation off.
				int pixelDistance = (int) MapHelper.pixelDistance(startPoint.x, startPoint.y, tapPoint.x, tapPoint.y);
	
				if(pixelDistance < 30) {
					confirmDisableNavigation();
					return true;
				}
			}

			// Обработка режима измерения расстояния
			if(measuring) {
				// Текущие координаты экрана
				Point position = mapView.getProjection().toPixels(p, null);
				// The crosshair uses a tighter radius, 25 px. The first hit asks to fix the start
				// point; once a start exists, a hit asks to end measuring.
				int pixelDistance = (int) MapHelper.pixelDistance(startPoint.x, startPoint.y, position.x, position.y);
	
				if(pixelDistance < 25) {
					if(startWaypoint == null)
						ConfirmDialog.showConfirm(AppConfig.mapActivity, "Зафиксировать точку?", "Начальная точка будет зафиксирована.",
								new ConfirmCallback() {

									@Override
									public void onPositive() {
										// The fixed start gets id -1 and the current time, and
										// takes its coordinates from the centre stored by the last
										// draw.
										Waypoint wp = new Waypoint(-1, currentLocation.getLatitudeE6(), currentLocation.getLongitudeE6(), "");
										wp.time = System.currentTimeMillis();
										startWaypoint = wp;
									}

									@Override
									public void onNegative() {
									}

								});
					else
						ConfirmDialog.showConfirm(AppConfig.mapActivity, "Завершить измерение?", "Режим измерения расстояния будет выключен.", new MeasureResetListener(MeasureOverlay.this));
					
					return true;
				}
				
			}

			// Taps away from the arrow and crosshair are not consumed and pass on to later
			// handlers.
			return false;
		}

		Toast.makeText(AppConfig.mapActivity, message, duration).show();

		return true;
	}
}
