/*
 * Draws a distance scale bar in a fixed screen corner, by default a vertical bar about one inch
 * tall with its length in metres or kilometres. The constructor sizes the bar from the display's
 * dots per inch and overrides that size for two particular device models. `draw` measures the
 * ground distance that the bar spans at the screen centre and records the bar into a cached
 * `Picture`. It re-records only when the zoom or the whole-degree latitude changes; every other
 * frame just replays the picture at a fixed offset.
 */
package app.map.layer;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;

import app.gps.MapHelper;
import app.util.AppConfig;
import app.util.Settings2;

import java.lang.reflect.Field;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import org.osmdroid.views.MapView;

public class ScaleBarOverlay extends Overlay {
    public Activity activity;
    public final Picture picture;
    public Paint darkPaint;
    public Paint lightPaint;
    public Paint textPaint;
    /**
     * Bar extent in pixels; the constructor starts from the screen DPI, so the bar covers about
     * one inch of screen.
     */
    public float barWidth;
    public float barHeight;
    public int screenWidth;
    public int screenHeight;
    public boolean visible = true;
    /**
     * Raw pixel offset of the recorded picture from the canvas's top-left corner.
     */
    public float offsetX = 10, offsetY = 25;
    public float strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, AppConfig.appContext.getResources().getDisplayMetrics());
    public int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, AppConfig.appContext.getResources().getDisplayMetrics());
    public int minZoom = 0;
    public boolean showHorizontal = false, showVertical = true;
    /**
     * The starting value of -1 forces the picture to be recorded on the first draw.
     */
    public int lastZoom = -1;
    /**
     * Holds a latitude in E6 units, stored as a float.
     */
    public float lastLatitude = 0f;
    public Projection projection;

    public ScaleBarOverlay(Activity activity) {
        super(activity);

        picture = new Picture();

        int lightColor = Color.argb(255, 235, 235, 235);
        int darkColor = Color.argb(255, 0, 0, 0);
        this.activity = activity;

        darkPaint = new Paint();
        darkPaint.setColor(darkColor);
        darkPaint.setAntiAlias(true);
        darkPaint.setStyle(Paint.Style.FILL);
        darkPaint.setAlpha(255);

        lightPaint = new Paint();
        lightPaint.setColor(lightColor);
        lightPaint.setAntiAlias(true);
        lightPaint.setStyle(Paint.Style.STROKE);
        lightPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics()));
        lightPaint.setAlpha(255);
        lightPaint.setTextSize(textSize);

        textPaint = new Paint();
        textPaint.setColor(darkColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAlpha(255);
        textPaint.setTextSize(textSize);

        barWidth = this.activity.getResources().getDisplayMetrics().xdpi;
        barHeight = this.activity.getResources().getDisplayMetrics().ydpi;
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;

        final String manufacturer;
        // The manufacturer is read through reflection; if that fails, the constructor returns with
        // the DPI-based sizes.
        try {
            Field manufacturerField = Build.class.getField("MANUFACTURER");
            manufacturer = (String) manufacturerField.get(null);
        } catch (Exception e) {
            return;
        }

        if ("motorola".equals(manufacturer) && "DROIDX".equals(Build.MODEL)) {
            if (activity.getWindowManager().getDefaultDisplay().getOrientation() > 0) {
                // On one model, the size comes from the screen size and orientation, for example
                // 480 px / 2.1 ≈ 228 px.
                barWidth = (float) (screenWidth / 3.75);
                barHeight = (float) (screenHeight / 2.1);
            } else {
                barWidth = (float) (screenWidth / 2.1);
                barHeight = (float) (screenHeight / 3.75);
            }
        } else if ("motorola".equals(manufacturer) && "Droid".equals(Build.MODEL)) {
            // Another model gets a fixed 264 px square.
            barWidth = 264;
            barHeight = 264;
            return;
        }
    }

    public final String formatDistance(int meters) {
        // Values above 1000 switch to kilometres with one decimal: 1500 gives "1.5 км", while
        // exactly 1000 stays "1000 м".
        return meters > 1000 ? String.format("%.1f км", meters / 1000.0) : meters + " м";
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow)
            return;

        if (!Settings2.isEnabled(Settings2.SettingKey.Scalebar))
            return;

        int zoom = mapView.getZoomLevel();
        if (!visible || zoom < minZoom)
            return;

        final Projection pj = mapView.getProjection();
        if (pj == null)
            return;

        // The centre is taken from the display size rather than the map view's size.
        GeoPoint center = (GeoPoint) pj.fromPixels(screenWidth / 2, screenHeight / 2);

        // The picture is rebuilt only when the zoom changes or the integer part of the latitude in
        // degrees changes; for example, 55.75° becomes 55750000 E6, which truncates to 55.
        if (zoom != lastZoom || (int) (lastLatitude / 1000000.0) != center.getLatitudeE6() / 1000000) {
            lastZoom = zoom;
            lastLatitude = center.getLatitudeE6();
            projection = mapView.getProjection();
            if (projection != null) {
                // The two points are barWidth pixels apart, centred horizontally, and the ground
                // distance between them becomes the horizontal label.
                GeoPoint pt1 = (GeoPoint) projection.fromPixels((int) (screenWidth / 2 - barWidth / 2), screenHeight / 2);
                GeoPoint pt2 = (GeoPoint) projection.fromPixels((int) (screenWidth / 2 + barWidth / 2), screenHeight / 2);
                int horizontalScaleLength = (int) MapHelper.geoDistance(pt1, pt2);

                pt1 = (GeoPoint) projection.fromPixels(screenWidth / 2, (int) (screenHeight / 2 - barHeight / 2));
                pt2 = (GeoPoint) projection.fromPixels(screenWidth / 2, (int) (screenHeight / 2 + barHeight / 2));
                int verticalScaleLength = (int) MapHelper.geoDistance(pt1, pt2);

                // Recording replaces the previous picture's contents, so only the current bar is
                // kept.
                Canvas pictureCanvas = picture.beginRecording((int) barWidth, (int) barHeight);
                if (showHorizontal) {
                    String horizontalScaleStr = formatDistance(horizontalScaleLength);
                    Rect tbounds = new Rect();

                    textPaint.getTextBounds(horizontalScaleStr, 0, horizontalScaleStr.length(), tbounds);

                    // Each shape is drawn first in the light stroke paint and then in the dark
                    // fill, so the dark bar carries a light outline that stays readable on any
                    // map.
                    pictureCanvas.drawRect(0, 0, barWidth, strokeWidth, lightPaint);
                    // The end tick height is text height plus stroke plus a fifth of the text
                    // height: 20 px text with a 3 px stroke gives 20 + 3 + 4 = 27.
                    pictureCanvas.drawRect(barWidth, 0, barWidth + strokeWidth, tbounds.height() + strokeWidth + (int) (tbounds.height() / 5.0), lightPaint);
                    // When there is no vertical bar, a left tick closes the horizontal bar at its
                    // start.
                    if (!showVertical) {
                        pictureCanvas.drawRect(0, 0, strokeWidth, tbounds.height() + strokeWidth + (int) (tbounds.height() / 5.0), lightPaint);
                    }
                    pictureCanvas.drawRect(0, 0, barWidth, strokeWidth, darkPaint);
                    pictureCanvas.drawRect(barWidth, 0, barWidth + strokeWidth, tbounds.height() + strokeWidth + (int) (tbounds.height() / 5.0), darkPaint);
                    if (!showVertical) {
                        pictureCanvas.drawRect(0, 0, strokeWidth, tbounds.height() + strokeWidth + (int) (tbounds.height() / 5.0), darkPaint);
                    }
                    pictureCanvas.drawText(horizontalScaleStr, barWidth / 2 - tbounds.width() / 2, tbounds.height() + strokeWidth + (int) (tbounds.height() / 5.0), lightPaint);
                    pictureCanvas.drawText(horizontalScaleStr, barWidth / 2 - tbounds.width() / 2, tbounds.height() + strokeWidth + (int) (tbounds.height() / 5.0), textPaint);
                }

                if (showVertical) {
                    String verticalScaleStr = formatDistance(verticalScaleLength);
                    Rect tboundsVertical = new Rect();
                    textPaint.getTextBounds(verticalScaleStr, 0, verticalScaleStr.length(), tboundsVertical);
                    pictureCanvas.drawRect(0, 0, strokeWidth, barHeight, lightPaint);
                    pictureCanvas.drawRect(0, barHeight, tboundsVertical.height() + strokeWidth + (int) (tboundsVertical.height() / 5.0), barHeight + strokeWidth, lightPaint);
                    // When there is no horizontal bar, a short top tick caps the vertical bar.
                    if (!showHorizontal) {
                        pictureCanvas.drawRect(0, 0, tboundsVertical.height() + strokeWidth + (int) (tboundsVertical.height() / 5.0), strokeWidth, lightPaint);
                    }
                    pictureCanvas.drawRect(0, 0, strokeWidth, barHeight, darkPaint);
                    pictureCanvas.drawRect(0, barHeight, tboundsVertical.height() + strokeWidth + (int) (tboundsVertical.height() / 5.0), barHeight + strokeWidth, darkPaint);
                    if (!showHorizontal) {
                        pictureCanvas.drawRect(0, 0, tboundsVertical.height() + strokeWidth + (int) (tboundsVertical.height() / 5.0), strokeWidth, darkPaint);
                    }
                    float textX = tboundsVertical.height() + strokeWidth + (int) (tboundsVertical.height() / 5.0);
                    float textY = barHeight / 2 + tboundsVertical.width() / 2;
                    // Rotating -90° around the text anchor makes the vertical label read from
                    // bottom to top alongside the bar.
                    pictureCanvas.rotate(-90, textX, textY);
                    pictureCanvas.drawText(verticalScaleStr, textX, barHeight / 2 + tboundsVertical.width() / 2 + (int) (tboundsVertical.height() / 5.0), lightPaint);
                    pictureCanvas.drawText(verticalScaleStr, textX, barHeight / 2 + tboundsVertical.width() / 2 + (int) (tboundsVertical.height() / 5.0), textPaint);
                }

                picture.endRecording();

            }
        }

        canvas.save();
        Matrix matrix = new Matrix();
        matrix.reset();
        // An identity matrix drops any map transform, so the bar stays at the fixed screen offset;
        // `save` and `restore` bring back the map's matrix for the overlays drawn after this one.
        canvas.setMatrix(matrix);
        canvas.translate(offsetX, offsetY);
        canvas.drawPicture(picture);
        canvas.restore();
    }
}
