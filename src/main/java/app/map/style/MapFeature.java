/*
 * Turns a packed coordinate blob into osmdroid overlays for one map feature. The constructor reads
 * big-endian int pairs into coords, records their extent in the min/max fields and builds the
 * GeoPoint array once. getFill and getOutline then create a Polygon and a Polyline from those
 * points, with paints built from the stored colors, hatch, line style and width. Each is cached
 * until the method is called with force.
 */
package app.map.style;

import android.graphics.Paint;
import android.util.TypedValue;

import app.util.AppConfig;
import app.util.Settings2;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapFeature {
    public Polygon extraShape;
    public LinePaint strokePaint;
    public HatchPaint fillPaint;
    public HatchPaint extraFillPaint;
    public int index = 0;
    public int fillColor = 0;
    public int lineColor = 0;
    public int hatchStyle = 0;
    public int lineStyle = 0, lineWidth = 0;
    /**
     * The four bounds start at the opposite extremes so the first point replaces them; with no
     * coordinates they keep these values.
     */
    public int minY = Integer.MAX_VALUE;
    public int maxY = Integer.MIN_VALUE;
    public int minX = Integer.MAX_VALUE;
    public int maxX = Integer.MIN_VALUE;
    /**
     * Flat pairs: an even index holds the first int of a pair, an odd index the second.
     */
    public int[] coords = new int[0];

    public Polygon getFill(boolean force) {
        buildPoints();
        // Cached after the first build; force rebuilds the shape and its paint from the current
        // field values.
        if (this.fillShape == null || force) {
            this.fillShape = new Polygon();
            this.fillPaint = new HatchPaint(AppConfig.appContext);
            this.fillPaint.setStyleIndex(this.hatchStyle);
            this.fillPaint.setColor(this.fillColor);
            // Visibility goes last because setColor resets alpha from the fill color; the DrawFill
            // setting decides whether the fill shows.
            this.fillPaint.setVisible(Settings2.isEnabled(Settings2.SettingKey.DrawFill));
            this.fillShape.getFillPaint().set(this.fillPaint);
            this.fillShape.getOutlinePaint().setColor(this.lineColor);
            // Width is in dp and converted to pixels: lineWidth 2 on a density-3 screen gives 6
            // px.
            this.fillShape.getOutlinePaint().setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.lineWidth, AppConfig.appContext.getResources().getDisplayMetrics()));
            // The fill and the outline share the same GeoPoint objects from points.
            this.fillShape.setPoints(Arrays.asList(this.points));
        }
        return this.fillShape;
    }

    public Polyline getOutline(boolean force) {
        buildPoints();
        if (this.line == null || force) {
            this.line = new Polyline();
            this.strokePaint = new LinePaint(false);
            this.strokePaint.setLineStyleCode(this.lineStyle);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
            this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
            this.strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.lineWidth, AppConfig.appContext.getResources().getDisplayMetrics()));
            this.strokePaint.setColor(this.lineColor);
            this.line.getPaint().set(this.strokePaint);
            // replace the points; the middle one becomes the anchor point
            this.line.setPoints(Arrays.asList(this.points));
        }
        return this.line;
    }

    public Polyline line = null;
    public Polygon fillShape = null;
    public GeoPoint[] points = null;

    public final void buildPoints() {
        // Built only once; later changes to coords are not picked up while points is non-null.
        if (this.points == null) {
            this.points = new GeoPoint[(this.coords.length / 2)];
            for (int i = 0; i < this.coords.length; i += 2) {
                // The second int of each pair goes in as latitude and the first as longitude.
                this.points[i / 2] = new GeoPoint(this.coords[i + 1], this.coords[i]);
            }
        }
    }

    public void setHighlighted(boolean value) {
    }

    public MapFeature(int index, byte[] data, int fillColor, int lineColor, int hatchStyle, int lineStyle, int lineWidth) {
        this.index = index;
        this.fillColor = fillColor;
        this.lineColor = lineColor;
        this.hatchStyle = hatchStyle;
        this.lineStyle = lineStyle;
        this.lineWidth = lineWidth;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        // A read failure is swallowed; coords keeps the ints read so far, with zeros after them,
        // and the bounds keep their starting extremes.
        try {
            // Each pair takes 8 bytes, and trailing bytes short of a full pair are ignored: 20
            // bytes give 2 pairs, that is 4 ints.
            int size = data.length / 8;
            int y = 0;
            if (size > 0) {
                this.coords = new int[(size * 2)];
                for (int i = 0; i < size; i++) {
                    int first = dis.readInt();
                    int second = dis.readInt();
                    this.coords[i * 2] = first;
                    this.coords[(i * 2) + 1] = second;
                }
                dis.reset();
            }
            dis.close();
            // minX and maxX follow the second value of each pair, and minY and maxY the first.
            while (y < this.coords.length) {
                int cx = this.coords[y + 0];
                int cy = this.coords[y + 1];
                if (cy < this.minX) {
                    this.minX = cy;
                }
                if (cy > this.maxX) {
                    this.maxX = cy;
                }
                if (cx < this.minY) {
                    this.minY = cx;
                }
                if (cx > this.maxY) {
                    this.maxY = cx;
                }
                y += 2;
            }
        } catch (Exception ignored) {
        }
        // points is still null here, so this always fills it from coords.
        buildPoints();
    }
}
