/*
 * Paint that fills shapes with either a plain color or a repeating hatch bitmap tinted to that
 * color. A style index or HatchStyle picks the pattern through applyStyle, which loads the
 * drawable and installs a tiling BitmapShader. setColor turns the color into a color filter so the
 * same white pattern takes any hue. Visibility lives in alpha, so setVisible must run after
 * setColor, which resets alpha from the color's own alpha.
 */
package app.map.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;

import com.fenrario.formap.R;

public class HatchPaint extends Paint {
    /**
     * Kept in step with the shader that applyStyle installs, and null for None and Transparent;
     * getShader returns it.
     */
    public BitmapShader hatchShader;
    // формы штрихов
    public enum HatchStyle {None, Transparent, Horizontal, Vertical, FDiagonal, BDiagonal, Cross, DiagCross}

    public HatchPaint.HatchStyle style = HatchStyle.None;
    public Context context;
    public Bitmap hatchBitmap;

    /**
     * Starts white, filled and fully transparent, so nothing shows until setVisible(true) is
     * called.
     */
    public HatchPaint(Context appContext) {
        super(Paint.ANTI_ALIAS_FLAG);
        setColor(Color.WHITE);
        this.setStyle(Style.FILL);
        this.context = appContext;
        this.style = HatchStyle.None;
        this.setAlpha(0);
    }

    /**
     * Maps stored codes 0 to 7 onto HatchStyle; 0 and any code outside that range give None, a
     * plain color fill.
     */
    public void setStyleIndex(int si) {
        HatchStyle hstyle = HatchStyle.None;
        switch (si) {
            case 0: // стиль не определен - сплошная заливка
                break;
            case 1: // прозрачный цвет
                // Alpha drops to 0 here and stays 0 afterwards, because setVisible refuses 255
                // while the style is Transparent.
                this.setVisible(false);
                hstyle = HatchStyle.Transparent;
                break;
            case 2: // горизонтальные линии
                hstyle = HatchStyle.Horizontal;
                break;
            case 3: // вертикальные линии
                hstyle = HatchStyle.Vertical;
                break;
            case 4: // прямые штриховые линии, уклоняющиеся вправо
                hstyle = HatchStyle.FDiagonal;
                break;
            case 5: // обратные штриховые линии, уклоняющиеся влево
                hstyle = HatchStyle.BDiagonal;
                break;
            case 6: // перекрещивающиеся горизонтальные и вертикальные линии
                hstyle = HatchStyle.Cross;
                break;
            case 7: // поперечно-перекрещивающиеся линии
                hstyle = HatchStyle.DiagCross;
                break;
        }
        this.applyStyle(hstyle);
    }

    public void applyStyle(HatchPaint.HatchStyle hatchStyle) {
        this.style = hatchStyle;
        this.hatchShader = null;
        BitmapShader shader = null;
        // None and Transparent get no shader, so the paint draws its plain color.
        if ((hatchStyle != HatchStyle.None) && (hatchStyle != HatchStyle.Transparent)) {
            int resourceId = -1;
            switch (hatchStyle) {
                case Horizontal:
                    resourceId = R.drawable.hatch_horizontal;
                    break;
                case Vertical:
                    resourceId = R.drawable.hatch_vertical;
                    break;
                case FDiagonal:
                    resourceId = R.drawable.hatch_fdiagonal;
                    break;
                case BDiagonal:
                    resourceId = R.drawable.hatch_bdiagonal;
                    break;
                case Cross:
                    resourceId = R.drawable.hatch_cross;
                    break;
                case DiagCross:
                    resourceId = R.drawable.hatch_diagcross;
                    break;
            }
            // Decodes the bitmap again on every call; REPEAT on both axes tiles it across the
            // whole shape.
            this.hatchBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            this.hatchShader = new BitmapShader(hatchBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            shader = this.hatchShader;
        }
        this.setShader(shader);

    }


    public void setVisible(boolean value) {
        // Example: true with Horizontal gives 255, but Transparent gives 0 whatever the argument.
        this.setAlpha((this.style != HatchStyle.Transparent && value) ? 255 : 0);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Each channel becomes a 0..1 factor: for color 0xFF804000 the factors are about 0.502,
        // 0.251 and 0, so a white hatch pixel is drawn as (128, 64, 0), while the matrix's last
        // row passes source alpha through unchanged.
        float redPercent = Color.red(color) / 255.0f;
        float greenPercent = Color.green(color) / 255.0f;
        float bluePercent = Color.blue(color) / 255.0f;
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[]{redPercent, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, greenPercent, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, bluePercent, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        this.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    @Override
    public Shader getShader() {
        return this.hatchShader;
    }
}
