/*
 * Shows a colour wheel in a dialog and reports the colour the user accepts. The dialog builds a
 * ColorWheelView in onCreate and gives it a listener that passes the colour to the caller's
 * listener and then dismisses the dialog. Touching anywhere outside the centre disc sets the
 * indicator to the wheel colour at that angle. Pressing the centre disc and releasing inside it
 * accepts the indicator colour, while sliding out of the disc before release cancels. All drawing
 * and hit testing measure from the view centre.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {
    /**
     * Seeds the wheel's indicator colour, so a centre tap before any wheel touch accepts this
     * value.
     */
    public int initialColor;
    public ColorPickedListener listener;

    /**
     * The callback interface for when a color is accepted by the user as chosen.
     * 说明：当用户选择的颜色可接受的时候的回调接口。
     */
    public interface ColorPickedListener {
        void onColorPicked(int color);
    }

    /**
     * Custom View implementing the color-picker wheel and handling all user interaction with it.
     */
    public static class ColorWheelView extends View {
        public ColorPickedListener listener;
        /**
         * During a drag, true while the finger is inside the centre disc; it sets the highlight
         * ring to full or half opacity.
         */
        public boolean inRing;
        public Paint wheelPaint;
        public Paint indicatorPaint;
        /**
         * True only for a gesture that began inside the centre disc, and only such a gesture can
         * accept a colour on release.
         */
        public boolean dragging;
        /**
         * Gradient colours in order around the circle; the first and last are equal so the ring
         * has no seam. onTouchEvent interpolates along this same array, so the picked colour
         * matches the drawn one.
         */
        public final int[] colors;

        public ColorWheelView(Context context, ColorPickedListener listener, int initialColor) {
            super(context);

            this.listener = listener;

            colors = new int[]{
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                    0xFFFFFF00, 0xFFFF0000
            };

            //gradient color for circle paint
            SweepGradient gradient = new SweepGradient(0, 0, colors, null);

            wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            wheelPaint.setShader(gradient);
            wheelPaint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the wheel radius, so onDraw subtracts half of this width
            // and the ring's outer edge sits at a third of the view width; for a 900-pixel view
            // the radius is 250 and the ring spans 200 to 300.
            wheelPaint.setStrokeWidth(100);

            indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            indicatorPaint.setColor(initialColor);
            // Width of the highlight ring drawn while dragging, whose radius is 64 plus this
            // width, 94; the default fill style makes the indicator a solid disc.
            indicatorPaint.setStrokeWidth(30);
        }
        public final int lerpChannel(int start, int end, float proportion) {
            // Blends one 0-255 channel linearly: proportion 0.5 from 255 to 0 gives
            // Math.round(-127.5) + 255 = 128.
            return Math.round(proportion * (end - start)) + start;
        }
        public int getColor() {
            return indicatorPaint.getColor();
        }
        @Override
        public void onDraw(Canvas canvas) {
            float wheelRadius = getWidth() / 3.0f - wheelPaint.getStrokeWidth() * 0.5f;
            float wheelLeftOffset = getWidth() / 2.0f;
            float wheelTopOffset = getHeight() / 2.0f;

            //translate to the wheel centre first, the same view centre that onTouchEvent measures from
            canvas.translate(wheelLeftOffset, wheelTopOffset);
            canvas.drawOval(new RectF(-wheelRadius, -wheelRadius, wheelRadius, wheelRadius), wheelPaint);
            canvas.drawCircle(0, 0, 64, indicatorPaint);
            if (dragging) {
                // The ring changes alpha, which is part of the colour, so the colour is saved and
                // restored; otherwise the half alpha would stay in the colour that getColor and
                // the listener read.
                int lastColor = indicatorPaint.getColor();
                indicatorPaint.setStyle(Paint.Style.STROKE);
                indicatorPaint.setAlpha(inRing ? 0xFF : 0x80);
                canvas.drawCircle(0, 0, 64 + indicatorPaint.getStrokeWidth(), indicatorPaint);
                indicatorPaint.setStyle(Paint.Style.FILL);
                indicatorPaint.setColor(lastColor);
            }
        }
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Keeps the view square at its smaller measured side.
            int length = Math.min(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(length, length);
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Offsets from the view centre, the same point onDraw translates to; 64 is the radius
            // of the centre disc drawn there.
            float rx = event.getX() - getWidth() / 2;
            float ry = event.getY() - getHeight() / 2;
            double distance = Math.sqrt(ry * ry + rx * rx);
            boolean inWheel = distance <= 64;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press outside the disc starts no drag and falls through to the MOVE case,
                    // so it picks a colour at once.
                    dragging = inWheel;
                    if (inWheel) {
                        inRing = true;
                        invalidate();
                        return true;
                    }
                    // a touch outside the centre picks a colour from the wheel
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // During a drag only crossing the disc edge changes anything, so moves
                        // that stay on one side return without a redraw.
                        if (inRing == inWheel) {
                            return true;
                        }
                        inRing = inWheel;
                    } else {
                        // On screen, atan2 grows clockwise, the direction the sweep gradient runs
                        // from the positive x axis; dividing by 2π and adding 1 to negatives maps
                        // it into 0 to 1, and a touch straight below the centre gives 0.25.
                        float angle = (float) Math.atan2(ry, rx) / 6.283185f;
                        if (angle < 0) {
                            angle += 1;
                        }

                        int color;
                        // These bounds keep index + 1 a valid array index.
                        if (angle <= 0) {
                            color = colors[0];
                        } else if (angle >= 1) {
                            color = colors[colors.length - 1];
                        } else {
                            // interpolate between the two neighbouring wheel colors
                            float position = angle * (colors.length - 1);
                            // Example: angle 0.25 gives position 1.5, index 1 and proportion 0.5,
                            // halfway between 0xFFFF00FF and 0xFF0000FF, which is 0xFF8000FF.
                            int index = (int) position;
                            float proportion = position - index;
                            int startColor = colors[index];
                            int endColor = colors[index + 1];
                            color = Color.argb(
                                    lerpChannel(Color.alpha(startColor), Color.alpha(endColor), proportion),
                                    lerpChannel(Color.red(startColor), Color.red(endColor), proportion),
                                    lerpChannel(Color.green(startColor), Color.green(endColor), proportion),
                                    lerpChannel(Color.blue(startColor), Color.blue(endColor), proportion));
                        }
                        indicatorPaint.setColor(color);
                    }

                    invalidate();
                    return true;

                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // A colour is accepted only when the finger is released inside the centre
                        // disc; releasing outside ends the drag without a callback.
                        if (inWheel && listener != null) {
                            listener.onColorPicked(indicatorPaint.getColor());
                        }
                        dragging = false;
                        invalidate();
                    }
                    return true;
            }
            // Every event is consumed so the view keeps receiving the rest of the gesture.
            return true;
        }
    }

    public ColorPickerDialog(Context context, ColorPickedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Custom listener that dismisses the Dialog on color picks.
        ColorPickedListener dialogListener = new ColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                // The caller's listener runs before dismiss, so it receives the colour while the
                // dialog is still showing.
                listener.onColorPicked(color);
                dismiss();
            }
        };
        // The wheel is built here, from the listener and initial colour the constructor stored.
        setContentView(new ColorWheelView(getContext(), dialogListener, initialColor));
        setTitle("Выберите цвет");
    }
}
