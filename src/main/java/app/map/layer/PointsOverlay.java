/*
 * Keeps every saved map waypoint in memory and draws the ones in view as icons with optional name
 * labels, or as a dot for the current navigation target. The constructor loads all rows of the
 * Points table into the `points` list once, and `addPoint` saves before appending so the list only
 * grows with stored points. Map taps either confirm a new point at a centre crosshair, which
 * `draw` must have placed first, or open a menu for the nearest visible point within a fixed tap
 * radius. Drawing and tap handling both read the shared `FormapUtils.pointsOverlay` visibility
 * flag and `AppConfig` state.
 */
package app.map.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.fenrario.formap.activities.MapViewActivity;
import com.fenrario.formap.activities.PointsActivity;

import app.dialogs.ConfirmDialog;
import app.dialogs.InputDialog;
import app.dialogs.RenameListener;
import app.dialogs.PointMenuDialog;
import app.gps.MapHelper;
import app.map.style.Extents;
import app.map.style.Waypoint;
import app.mapdata.MapDatabase;
import app.model.PointIcon;
import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.Settings2;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

import java.util.ArrayList;

import org.osmdroid.views.MapView;

public class PointsOverlay extends DatabaseLayer {

    /**
     * Tap and crosshair radius: 20 dp converted to pixels with the system display metrics, so a
     * density of 2.0 gives 40 px.
     */
    public static final int tapRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Resources.getSystem().getDisplayMetrics());
    public ArrayList<Waypoint> points = new ArrayList<>();
    public Paint textPaint = new Paint(), pointPaint = new Paint(), labelPaint = new Paint();
    public Paint crosshairPaint = new Paint();
    /**
     * Fill for the navigation-target dot; its companion stroke paint draws the outline over it.
     */
    public Paint selectedFillPaint = null;
    public Paint selectedStrokePaint = new Paint();
    /**
     * The crosshair fields are written by `draw` and read by `onSingleTap`, so a tap can only
     * confirm a point after at least one draw with the crosshair active.
     */
    public boolean crosshairActive = false;
    public GeoPoint crosshairPoint = null;
    public Point crosshairScreenPoint = null;

    public PointsOverlay(Context context) {
        super(context);

        type = ShapeType.Points;
        visible = true;

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);

        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(Color.RED);

        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(Color.argb(255, 200, 200, 255));
        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(4);

        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setAntiAlias(true);
        crosshairPaint.setStrokeWidth(2);
        crosshairPaint.setColor(Color.RED);

        selectedFillPaint = new Paint();
        selectedFillPaint.setStyle(Paint.Style.FILL);
        selectedFillPaint.setColor(Color.RED);

        selectedStrokePaint.setStyle(Paint.Style.STROKE);
        selectedStrokePaint.setAntiAlias(true);
        selectedStrokePaint.setColor(Color.BLACK);

        // When the database cannot be opened, the list stays empty and the layer draws nothing.
        SQLiteDatabase db = MapDatabase.openDatabase();
        if (db != null) {
            // Null columns select every column in table order, so the indices below depend on that
            // order: 0 id, 1 name, 2 and 3 the E6 coordinates passed as latitude then longitude,
            // then accuracy, time, style, visibility flag, image path and folder id.
            Cursor c = db.query("Points", null, null, null, null, null, null);
            try {
                if (c.moveToFirst()) {
                    do {
                        Waypoint p = new Waypoint(c.getInt(0), c.getInt(2), c.getInt(3), c.getString(1));
                        p.accuracy = c.getFloat(4);
                        p.time = c.getLong(5);
                        p.style = c.getInt(6);
                        p.visible = c.getInt(7) != 0;
                        p.imagePath = c.getString(8);
                        p.folderId = c.getInt(9);
                        points.add(p);
                    } while (c.moveToNext());
                }
            } finally {
                // Closing in `finally` releases the cursor even when reading a row throws.
                c.close();
            }
        }
    }

    @Override
    public String getName() {
        return "Точки";
    }

    @Override
    public int getId() {
        // 0x00FFFFFF
        return 0x00ffffff;
    }

    /**
     * Used by `draw` as a minimum zoom: points are hidden at any zoom below 12.
     */
    @Override
    public int getMaxScale() {
        return 12;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!visible || shadow)
            return;
        if (mapView.getZoomLevel() < getMaxScale())
            return;

        // Drawing needs both this layer's flag and the shared instance's flag, which the tap
        // handler and `applyPointName` also use.
        if (!FormapUtils.pointsOverlay.visible)
            return;

        Extents extents = MapHelper.getVisibleBounds();
        Projection projection = mapView.getProjection();
        textPaint.setTextSize(getTextSize());
        labelPaint.setTextSize(getTextSize());
        Point screenPoint;

        Activity mapActivity = AppConfig.mapActivity;
        // Screen scaled density is read once from the map activity and cached in `AppConfig`, so
        // that activity must exist on the first draw.
        if (AppConfig.scaledDensity == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mapActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            AppConfig.scaledDensity = displaymetrics.scaledDensity;
        }
        float density = AppConfig.scaledDensity;
        for (Waypoint p : points) {
            // Points outside the current visible extents are skipped before any projection work.
            if (!extents.contains(p))
                continue;

            // The navigation target is matched by reference. It is drawn as a 5 px dot with an outline
            // instead of its icon.
            if (p == AppConfig.targetWaypoint) {
                screenPoint = projection.toPixels(p, null);
                canvas.drawCircle(screenPoint.x, screenPoint.y, 5, selectedFillPaint);
                canvas.drawCircle(screenPoint.x, screenPoint.y, 5, selectedStrokePaint);
            } else if (p.isVisibleNow()) {
                PointIcon pi = AppConfig.getPointIcons().getIconFor(p);
                screenPoint = projection.toPixels(p, null);
                // The icon anchor is in density-independent units: with anchor (8, 16) and density
                // 2.0, the bitmap's top-left corner sits 16 px left of and 32 px above the point.
                float x = screenPoint.x - pi.anchor.x * density;
                float y = screenPoint.y - pi.anchor.y * density;
                canvas.drawBitmap(pi.bitmap, x, y, null);
                // A 1 px circle marks the exact coordinate under the icon.
                canvas.drawCircle(screenPoint.x, screenPoint.y, 1, pointPaint);
                if (Settings2.isEnabled(Settings2.SettingKey.Labels)) {
                    // The label starts at the icon's right edge, with its baseline three quarters
                    // down the icon height.
                    x += pi.bitmap.getWidth();
                    y += 0.75f * pi.bitmap.getHeight();
                    // The wide light stroke goes down first as a halo and the black fill is drawn
                    // over it; reversing the order would cover the text.
                    canvas.drawText(p.name, x, y, labelPaint);
                    canvas.drawText(p.name, x, y, textPaint);
                }
            }
        }

        if (crosshairActive) {
            // Draw crosshair
            int size = tapRadius;

            // The crosshair always sits at the centre of the visible bounds, so panning the map
            // moves the point being placed.
            GeoPoint p = MapHelper.getVisibleBounds().center();
            screenPoint = mapView.getProjection().toPixels(p, null);

            canvas.drawLine(screenPoint.x - size, screenPoint.y, screenPoint.x + size, screenPoint.y, crosshairPaint);
            canvas.drawLine(screenPoint.x, screenPoint.y - size, screenPoint.x, screenPoint.y + size, crosshairPaint);

            // Recorded for `onSingleTap`, which compares taps against this screen position.
            crosshairScreenPoint = screenPoint;
            crosshairPoint = p;
        }
    }

    public static void applyPointName(Context context, final Waypoint p, String name, boolean add) {
        try {
            // The `name` argument is stored as the image path, with the photos directory removed
            // so the stored path is relative to it.
            p.imagePath = name.replace(AppConfig.photosDir, "");
            if (add) {
                FormapUtils.pointsOverlay.addPoint(p);
            } else {
                p.save();
            }
            // Forced visible so the added or edited point shows after the refresh.
            FormapUtils.pointsOverlay.visible = true;
            AppConfig.refreshMap();
            if (context instanceof PointsActivity) {
                ((PointsActivity) context).getListView().invalidateViews();
            }
        } catch (Exception ignore) {
        }
    }

    public boolean addPoint(Waypoint p) {
        // The point joins the in-memory list only when saving succeeds, keeping the list in step
        // with the database.
        if (p.save()) {
            points.add(p);
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTap(GeoPoint point, MapView mapView) {
        // Crosshair tap
        if (crosshairActive && crosshairScreenPoint != null) {
            Point screenPoint = mapView.getProjection().toPixels(point, null);
            // The tap counts only within `tapRadius` pixels of the crosshair drawn last; farther
            // taps fall through and return false.
            if (MapHelper.pixelDistance(crosshairScreenPoint.x, crosshairScreenPoint.y, screenPoint.x, screenPoint.y) < tapRadius) {
                ConfirmDialog.showConfirm(AppConfig.mapActivity, "Зафиксировать точку?",
                        "Положение точки будет зафиксировано.", new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        // The new point gets id -1, an empty name and the crosshair's coordinates,
                        // and is then handed to the naming dialog.
                        Waypoint p = new Waypoint(-1, crosshairPoint.getLatitudeE6(), crosshairPoint.getLongitudeE6(), "");
                        p.time = System.currentTimeMillis();
                        MapViewActivity mapActivity = AppConfig.mapActivity;
                        InputDialog.show(mapActivity, p.name, "Введите имя точки",
                                new RenameListener(mapActivity, p, true));
                        // The crosshair is turned off once the naming dialog is shown, so the next
                        // tap reverts to point selection.
                        crosshairActive = false;
                    }

                    @Override
                    public void onNegative() {
                    }
                });

                return true;
            }
        } else if (FormapUtils.pointsOverlay.visible) {
            // The pixel radius becomes a ground distance: 40 px at 2.5 m per pixel gives a 100 m
            // pick radius.
            float distance = tapRadius * MapHelper.metersPerPixel(mapView.getProjection());
            Extents extents = MapHelper.getVisibleBounds();
            int minDistance = Integer.MAX_VALUE;
            Waypoint foundPoint = null;
            for (Waypoint p : points) {
                if (!p.isVisibleNow() || !extents.contains(p))
                    continue;
                double d = MapHelper.geoDistance(p, point);
                if (d < minDistance) {
                    // The best distance is kept truncated to whole metres, so later candidates are
                    // compared against that truncated value.
                    minDistance = (int) d;
                    foundPoint = p;
                }
            }

            // Only the nearest visible, in-view point within the pick radius opens the menu; when
            // nothing qualifies, the tap is left to other handlers.
            if (minDistance < distance && foundPoint != null) {
                Dialog d = PointMenuDialog.createMenu(AppConfig.mapActivity, foundPoint, null, 0);
                d.show();
                return true;
            }
        }
        return false;
    }


    @Override
    public void updateBounds() {
        // With no points, the sentinels stay in place and min ends up greater than max on both
        // axes.
        bounds.minX = Integer.MAX_VALUE;
        bounds.maxX = Integer.MIN_VALUE;
        bounds.minY = Integer.MAX_VALUE;
        bounds.maxY = Integer.MIN_VALUE;
        for (Waypoint p : points) {
            // Bounds use E6 integers, with longitude on the x axis and latitude on the y axis.
            int x = p.getLongitudeE6();
            int y = p.getLatitudeE6();
            if (x < bounds.minX)
                bounds.minX = x;
            if (x > bounds.maxX)
                bounds.maxX = x;
            if (y < bounds.minY)
                bounds.minY = y;
            if (y > bounds.maxY)
                bounds.maxY = y;
        }
    }

    /**
     * Counts the loaded points whose `hasImage` returns true.
     */
    public int countPhotos() {
        int count = 0;
        for (Waypoint p : points) {
            if (p.hasImage())
                count++;
        }
        return count;
    }
}
