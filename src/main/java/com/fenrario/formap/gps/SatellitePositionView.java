/*
 * Draws a polar grid and, when the GPS provider is on, a dot per satellite from the location
 * service's status. The view does not refresh itself: it shows what the latest redraw found, so
 * something else must invalidate it. The paints are built once in the constructor and shared by
 * every draw.
 */
package com.fenrario.formap.gps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Sky plot of the satellites: north up, the horizon on the outer circle and the zenith in the
 * centre. A satellite is green if it is used in the fix and yellow otherwise, labelled with its
 * PRN. Like SatelliteSignalView it reads the GPS status itself on every draw.
 */
public class SatellitePositionView extends View
{
    public Paint gridPaint;
    public Paint usedSatellitePaint;
    public Paint unusedSatellitePaint;
    public Paint satelliteOutlinePaint;
    public Paint labelPaint;

    public GpsStatus gpsStatus = null;
    public LocationManager locationManager = null;

    public SatellitePositionView(Context context, AttributeSet attributeset){
        super(context, attributeset);

        // Fetched once; the provider check and the status query in onDraw both go through it.
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        gridPaint = new Paint();
            gridPaint.setColor(0xffdddddd);
            gridPaint.setAntiAlias(true);
            gridPaint.setStyle(android.graphics.Paint.Style.STROKE);
            gridPaint.setStrokeWidth(1.0f);

        usedSatellitePaint = new Paint();
            usedSatellitePaint.setColor(0xff00bb00);
            usedSatellitePaint.setAntiAlias(true);
            usedSatellitePaint.setStyle(android.graphics.Paint.Style.FILL);

        // Copying the used-satellite paint keeps its fill style and antialiasing, so only the
        // colour differs.
        unusedSatellitePaint = new Paint(usedSatellitePaint);
        unusedSatellitePaint.setColor(0xffffcc33);

        satelliteOutlinePaint = new Paint();
            satelliteOutlinePaint.setColor(android.graphics.Color.WHITE);
            satelliteOutlinePaint.setAntiAlias(true);
            satelliteOutlinePaint.setStyle(android.graphics.Paint.Style.STROKE);
            satelliteOutlinePaint.setStrokeWidth(1.0f);

        labelPaint = new Paint();
            labelPaint.setColor(android.graphics.Color.BLACK);
            labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, context.getResources().getDisplayMetrics()));
            labelPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            labelPaint.setAntiAlias(true);
    }

    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        float textSize = labelPaint.getTextSize();
        // The outer circle keeps room for the "N" label and the satellite marks.
        float radius = Math.min(centerX, centerY) - textSize;
        // Dots have half the text height as radius, so they scale with the label size.
        float satelliteRadius = textSize / 2.0f;

        // Horizon, 30 and 60 degrees of elevation, and the north-south and east-west lines. They
        // are drawn even when GPS is off.
        canvas.drawCircle(centerX, centerY, radius, gridPaint);
        canvas.drawCircle(centerX, centerY, radius * 2.0f / 3.0f, gridPaint);
        canvas.drawCircle(centerX, centerY, radius / 3.0f, gridPaint);
        canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, gridPaint);
        canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, gridPaint);
        canvas.drawText("N", centerX, centerY - radius - 2.0f, labelPaint);

        if(locationManager.isProviderEnabled("gps") == true)
        {
            // Passing the previous object lets getGpsStatus refill it instead of making a new one;
            // it is null only on the first call.
            gpsStatus = locationManager.getGpsStatus(gpsStatus);

            for(GpsSatellite sat : gpsStatus.getSatellites())
            {
                // Elevation 90 is the centre and 0 the outer circle; azimuth runs clockwise from
                // north.
                float distance = radius * (90.0f - sat.getElevation()) / 90.0f;
                double azimuth = Math.toRadians(sat.getAzimuth());
                // Continuing the example, elevation 45 and azimuth 90 give distance 54 and a dot
                // at 254, 150, east of the centre; y is subtracted because screen y grows
                // downwards.
                float x = centerX + (float)(distance * Math.sin(azimuth));
                float y = centerY - (float)(distance * Math.cos(azimuth));

                canvas.drawCircle(x, y, satelliteRadius, sat.usedInFix() ? usedSatellitePaint : unusedSatellitePaint);
                // The white outline is drawn over the fill so each dot has a white edge.
                canvas.drawCircle(x, y, satelliteRadius, satelliteOutlinePaint);
                // The PRN is drawn centred 2 px above the dot.
                canvas.drawText(Integer.toString(sat.getPrn()), x, y - satelliteRadius - 2.0f, labelPaint);
            }
        }
    }
}
