/*
 * Custom View that draws a stand as a small chart. It puts height labels 0 to 40 on the left and a
 * dashed grid behind them. It then draws one tree bitmap per unit of each tree's Coeff, scaled by
 * the tree's Height and placed left to right along the bottom. setStand supplies the data and
 * onDraw reads it on each pass; a null stand draws nothing. Bitmaps come from loadSpeciesBitmap,
 * which maps species codes to drawables.
 */
package app.stand.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.fenrario.formap.R;

import app.map.style.DashPattern;

import java.util.Iterator;

public class StandView extends View {
    /**
     * Shared by every bitmap drawn, with anti-alias, dither and bitmap filtering switched on
     * before each draw.
     */
    public Paint barPaint;
    public Context context;
    public Stand stand;

    public StandView(Context context) {
        super(context);
        this.context = context;
        this.barPaint = new Paint();
    }

    /**
     * Several codes share a drawable, and any code not listed falls back to tree_unknown; each
     * call decodes a fresh bitmap.
     */
    public static Bitmap loadSpeciesBitmap(int code, Context context) {
        int resourceId = -1;
        switch (code) {
            case 100100:
                resourceId = R.drawable.tree_pine;
                break;
            case 100200:
                resourceId = R.drawable.tree_spruce;
                break;
            case 100300:
                resourceId = R.drawable.tree_fir;
                break;
            case 100400:
                resourceId = R.drawable.tree_larch;
                break;
            case 100500:
                resourceId = R.drawable.tree_cedar;
                break;
            case 202000:
                resourceId = R.drawable.tree_oak;
                break;
            case 202100:
                resourceId = R.drawable.tree_beech;
                break;
            case 202200:
                resourceId = R.drawable.tree_hornbeam;
                break;
            case 202300:
                resourceId = R.drawable.tree_ash;
                break;
            case 202400:
                resourceId = R.drawable.tree_mapple;
                break;
            case 202430:
                resourceId = R.drawable.tree_mapple;
                break;
            case 202500:
                resourceId = R.drawable.tree_elm;
                break;
            case 302600:
                resourceId = R.drawable.tree_birch;
                break;
            case 304110:
                resourceId = R.drawable.tree_alder;
                break;
            case 304200:
                resourceId = R.drawable.tree_linden;
                break;
            case 304220:
                resourceId = R.drawable.tree_linden;
                break;
            case 304235:
                resourceId = R.drawable.tree_linden;
                break;
            case 304300:
                resourceId = R.drawable.tree_poplar;
                break;
            case 304305:
                resourceId = R.drawable.tree_poplar;
                break;
            case 304318:
                resourceId = R.drawable.tree_poplar;
                break;
            case 304345:
                resourceId = R.drawable.tree_poplar;
                break;
            case 304000:
                resourceId = R.drawable.tree_aspen;
                break;
            case 511300:
                resourceId = R.drawable.tree_hazel;
                break;
            default:
                resourceId = R.drawable.tree_unknown;
                break;
        }
        if (resourceId != -1) {
            return BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int cx;
        super.onDraw(canvas);
        if (this.stand != null) {
            // The chart is laid out for 150 px: y is 138 and dy is 17.25, so each label and grid
            // step spans 2*dy = 34.5 px.
            int H = 150;
            double y = H - 12.0d;
            double dy = y / 8.0d;
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setDither(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            int i = 0;
            while (i < 5) {
                String txt = String.valueOf(i * 10);
                // The baseline is 148 - 34.5*i, so "0" sits at 148 and "40" at 10; only "0" is
                // indented, to x 5.
                canvas.drawText(txt, i == 0 ? 5 : 0, (float) ((H - (i * dy * 2.0d)) - 12.0d + 10.0d), textPaint);
                i++;
            }
            Paint gridLinePaint = new Paint();
            gridLinePaint.setStyle(Paint.Style.STROKE);
            gridLinePaint.setColor(Color.GRAY);
            // A width of 0 makes Android draw a one-pixel hairline at any scale.
            gridLinePaint.setStrokeWidth(0.0f);
            gridLinePaint.setPathEffect(new DashPattern(new float[]{1.0f, 1.0f}, 0.0f, 1.0f));
            int n = 0;
            while (n < 5) {
                // Rows fall at (int)(34.5n + 11.25), that is 11, 45, 80, 114 and 149, and each
                // runs from x 15 to the right edge.
                float lineY = (int) (n * dy * 2.0d + dy - 6.0d);
                canvas.drawLine(15.0f, lineY, canvas.getWidth(), lineY, gridLinePaint);
                n++;
            }
            int gridX = 15;
            do {
                // Columns start from 15 and step by 34.5, truncated, giving 49, 83, 117 and so on,
                // each from y -6 to 100. The do-while draws at least one, and the last may land on
                // or past the right edge.
                canvas.drawLine(cx = (int) (2.0d * dy + gridX), (float) -12.0d / 2.0f, cx, 100.0f, gridLinePaint);
                gridX = cx;
            } while (cx < canvas.getWidth());
            // _dx is the next free x, starting at 25; percent is the running sum of Coeff over all
            // trees so far.
            int _dx = 25;
            int percent = 0;
            Iterator it = this.stand.trees.iterator();
            while (it.hasNext()) {
                Tree tree = (Tree) it.next();
                Bitmap bmp = loadSpeciesBitmap(tree.getValue(Tree.TreeAttributeType.Species), this.context);
                if (bmp != null) {
                    double treeHeight = tree.getValue(Tree.TreeAttributeType.Height);
                    // Height is scaled against 40 and capped there: a height of 20 gives fx 0.5,
                    // which makes an image 71 px tall out of the 142 px maximum.
                    double fx = treeHeight / 40.0d;
                    if (fx > 1.0d) {
                        fx = 1.0d;
                    }
                    double maxHeight = (1.0d * y) + 4.0d;
                    double imhx = maxHeight * fx;
                    double bmpHeight = bmp.getHeight();
                    double bmpWidth = bmp.getWidth();
                    // Keeps the bitmap's aspect ratio: a 100x200 bitmap drawn 71 px tall is
                    // (int)(100 / (200/71)) = 35 px wide.
                    int imgw = (int) (bmpWidth / (bmpHeight / imhx));
                    int coeff = tree.getValue(Tree.TreeAttributeType.Coeff);
                    percent += coeff;
                    // A tree is drawn only while the running total stays at 10 or less: Coeff
                    // values 6, 3 and 2 draw the first two trees and skip the third.
                    if (coeff > 0 && percent <= 10) {
                        int left = _dx;
                        int count = 0;
                        while (count < coeff) {
                            // The top edge is H minus the image height minus 6, so every image
                            // ends near y 144: an image 71 px tall gives top 73 and bottom 144.
                            int _dy = ((int) (H - imhx)) - 6;
                            Rect dst = new Rect(left, _dy, left + imgw, ((int) imhx) + _dy);
                            count++;
                            Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                            this.barPaint.setAntiAlias(true);
                            this.barPaint.setDither(true);
                            this.barPaint.setFilterBitmap(true);
                            canvas.drawBitmap(bmp, src, dst, this.barPaint);
                            left = left + imgw;
                        }
                        // The next tree starts right after this one's last copy.
                        _dx = left;
                    }
                }
            }
        }
    }

    public void setStand(Stand stand) {
        this.stand = stand;
    }
}
