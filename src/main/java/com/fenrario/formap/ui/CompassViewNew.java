/*
 * Dial compass that turns its scale so the current angle sits at the top. onDraw draws a ring of
 * ticks every 1.5°, numeric labels every 30° and letter labels at the four cardinal angles, then
 * prints the angle in the middle and a quadrant bearing at the bottom. setAngle stores the angle
 * and requests a redraw, and everything else is recomputed from the angle and the view size on
 * each draw.
 */
package com.fenrario.formap.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;


public class CompassViewNew extends FrameLayout {
    public Paint paint;
    public float angle = 0;
    /**
     * Multiplied by a degree value to get radians for Math.cos and Math.sin.
     */
    public double degreesToRadians = 0.017453292519444445;
    public float labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12F, getResources().getDisplayMetrics());
    public float labelPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, getResources().getDisplayMetrics());

    public CompassViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; clearing this flag makes the dial draw.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setTextSize(labelTextSize);
        paint.setAntiAlias(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions measures the height against the same
        // constraint as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds = new Rect();

        int w = getWidth();
        int h = getHeight();

        float cx = w / 2f;
        // The centre sits above the middle, leaving the lower part free for the bearing text.
        float cy = h / 2.5f;

        canvas.save();
        // Tick i is drawn at canvas angle i. Rotating by -(angle + 90) puts the tick for the
        // current angle at -90°, which points straight up in screen coordinates.
        canvas.rotate(-(this.angle + 90f), cx, cy);

        double radius = w / 2d - getPaddingLeft() - getPaddingRight();
        double padding = labelPadding;

        // Ticks run outward from radius to radius + padding; numbers sit 1.5 paddings beyond the
        // ticks, and letters sit 1.5 paddings inside the ring.
        double startRad = radius;
        double endRad = startRad + padding;
        double textRad = endRad + padding * 1.5d;
        double directionTextRad = startRad - padding * 1.5d;

        String directionText = "";

        // Going from 0 to 360 in 1.5° steps gives 241 ticks, and since 1.5 is exact in binary, the
        // multiples of 30 are hit exactly.
        for (float i = 0; i <= 360; i+=1.5f) {
            directionText = "";
            double x = Math.cos(degreesToRadians*i);
            double y = Math.sin(degreesToRadians*i);

            float startX = (float) (cx + startRad * x);
            float startY = (float) (cy + startRad * y);
            float endX = (float) (cx + endRad * x);
            float endY = (float) (cy + endRad * y);
            // The cast truncates, so the tick at 1.5 counts as 1. Ticks at or past the current
            // angle are red and the rest are white: at angle 45, ticks 0 through 43.5 are white.
            int degrees = (int) i;
            if (this.angle <= degrees) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.WHITE);
            }

            // 360 is skipped because it coincides with 0, which already carries a label.
            if (degrees % 30 == 0 && degrees != 360) {
                paint.setStrokeWidth(5F);

                String text = Integer.toString(degrees);
                paint.getTextBounds(text, 0, text.length(), bounds);

                float textX = (float) (cx + textRad * x);
                float textY = (float) (cy + textRad * y);

                canvas.save();
                // Counter-rotating about the text's own anchor undoes the dial rotation, so the
                // labels read upright.
                canvas.rotate(this.angle + 90f, textX, textY);

                canvas.drawText(text, textX - (bounds.width() / 2), textY + (bounds.height() / 2), paint);

                canvas.restore();

                // Only multiples of 90 reach this branch, as they are the multiples of 30 that are
                // also multiples of 45, so one of the four cases always matches.
                if (degrees % 45 == 0) {
                    paint.setStrokeWidth(5F);

                    switch (degrees) {
                        case 0:
                            directionText = "С";
                            break;
                        case 90:
                            directionText = "В";
                            break;
                        case 180:
                            directionText = "Ю";
                            break;
                        case 270:
                            directionText = "З";
                            break;
                    }

                    paint.getTextBounds(directionText, 0, directionText.length(), bounds);

                    float directionTextX = (float) (cx + directionTextRad * x);
                    float directionTextY = (float) (cy + directionTextRad * y);

                    canvas.save();
                    canvas.rotate(this.angle + 90f, directionTextX, directionTextY);

                    canvas.drawText(directionText, directionTextX - (bounds.width() / 2), directionTextY + (bounds.height() / 2), paint);

                    canvas.restore();
                }
            } else {
                paint.setStrokeWidth(1F);
            }
            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        paint.setStrokeWidth(5F);
        // Heading marker from the ring out to the number radius, drawn at this.angle in the
        // rotated frame so that it lands at the top.
        float lineStartX = (float) (cx + radius  * Math.cos(this.angle*this.degreesToRadians));
        float lineStartY = (float) (cy + radius  * Math.sin(this.angle*this.degreesToRadians));
        float lineEndX = (float) (cx + textRad  * Math.cos(this.angle*this.degreesToRadians));
        float lineEndY = (float) (cy + textRad  * Math.sin(this.angle*this.degreesToRadians));

        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);

        canvas.restore();

        String text = Float.toString(this.angle);
        paint.getTextBounds(text, 0, text.length(), bounds);
        paint.setColor(Color.WHITE);
        canvas.drawText(text+"°", cx - (bounds.width() / 2), cy + (bounds.height() / 2), paint);

        // Quadrant bearing measured from north or south. Example: 135 gives quadrant 1 and 180 -
        // 135 = 45, shown with the second quadrant's letters and 45.0°; 200 gives quadrant 2 and
        // 20°.
        float normal = this.angle % 360f;
        int num = (int) (normal / 90);
        float range = (num == 0 || num == 2) ? normal - (num * 90) : (num + 1) * 90 - normal;
        String r = (num == 3 ? "СЗ" : (num == 2 ? "ЮЗ" : (num == 1 ? "ЮВ" : (num == 0 ? "СВ" : directionText)))) + String.format(":%.1f°", range);

        text = String.format("A: %.1f°; R: %s", this.angle, r);
        paint.setTextSize(labelTextSize * 1.5f);
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, (getWidth() - bounds.width()) / 2, getHeight() - bounds.height(), paint);
        // Restoring the base size keeps the next draw's tick labels from being drawn 1.5 times
        // larger.
        paint.setTextSize(labelTextSize);
    }

    /**
     * invalidate must run on the UI thread, so this setter must be called from it too.
     */
    public void setAngle(float newAngle) {
        this.angle = newAngle;
        invalidate();
    }
}
