/*
 * Bar chart of GPS satellite signal strength. Each onDraw asks the LocationManager for the current
 * GpsStatus and draws one bar per reported satellite, with the bar's height proportional to SNR on
 * a 0–100 scale, its colour set by whether the satellite is used in the fix, and its PRN printed
 * underneath. No satellite data is kept between draws, so a caller refreshes the chart by
 * invalidating the view whenever the GPS status changes. Horizontal grid lines mark SNR 0, 25, 50,
 * 75 and 100.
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

public class SatelliteSignalView extends View
{
    public Paint gridPaint;
    public Paint subGridPaint;
    public Paint usedSatellitePaint;
    public Paint unusedSatellitePaint;
    public Paint satelliteOutlinePaint;
    public Paint barOutlinePaint;
    public Paint labelPaint;
    public Paint backgroundPaint;
    
    /**
     * Reused across draws: getGpsStatus fills this object in place instead of allocating a new one
     * for each frame.
     */
    public GpsStatus gpsStatus = null;
    public LocationManager locationManager = null;

    public SatelliteSignalView(Context context){
        this(context, null);
    }

    public SatelliteSignalView(Context context, AttributeSet attributeset){
        this(context, attributeset, 0);
    }

    public SatelliteSignalView(Context context, AttributeSet attributeset, int defStyle){
        super(context, attributeset, defStyle);

        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        gridPaint = new Paint();
            gridPaint.setColor(0xffdddddd);
            gridPaint.setAntiAlias(true);
            gridPaint.setStyle(android.graphics.Paint.Style.STROKE);
            gridPaint.setStrokeWidth(1.0f);

        // Copy of gridPaint with a thinner stroke, used for the 25/50/75/100 reference lines.
        subGridPaint = new Paint(gridPaint);
        subGridPaint.setStrokeWidth(0.5f);

        usedSatellitePaint = new Paint();
            usedSatellitePaint.setColor(0xff00bb00);
            usedSatellitePaint.setAntiAlias(true);
            usedSatellitePaint.setStyle(android.graphics.Paint.Style.FILL);
            usedSatellitePaint.setStrokeWidth(1.0f);

        // Same fill settings as the used-satellite paint; only the colour differs.
        unusedSatellitePaint = new Paint(usedSatellitePaint);
        unusedSatellitePaint.setColor(0xffffcc33);

        satelliteOutlinePaint = new Paint(usedSatellitePaint);
        satelliteOutlinePaint.setStyle(android.graphics.Paint.Style.STROKE);

        barOutlinePaint = new Paint();
            barOutlinePaint.setColor(android.graphics.Color.WHITE);
            barOutlinePaint.setAntiAlias(true);
            barOutlinePaint.setStyle(android.graphics.Paint.Style.STROKE);
            barOutlinePaint.setStrokeWidth(1.0f);

        labelPaint = new Paint();
            labelPaint.setColor(android.graphics.Color.BLACK);
            labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, context.getResources().getDisplayMetrics()));
            labelPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            labelPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xff222222);
    }

    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // The bottom 20 px stay below the baseline for the PRN labels, which are drawn at baseline
        // + 15. The scale maps SNR 100 to 10 px below the top: with a height of 230, the baseline
        // is at 210, the scale is 2.0, and SNR 100 lands at y = 10.
        int bottomMargin = 20;
        int height = getHeight() - bottomMargin;
        float verticalScale = (getHeight() - 30) / 100.0f;

        canvas.drawLine(0.0f, height, getWidth(), height, gridPaint);
        canvas.drawLine(0.0f, height - verticalScale * 100.0f, getWidth(), height - verticalScale * 100.0f, subGridPaint);
        canvas.drawLine(0.0f, height - verticalScale * 50.0f, getWidth(), height - verticalScale * 50.0f, subGridPaint);
        canvas.drawLine(0.0f, height - verticalScale * 25.0f, getWidth(), height - verticalScale * 25.0f, subGridPaint);
        canvas.drawLine(0.0f, height - verticalScale * 75.0f, getWidth(), height - verticalScale * 75.0f, subGridPaint);

        // With GPS disabled, only the empty grid is drawn.
        if(locationManager.isProviderEnabled("gps") == true)
        {
            gpsStatus = locationManager.getGpsStatus(gpsStatus);

            Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();

            // The width is split into 12 equal bands and the remainder is centred: a width of 400
            // gives 33 px bands, a 2 px left margin and 27 px bars after 3 px padding on each
            // side.
            int maxSatellites = 12;
            float bandWidth = (float)Math.floor(getWidth() / maxSatellites);
            float pad = 3.0f;
            float boxWidth = bandWidth - pad * 2.0f;
            float leftPad = (getWidth() - maxSatellites * bandWidth) / 2.0f;
            int satellitesIterated = 0;

            // draw each as a rect
            for(GpsSatellite sat : satellites)
            {
                // Bars are placed by iteration order, not by PRN, so a satellite's slot follows
                // the order in which the status reports it.
                float left = satellitesIterated * bandWidth + leftPad + pad;
                // Example: with a scale of 2.0, an SNR of 40 puts the bar top 80 px above the
                // baseline.
                float top = height - sat.getSnr() * verticalScale;
                float right = left + boxWidth;
                float bottom = height;
                if(true == sat.usedInFix())
                {
                    canvas.drawRect(left, 
                                    top, 
                                    right, 
                                    bottom, 
                                    usedSatellitePaint);
                }
                else
                {
                    canvas.drawRect(left, 
                                    top, 
                                    right, 
                                    bottom, 
                                    unusedSatellitePaint);
                }

                // draw outerline
                canvas.drawRect(left,
                                height - sat.getSnr() * verticalScale,
                                left + boxWidth,
                                bottom,
                                barOutlinePaint);

                // draw the id
                canvas.drawText(new Integer(sat.getPrn()).toString(),
                                left + boxWidth / 2.0f,
                                height + 15,
                                labelPaint);

                satellitesIterated++;
            }
        }
    }
}
