/*
 * Draws the device's last known location as a rotated cursor bitmap with an optional accuracy
 * circle, moves the map to centre on that location, and on a tap near it shows status text and a
 * menu. Position comes from AppConfig.getLocationTracker().lastLocation. The cursor shape comes
 * from Settings2.cursorPos, an index into two parallel bitmap tables: one coloured, used while the
 * tracker reports a GPS fix, and one grey, used otherwise. Drawing reuses screenPoint and matrix
 * on every frame rather than allocating new ones.
 */
package app.map.layer;

import android.content.Context;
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

import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.SettingKey;
import app.dialogs.MarkerMenuListener;
import app.dialogs.ListDialogHelper;
import app.map.style.Extents;
import app.gps.MapHelper;

import org.osmdroid.util.GeoPoint;

import java.util.Hashtable;

import org.osmdroid.views.MapView;

public class PositionLayer extends BaseOverlay {
    public Point screenPoint = new Point();
    public Matrix matrix;

    public Paint bitmapPaint;
    public Paint accuracyPaint;
    public Paint dotPaint;

    /**
     * Keyed by index into arrowIds or grayArrowIds; the constructor fills keys 0 to length-1 in
     * both tables.
     */
    public Hashtable<Integer, Bitmap> activeBitmaps = new Hashtable<Integer, Bitmap>();
    public Hashtable<Integer, Bitmap> inactiveBitmaps = new Hashtable<Integer, Bitmap>();

    public String statusText = "";

    /**
     * Parallel arrays: the same index gives the same cursor shape in colour or in grey.
     */
    public int[] arrowIds = new int[] { R.drawable.position_arrow1, R.drawable.position_cross };
    public int[] grayArrowIds = new int[] { R.drawable.position_arrow_gray1, R.drawable.position_cross_gray };
    

    public PositionLayer(Context context) {
        super(context);

        matrix = new Matrix();
        bitmapPaint = new Paint();
        accuracyPaint = new Paint();
        dotPaint = new Paint();

        Resources res = AppConfig.mapActivity.getResources();

        for (int i = 0; i < arrowIds.length; i++) {
            activeBitmaps.put(i, BitmapFactory.decodeResource(res, arrowIds[i]));
            inactiveBitmaps.put(i, BitmapFactory.decodeResource(res, grayArrowIds[i]));
        }
        // Bitmap filtering smooths the cursor when it is drawn rotated.
        bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        accuracyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        accuracyPaint.setColor(Color.BLUE);
        // An alpha of 60 out of 255 keeps the map visible under the accuracy circle.
        accuracyPaint.setAlpha(60);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(Color.RED);
    }

    @Override
    public void draw(Canvas canvas, MapView map, boolean shadow) {
        if (shadow)
            return;

        Location loc1 = AppConfig.getLocationTracker().lastLocation;
        if (loc1 == null || !Settings2.isEnabled(SettingKey.Position))
            return;

        // Coordinates go to integer microdegrees for GeoPoint, so 55.751244 becomes 55751244.
        int lat = (int) (loc1.getLatitude() * 1E6);
        int lon = (int) (loc1.getLongitude() * 1E6);
        GeoPoint p = new GeoPoint(lat, lon);

        // Writes into the reused screenPoint and avoids an allocation on each frame.
        map.getProjection().toPixels(p, screenPoint);

        float rotation = AppConfig.azimuth;

        int orientation = AppConfig.mapActivity.getResources().getConfiguration().orientation;
        // In landscape the compass azimuth is reduced by 90 degrees before rotating the cursor.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            rotation -= 90f;

        matrix.reset();

        Bitmap cursorBitmap;
        // An out-of-range cursor index is reset to 0 and written back, so the lookups below always
        // find a bitmap.
        if (Settings2.cursorPos < 0 || Settings2.cursorPos >= arrowIds.length)
            Settings2.cursorPos = 0;

        // Grey bitmaps are used unless the location tracker has had a GPS fix and satellites are in the fix.
        boolean active = AppConfig.getLocationTracker().hasGpsFix && AppConfig.getLocationTracker().gpsFixed;
        cursorBitmap = active ? activeBitmaps.get(Settings2.cursorPos) : inactiveBitmaps.get(Settings2.cursorPos);

        // Top-left corner that centres the bitmap: a 48-pixel bitmap at (200, 300) starts at (176,
        // 276).
        float dx = screenPoint.x - 0.5f * cursorBitmap.getWidth();
        float dy = screenPoint.y - 0.5f * cursorBitmap.getHeight();

        matrix.setTranslate(dx, dy);
        // preRotate applies the rotation before the translation, in the bitmap's own coordinates,
        // so the cursor spins about its centre and not about the canvas origin.
        matrix.preRotate(rotation, cursorBitmap.getWidth() / 2, cursorBitmap.getHeight() / 2);

        float metersPerPix = MapHelper.metersPerPixel(map.getProjection());
        // Accuracy in metres divided by metres per pixel gives the radius in pixels; 20 m at 0.5 m
        // per pixel draws a 40-pixel circle.
        float radius = loc1.getAccuracy() / metersPerPix;
        if (Settings2.isEnabled(SettingKey.Accuracy))
            canvas.drawCircle(screenPoint.x, screenPoint.y, radius, accuracyPaint);

        canvas.drawBitmap(cursorBitmap, matrix, bitmapPaint);
        // A 2-pixel red dot marks the exact position under the cursor.
        canvas.drawCircle(screenPoint.x, screenPoint.y, 2, dotPaint);
    }

    /**
     * Shifts the visible extents by the gap between the location and the current centre, keeping
     * their size, then zooms to them. A last location must already exist, since it is read without
     * a check.
     */
    public void centerOnPosition() {
        Location loc = AppConfig.getLocationTracker().lastLocation;
        Extents extents = MapHelper.getVisibleBounds();
        GeoPoint center = extents.center();
        
        // Here X is longitude and Y is latitude, both in microdegrees.
        int dx = (int) (loc.getLongitude() * 1E6) - center.getLongitudeE6();
        int dy = (int) (loc.getLatitude() * 1E6) - center.getLatitudeE6();
        
        extents.minX += dx;
        extents.maxX += dx;
        extents.minY += dy;
        extents.maxY += dy;

        MapHelper.zoomToBucket(extents);
    }

    @Override
    public boolean onSingleTap(GeoPoint p, MapView map) {
        Location loc1 = AppConfig.getLocationTracker().lastLocation;
        if (loc1 == null || !Settings2.isEnabled(SettingKey.Position))
            return false;

        int lat = (int) (loc1.getLatitude() * 1E6);
        int lon = (int) (loc1.getLongitude() * 1E6);

        GeoPoint myPosition = new GeoPoint(lat, lon);

        Point cursorPoint = map.getProjection().toPixels(p, null);
        Point myPoint = map.getProjection().toPixels(myPosition, null);

        // The hit test is a square of 15 raw pixels on each axis around the position, not a
        // circle.
        int dx = Math.abs(cursorPoint.x - myPoint.x);
        int dy = Math.abs(cursorPoint.y - myPoint.y);

        int hitDelta = 15;
        if (dx < hitDelta && dy < hitDelta) {
            // Age of the fix in whole seconds. A fix time later than the device clock is clamped
            // to 0.
            long diff = System.currentTimeMillis() - loc1.getTime();
            diff /= 1000; // convert to seconds

            if (diff < 0)
                diff = 0;

            // An age of 3725 seconds shows as "1 ч: 02 м: 05 с".
            String durationText = String.format("%d ч: %02d м: %02d с", diff / 3600, (diff % 3600) / 60, diff % 60);

            String locationText = "Текущее положение не было определено в этом сеансе работы.";

            if (AppConfig.getLocationTracker().hasGpsFix) {
                // Only a provider named "gps", in any case, is labelled GPS; every other provider
                // is shown as the mobile network.
                String providerName = loc1.getProvider().equalsIgnoreCase("gps") ? "GPS" : "Мобильная сеть";

                locationText = "Текущее положение было определено " + durationText + " назад." + "\nТочность = "
                        + loc1.getAccuracy() + " м.\nПровайдер: " + providerName;
            }
            
            statusText = locationText;
            
            Resources res = AppConfig.mapActivity.getResources();
            
            ListDialogHelper helper = new ListDialogHelper(AppConfig.mapActivity);
            // The trailing numbers are item codes, 0, 2 and 1, and not display positions; items
            // appear in the order they are added.
            helper.addItem(res, "Информация", R.drawable.ic_menu_list, 0);
            helper.addItem(res, "Выбрать курсор", R.drawable.ic_menu_up, 2);
            helper.addItem(res, "Скрыть", R.drawable.ic_menu_stop, 1);
            helper.listener = new MarkerMenuListener();
            
            helper.createDialog("Текущее положение:").show();
            // Returning true consumes the tap, so no other overlay handles it.
            return true;
        }

        return false;
    }
}
