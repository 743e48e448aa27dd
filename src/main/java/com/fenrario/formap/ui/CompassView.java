/*
 * Small square compass needle. onDraw rebuilds two triangular paths from the view's current size
 * and rotates them about the centre, and a click offers a two-item menu. The heading and the
 * orientation come from AppConfig state that other code keeps current. Because the azimuth is read
 * only when drawing, the view has to be invalidated after the azimuth changes for the needle to
 * move.
 */
package com.fenrario.formap.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fenrario.formap.R;

import app.dialogs.ListDialogHelper;
import app.dialogs.MenuChoiceListener;
import app.util.AppConfig;
import app.util.Settings2;

/**
 * Two-triangle needle rotated against AppConfig.azimuth. A click opens a menu. Both drawing and
 * the click do nothing while the Compass setting is off.
 */
public class CompassView extends View implements View.OnClickListener {


    public Paint fixedPaint;
    public Paint compassPaint;
    public Path northPath;
    public Path southPath;
    public Paint outlinePaint;
    /**
     * Half the side of the square the view measures to, in pixels.
     */
    public int size = 60;

    public CompassView(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        fixedPaint = new Paint();
        compassPaint = new Paint();
        northPath = new Path();
        southPath = new Path();
        outlinePaint = new Paint();

        fixedPaint.setAntiAlias(true);
        fixedPaint.setDither(true);
        fixedPaint.setColor(Color.BLUE);
        fixedPaint.setStyle(android.graphics.Paint.Style.FILL);
        compassPaint.setAntiAlias(true);
        compassPaint.setDither(true);
        compassPaint.setColor(Color.RED);
        compassPaint.setStyle(android.graphics.Paint.Style.FILL);
        outlinePaint.setStyle(android.graphics.Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.GRAY);
        setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(Settings2.isEnabled(Settings2.SettingKey.Compass)) {
            // Negated so the needle turns opposite to the map. Landscape turns the needle a further
            // 90° back.
            float rotation = -AppConfig.azimuth;
            // The orientation comes from AppConfig.mapActivity, not from this view's own context,
            // so that activity must be set before any draw with the setting on. Example: an
            // azimuth of 30 gives -30 in portrait and -120 in landscape.
            if (AppConfig.mapActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rotation -= 90F;
            }

            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            // Half the base width of each triangle: 3 dp converted to pixels.
            float nsLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3F, getResources().getDisplayMetrics());
            // Paths are reset and rebuilt on every draw so they follow the current width and
            // height. North runs from the top edge to the centre, and south from the bottom edge
            // to the centre.
            northPath.reset();
            northPath.moveTo(centerX, 0);
            northPath.lineTo((float) centerX - nsLength, centerY);
            northPath.lineTo((float) centerX + nsLength, centerY);
            northPath.close();
            southPath.reset();
            southPath.moveTo(centerX, getHeight());
            southPath.lineTo((float) centerX - nsLength, centerY);
            southPath.lineTo((float) centerX + nsLength, centerY);
            southPath.close();
            // Saving first lets restore undo the rotation, so later drawing on the same canvas is
            // not turned.
            canvas.save();
            canvas.rotate(rotation, centerX, centerY);

            // Fill first, then stroke the same paths, so the grey outline sits on top of both
            // colours.
            canvas.drawPath(northPath, fixedPaint);
            canvas.drawPath(southPath, compassPaint);

            canvas.drawPath(northPath, outlinePaint);
            canvas.drawPath(southPath, outlinePaint);
            canvas.restore();
        }
    }

    public void onClick(View view) {
        if(Settings2.isEnabled(Settings2.SettingKey.Compass)) {
            Resources res = AppConfig.mapActivity.getResources();

            // The dialog is built on AppConfig.mapActivity, and each item carries its own id, 0 or
            // 1.
            ListDialogHelper dlg = new ListDialogHelper(AppConfig.mapActivity);
            dlg.addItem(res, "Развернуть", R.drawable.ic_menu_compass, 0);
            dlg.addItem(res, "Скрыть", R.drawable.ic_menu_stop, 1);
            dlg.listener = new MenuChoiceListener();

            // show dialog
            dlg.createDialog("Компас:").show();
        }
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The view is always a size*2 square (120 px by default), whatever the parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size * 2, MeasureSpec.EXACTLY));
    }
}
