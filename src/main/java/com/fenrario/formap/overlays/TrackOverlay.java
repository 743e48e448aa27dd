/*
 * Draws each stored track and the live GPS track as screen polylines, with point markers, an
 * optional name label and, at high zoom, direction arrows where a segment crosses the screen edge.
 * It also opens a track dialog when a tap lands near a track. Drawing and tapping share state:
 * drawTrack stores on each track, as tapPoint, the first point inside the current extents, or
 * clears it, and onTap hit-tests only against those stored points. So a tap uses whatever the
 * previous draw left. The shared Paint objects are recolored for each track before it is drawn.
 */
package com.fenrario.formap.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.fenrario.formap.classes.Tracks;
import com.fenrario.formap.drawing.CustomPen;
import com.fenrario.formap.drawing.Extents;
import com.fenrario.formap.position.CurrentExtents;
import com.fenrario.formap.position.Track;
import com.fenrario.formap.ui.TrackDialog;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;

public class TrackOverlay extends MapOverlay {
	
	/**
	 * Reported through getMaxScale.
	 */
	public static final int MAX_ZOOM = 13;
	
	/**
	 * Filled by load() in the constructor, then iterated by both onDraw and onTap.
	 */
	public Tracks list = new Tracks();
	private Path path = new Path();
	private Path pathGrayed = new Path();		
	private Extents lastExtents = new Extents();
	private CustomPen penDashed = new CustomPen(false);
	private Paint pen = new Paint();
	private Paint penCross = new Paint();
	private Paint brush = new Paint();
	private Paint penText = new Paint();
	private Paint penHalo = new Paint();
	private Paint penBlack = new Paint();
	
	private Path pathArrow = new Path();
	
	public final int LAYER_ID = 16777216;
	/**
	 * Pixel distance by which edge arrows are pulled inward, and the step used to move them along
	 * their segment.
	 */
	private final int OFFSET = 20;
		
	public TrackOverlay() {
		super();
		
		type = OverlayType.Tracks;
	
		pen.setStyle(Paint.Style.STROKE);
		pen.setColor(Color.RED);			
		penCross.setStyle(Paint.Style.STROKE);
		penCross.setColor(Color.RED);	
		brush.setStyle(Paint.Style.FILL);
		brush.setColor(Color.RED);
		penText.setStyle(Paint.Style.FILL);
		penText.setTextAlign(Paint.Align.LEFT);
		penText.setColor(Color.BLACK);
		penText.setAntiAlias(true);
		penHalo.setStyle(Paint.Style.STROKE);
		penHalo.setTextAlign(Paint.Align.LEFT);
		// This stroke-style paint with width 4 is drawn under the label text to outline the glyphs
		// as a halo.
		penHalo.setColor(Color.argb(0xFF, 0xFF, 0xC8, 0xC8));
		penHalo.setAntiAlias(true);
		penHalo.setStrokeWidth(4);
		penBlack.setStyle(Paint.Style.STROKE);
		penBlack.setColor(Color.BLACK);
		penBlack.setAntiAlias(true);
		
		penDashed.setStyle(Paint.Style.STROKE);
		penDashed.setColor(Color.GRAY);					
		penDashed.setPenStyle(com.fenrario.formap.drawing.CustomPen.PenStyle.Dot);			
		
		list.load();
	}
	
	@Override
	public int getId() {		
		return LAYER_ID;
	};
	
	@Override
	public void refreshExtents() {
					
	}
	
	@Override
	public int getMaxScale(){
		return MAX_ZOOM;
	}

	@Override
	public String getName() {		
		return "Треки";
	}
	
	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow, float textSize) {	
		
		// Nothing is drawn in the shadow pass or while the layer is hidden.
		if(shadow || !visible) return;
		
		penText.setTextSize(textSize);
		penHalo.setTextSize(textSize);
		
		Extents map = CurrentExtents.get();
		
		for(Track track : list){
			drawTrack(mapView, map, canvas, track);
		}
		
		if(Globals.gpsTrack != null){
			// The lock is held on the GPS track object for the whole draw, so other code locking
			// the same object cannot run while its points are read.
			synchronized(Globals.gpsTrack){
				drawTrack(mapView, map, canvas, Globals.gpsTrack);					
			}
		}					
	}
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		
		if(!visible) return false;
				
		// The tap is compared in screen pixels, the same space as each track's projected tapPoint.
		Point tapPnt = mapView.getProjection().toPixels(p, null);
												
		final int TAP_TOLERANCE = 25;
		PointExt trackPnt = null;
		double minDist = Double.MAX_VALUE;
			
		for(Track track : list){						
			
			if(!track.getVisible()) continue;
			// A null tapPoint means the last draw skipped the track or found none of its points
			// inside the extents.
			if(track.tapPoint == null) continue;
			
			Point screenPnt = mapView.getProjection().toPixels(track.tapPoint, null);
			PointExt pnt = new PointExt(screenPnt, track);					
			double dist = CurrentExtents.distance(tapPnt.x, tapPnt.y, pnt.x, pnt.y);					
			if(dist < minDist){
				minDist = dist;
				trackPnt = pnt;
			}				
		}
		
		// Only the nearest candidate counts, and only within 25 px. When this holds, trackPnt is
		// non-null because some distance was below Double.MAX_VALUE. Only stored tracks are
		// candidates; the GPS track is not.
		if(minDist < TAP_TOLERANCE){
			
			Track tr = (Track) trackPnt.tag;
			
			TrackDialog.prepare(Globals.mapActivity, tr, null, 0).show();
									
			return true;
		}			
	
		return false;		
	}
	
	/**
	 * Pairs a projected screen point with its Track, so the nearest hit can be turned back into
	 * its track.
	 */
	private class PointExt extends Point{
		public PointExt(Point p, Track track) {
			x = p.x; y = p.y; tag = track;
		}
		public Object tag;
	}
	
	private void drawTrack(MapView mapView, Extents ext, Canvas canvas, Track track){
		
		// Clearing tapPoint here keeps onTap from matching a track that was not drawn.
		if(!track.getVisible() || track.size() <= 0 || !track.getExtents().touches(ext)) {
			track.tapPoint = null;
			return;
		}
		
		brush.setColor(track.color);			
		pen.setColor(track.color);
		penCross.setColor(track.color);
		
		path.reset();
		pathGrayed.reset();
		
		Point label = null;
		int length = track.size();
		boolean lastVisible = true;		
		
		float lastX = 0, lastY = 0;			
		
		for (int i=0; i<length; i++) {
			Point pnt = mapView.getProjection().toPixels(track.get(i), null);
						
			// A segment is solid only when both of its endpoints are visible. lastVisible starts
			// true, so the first point depends only on its own flag.
			boolean visible = track.get(i).visible && lastVisible;
						
			if(i > 0){				
				Paint paint = visible ? pen : penDashed;
				canvas.drawLine(lastX, lastY, pnt.x, pnt.y, paint);

			}
			
			// Segments are drawn for all points, but markers only for points inside the current
			// extents.
			boolean within = ext.within(track.get(i));
			
			if(within){
				float size = 3;
				
				// The first point inside the extents becomes both the label anchor and the track's
				// tap target.
				if(label == null) {
					label = pnt;
					track.tapPoint = track.get(i);
				}
									
				if(!track.get(i).manual){
					// This is a reference comparison, so it is true only in the iteration that set
					// label.
					if(label == pnt) size = 5;					
					if(track.get(i).visible){
						canvas.drawCircle(pnt.x, pnt.y, size, brush);					
					}																	
					canvas.drawCircle(pnt.x, pnt.y, size, penBlack);
				}
				else{
					if(label == pnt) size = 7;
					// Gives a cross half-size of 5 for an ordinary manual point (size 3) and 7 for
					// the first one (size 7).
					float pcSize = (size + 7) / 2;
					if(track.get(i).visible){
						drawCross(canvas, pnt.x, pnt.y, pcSize, penCross);					
					}											
					else{
						drawCross(canvas, pnt.x, pnt.y, pcSize, penBlack);
					}
				}
			}							

			// The zoom is read from Globals.mapView, not from the mapView argument. Arguments
			// follow drawArrows' (x1, x2, y1, y2) order.
			if(i > 0 && Globals.mapView.getZoomLevel() > 14){
				drawArrows(canvas, lastX, pnt.x, lastY, pnt.y);
			}
			
			lastVisible = track.get(i).visible;
			lastX = pnt.x;
			lastY = pnt.y;
		}
		
		if(label != null && AppSettings.get(AppSettings.Enum.Labels)){
			// The halo is drawn first so the black text lies on top of it, 5 px right of the
			// anchor point.
			canvas.drawText(track.name, label.x + 5, label.y, penHalo);
			canvas.drawText(track.name, label.x + 5, label.y, penText);
		}
	}
	
	// True if the point lies on the screen and inside the bounding box of the segment
	private boolean within(float x, float y, float x1, float x2, float y1, float y2, float width, float height){
		// Bounds are inclusive; a point exactly on a screen edge or a segment endpoint counts as
		// within.
		return !((x < 0) || (x > width) || (y < 0) || (y > height) || ((y > y1) && (y > y2)) || ((y < y1) && (y < y2)) ||
				((x > x1) && (x > x2)) || ((x < x1) && (x < x2)));
	}
	
	// Draws direction arrows where the segment crosses the screen border
	private void drawArrows(Canvas canvas, float x1, float x2, float y1, float y2) {
		
		int width = Globals.mapView.getWidth();
		int height = Globals.mapView.getHeight();
		
		// A segment lying entirely past any one screen edge cannot cross the visible area.
		if(((x1 < 0) && (x2 < 0)) ||
		   ((x1 > width) && (x2 > width)) ||
		   ((y1 < 0) && (y2 < 0)) ||
		   ((y1 > height) && (y2 > height))) return;
		
		// The line is written as y = a*x + b. A vertical segment has no slope, so its edge
		// crossings use x1 or the mid y instead.
		boolean vert = (x2 - x1) == 0;
		
		float a = !vert ? (y2 - y1) / (x2 - x1) : 0;
		float b = !vert ? y2 - a * x2 : 0;
		float dx = x2 - x1;
		// dy is taken as y1 - y2, so positive dy means the segment goes up the screen.
		float dy = y1 - y2;
		
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		if(length < 0) return;
		
		boolean noIntersection = false;
		ArrayList<Point> list = new ArrayList<Point>();
		
		if((x1 >= 0) && (x1 <= width) && (y1 >= 0) && (y1 <= height)) {
			list.add(new Point((int) x1, (int) y1));
		}
		
		if((x2 >= 0) && (x2 <= width) && (y2 >= 0) && (y2 <= height)) {
			list.add(new Point((int) x2, (int) y2));
		}
		
		// A segment with both ends on screen crosses no border and gets no arrow.
		if(list.size() == 2) return;
		else {
			
			// With one end on screen, that endpoint is list entry 0 and is skipped when drawing.
			// Only the border crossing gets an arrow.
			if(list.size() == 1) noIntersection = true;
			
			float x, y;
			
			// Each candidate is tested against the left, right, top and bottom edges in turn, and
			// kept only if it is on screen and within the segment's box.
			x = 0; y = b;
			if(within(x, y, x1, x2, y1, y2, width, height)) list.add(new Point((int) x, (int) y));
			
			x = width; y = !vert ? a * width + b: (y2 + y1) / 2;
			if(within(x, y, x1, x2, y1, y2, width, height)) list.add(new Point((int) x, (int) y));
			
			x = !vert ? -b / a : x1; y = 0;			
			if(within(x, y, x1, x2, y1, y2, width, height)) list.add(new Point((int) x, (int) y));
			
			x = !vert ? (height - b) / a : x1; y = height;
			if(within(x, y, x1, x2, y1, y2, width, height)) list.add(new Point((int) x, (int) y));
			
			// Arrows are drawn only when exactly two points result: one endpoint and one crossing,
			// or two crossings.
			if(list.size() != 2) return;
		}
		
		float length2 = (float) Math.sqrt(Math.pow(list.get(1).x - list.get(0).x, 2) +
										  Math.pow(list.get(1).y - list.get(0).y, 2));
		if(length2 <= 0) return;
		
		boolean first = true;
		// Negating dx makes (dx, dy) point from the end back to the start. This is the vector
		// along which points are nudged.
		dx = -dx;
		
		for(Point p : list){
			if(noIntersection && first) {
				first = false;
				continue;
			}
			
			// Multiplying by OFFSET/length moves a point exactly OFFSET px along the segment. Take
			// (-100,50) to (100,50): dx becomes -200, length is 200, and ratio flips to -0.1. The
			// crossing (0,50) then moves to (20,50).
			float ratio = OFFSET / length;					
			
			if(p.x < OFFSET) {
				if(dx < 0) ratio *= -1;
				p.x += dx * ratio;
				p.y += dy * ratio;
			}
			
			if(p.x > width - OFFSET) {
				if(dx > 0) ratio *= -1;
				p.x += dx * ratio;
				p.y += dy * ratio;
			}
			
			if(p.y < OFFSET) {
				if(dy < 0) ratio *= -1;
				p.x += dx * ratio;
				p.y += dy * ratio;
			}
			
			if(p.y > height - OFFSET) {
				if(dy > 0) ratio *= -1;
				p.x += dx * ratio;
				p.y += dy * ratio;					
			}			
			
			// -dx and dy give the direction of travel with y pointing up, which is what
			// getPointAngle expects.
			drawArrow(canvas, p.x, p.y, -dx, dy);
			
			first = false;
		}
	}
	
	/**
	 * Returns a clockwise bearing from +y in [0, 2π). For example, (1,1) gives π/4, (1,-1) gives
	 * 3π/4, (-1,1) gives 7π/4 and (1,0) gives π/2. (0,0) gives 0.
	 */
	private double getPointAngle(double x, double y){
		double angle = 0;
		if(y != 0){
			angle = Math.atan(x / y);
			if(y < 0) angle += Math.PI;
			else
			if(x < 0) angle += 2 * Math.PI;
		}
		else{
			if(x > 0) angle = Math.PI / 2;
			else
				if(x < 0) angle = 3 * Math.PI / 2;
		}
		return angle;
	}
	
	private void drawArrow(Canvas canvas, float x, float y, float dx, float dy) {
		
		Matrix m =  new Matrix();
		
		pathArrow = new Path();

		// The local arrow shape has its tip at (0,9) and a notch at (0,-3).
		pathArrow.moveTo(-6, -8);
    	pathArrow.lineTo(0, 9);
    	pathArrow.lineTo(6, -9);  
    	pathArrow.lineTo(0, -3);  
    	pathArrow.lineTo(-6, -9);
    	
    	// Adding 180° turns the tip to screen-up, and the bearing then turns it clockwise. For
    	// rightward travel the angle is 270°, which maps the tip (0,9) to (9,0).
    	float angle = 180 + (float) getPointAngle(dx, dy) * 180 / (float) Math.PI;
    	    	
    	m.setRotate(angle);
    	m.postTranslate(x, y);
    	
    	pathArrow.transform(m);
    	
    	// The fill uses the current track's color, and the outline is black.
    	canvas.drawPath(pathArrow, brush);
    	canvas.drawPath(pathArrow, penBlack);
    }
	
	private void drawCross(Canvas canvas, int x, int y, float halfSize, Paint paint) {
		paint.setStrokeWidth(2);
		canvas.drawLine(x - halfSize, y, x + halfSize, y, paint);
		canvas.drawLine(x, y - halfSize, x, y + halfSize, paint);
		// The stroke width is left at 1 for later uses of this shared paint, such as the black
		// circle outlines.
		paint.setStrokeWidth(1);
	}			
}
