/*
 * Draws the stored tracks and the one being recorded as lines with point markers and name labels,
 * and opens a track's context menu when a tap lands near its label point. draw calls drawTrack for
 * each track, and drawTrack records in track.lastPoint the first point it found in view.
 * onSingleTap compares the tap only with those points, so only tracks drawn in the last pass can
 * be hit. onSingleTap walks the tracks list alone, so AppConfig.trackRecorder can be tapped only
 * if it is also in that list.
 */
package app.map.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import app.dialogs.TrackContextMenu;
import app.gps.MapHelper;
import app.gps.Track;
import app.map.style.Extents;
import app.map.style.LinePaint;
import app.map.style.TrackPoint;
import app.model.TrackList;
import app.util.AppConfig;
import app.util.Settings2;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

/**
 * The tracks layer: the stored tracks plus the one being recorded (AppConfig.trackRecorder).
 */
public class LineLayer extends DatabaseLayer {

	/**
	 * Hit distance in screen pixels. A tap 20 px from a label point hits; one 25 px away does not.
	 */
	public static final int tapRadius = 25;
	public TrackList tracks = new TrackList();
	/**
	 * pen draws solid segments, penCross the crosses of manual points, brush fills circles and
	 * penBlack outlines them. All but penBlack take each track's color in drawTrack.
	 */
	public Paint pen = new Paint(), penCross = new Paint(), brush = new Paint(), penBlack = new Paint();
	public Paint textPaint = new Paint(), labelPaint = new Paint();
	/**
	 * Gray dotted pen for any segment with a hidden end point.
	 */
	public LinePaint penDashed = new LinePaint(false);

	public LineLayer(Context context) {
		super(context);

		type = ShapeType.Tracks;

		pen.setStyle(Paint.Style.STROKE);
		penCross.setStyle(Paint.Style.STROKE);
		brush.setStyle(Paint.Style.FILL);
		penBlack.setStyle(Paint.Style.STROKE);
		penBlack.setColor(Color.BLACK);
		penBlack.setAntiAlias(true);

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);

		labelPaint.setStyle(Paint.Style.STROKE);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setColor(Color.argb(0xFF, 0xFF, 0xC8, 0xC8));
		labelPaint.setAntiAlias(true);
		labelPaint.setStrokeWidth(4);

		penDashed.setColor(Color.GRAY);
		penDashed.setLineStyle(LinePaint.LineStyle.Dot);

		// Stored tracks are read once, here; the recorded track is read from AppConfig on each
		// draw.
		tracks.load();
	}

	@Override
	public String getName() {
		return "Треки";
	}

	@Override
	public int getId() {
		// 0x01000000
		return 0x01000000;
	}

	@Override
	public int getMaxScale() {
		return 13;
	}

	@Override
	public void updateBounds() {
		// Each track's bounds widen a new Extents. With no tracks it keeps its initial values.
		bounds = new Extents();
		for (Track track : tracks) {
			Extents b = track.getBounds();
			if (b.minX < bounds.minX)
				bounds.minX = b.minX;
			if (b.maxX > bounds.maxX)
				bounds.maxX = b.maxX;
			if (b.minY < bounds.minY)
				bounds.minY = b.minY;
			if (b.maxY > bounds.maxY)
				bounds.maxY = b.maxY;
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!visible || shadow)
			return;
		// Like the points layer, tracks show only from getMaxScale() on.
		if (mapView.getZoomLevel() < getMaxScale())
			return;

		textPaint.setTextSize(getTextSize());
		labelPaint.setTextSize(getTextSize());
		// The visible area decides both which tracks are skipped and which points get markers.
		Extents extents = MapHelper.getVisibleBounds();

		for (Track track : tracks)
			drawTrack(canvas, mapView, extents, track);

		Track recorder = AppConfig.trackRecorder;
		if (recorder != null) {
			// The recorder is walked while holding its own lock, so code that changes it under the
			// same lock cannot do so mid-draw.
			synchronized (recorder) {
				drawTrack(canvas, mapView, extents, recorder);
			}
		}
	}

	/**
	 * A segment is dashed when either end point is hidden; manual points are crosses,
	 * the others circles. The first point in view anchors the label and becomes the tap target.
	 */
	public void drawTrack(Canvas canvas, MapView mapView, Extents extents, Track track) {
		// Cleared before any early return, so a hidden, empty or off-screen track has no tap
		// target.
		track.lastPoint = null;
		if (!track.isVisible() || track.size() == 0 || !track.getBounds().intersects(extents))
			return;

		pen.setColor(track.color);
		penCross.setColor(track.color);
		brush.setColor(track.color);

		Projection projection = mapView.getProjection();
		Point label = null;
		Point last = null;
		boolean lastVisible = true;
		for (TrackPoint tp : track) {
			// Each call with null returns a new Point, which lets label == pnt below pick out the
			// label point by reference.
			Point pnt = projection.toPixels(tp, null);
			// Segments are drawn for every pair of points, in view or not; only markers are
			// limited to the visible area.
			if (last != null)
				canvas.drawLine(last.x, last.y, pnt.x, pnt.y, tp.visible && lastVisible ? pen : penDashed);

			if (extents.contains(tp)) {
				// Circles have radius 3, or 5 at the label point. A cross spans size + 7 pixels,
				// so its half-arm is 5, or 7 at the label point.
				float size = 3;
				if (label == null) {
					label = pnt;
					track.lastPoint = tp;
				}
				if (!tp.manual) {
					if (label == pnt)
						size = 5;
					if (tp.visible)
						canvas.drawCircle(pnt.x, pnt.y, size, brush);
					canvas.drawCircle(pnt.x, pnt.y, size, penBlack);
				} else {
					if (label == pnt)
						size = 7;
					float half = (size + 7) / 2;
					Paint p = tp.visible ? penCross : penBlack;
					// The pens are shared across points and tracks, so the width is set back to 1
					// after each cross.
					p.setStrokeWidth(2);
					canvas.drawLine(pnt.x - half, pnt.y, pnt.x + half, pnt.y, p);
					canvas.drawLine(pnt.x, pnt.y - half, pnt.x, pnt.y + half, p);
					p.setStrokeWidth(1);
				}
			}
			lastVisible = tp.visible;
			last = pnt;
		}

		if (label != null && Settings2.isEnabled(Settings2.SettingKey.Labels)) {
			// The halo goes first and the text over it.
			canvas.drawText(track.name, label.x + 5, label.y, labelPaint);
			canvas.drawText(track.name, label.x + 5, label.y, textPaint);
		}
	}

	@Override
	public boolean onSingleTap(GeoPoint p, MapView mapView) {
		if (!visible)
			return false;

		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Track found = null;
		double minDistance = Double.MAX_VALUE;
		for (Track track : tracks) {
			if (!track.isVisible() || track.lastPoint == null)
				continue;
			Point pnt = projection.toPixels(track.lastPoint, null);
			// The nearest label point wins, and it must then also lie within tapRadius.
			double d = MapHelper.pixelDistance(tap.x, tap.y, pnt.x, pnt.y);
			if (d < minDistance) {
				minDistance = d;
				found = track;
			}
		}

		if (found != null && minDistance < tapRadius) {
			TrackContextMenu.show(AppConfig.mapActivity, found, null, 0).show();
			return true;
		}
		return false;
	}
}
