/*
 * A path dash effect that stamps a shape built from the dash intervals along a line, bending the
 * shape to follow the path. The stamp advances by the sum of all intervals, so the pattern repeats
 * once per full cycle.
 */
package app.map.style;

import android.graphics.Path;
import android.graphics.PathDashPathEffect;

public class DashPattern extends PathDashPathEffect {

    public DashPattern(float[] intervals, float phase, float thickness) {

        super(createPath(intervals, thickness), sumIntervals(intervals),
            phase, PathDashPathEffect.Style.MORPH);
    }

    // Each even interval becomes a rectangle of the given thickness, each odd one a gap
    private static Path createPath(float[] intervals, float thickness) {

        Path p = new Path();
        p.reset();
        p.moveTo(0, 0);

        for (int i = 0; i < intervals.length; i++) {
            if (i % 2 == 0) {
                // For intervals {10, 5} and thickness 4, this draws a 10 by 4 rectangle centred on
                // the line and leaves the pen at x 10; the gap then moves it to 15, matching the
                // advance.
                p.rMoveTo(0, thickness / 2);
                p.rLineTo(intervals[i], 0);
                p.rLineTo(0, -thickness);
                p.rLineTo(-intervals[i], 0);
                p.rLineTo(0, thickness / 2);
                p.rMoveTo(intervals[i], 0);
            } else {
                p.rMoveTo(intervals[i], 0);
            }
        }

        return p;
    }

    private static float sumIntervals(float[] array) {
        float d = 0;
        for (int i = 0; i < array.length; i++)
            d += array[i];
        return d;
    }
}
