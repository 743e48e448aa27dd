/*
 * Builds a three-tab dialog for editing an OverlayLayer's look: a colour wheel, a list of style
 * previews, and text fields for line width and minimum zoom. StyleAdapter fills the list with one
 * PreviewView per hatch or line style, depending on the layer's shape type, and tracks which style
 * is picked. The Save button reads the wheel colour, the picked style's enum index and the two
 * numbers, passes them to the layer's updateStyle and setStyle, and closes the dialog.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.fenrario.formap.R;

import app.map.layer.DatabaseLayer.ShapeType;
import app.map.layer.OverlayLayer;
import app.map.style.HatchPaint;
import app.map.style.HatchPaint.HatchStyle;
import app.map.style.LinePaint;
import app.map.style.LinePaint.LineStyle;

import java.util.Arrays;

public class LayerStyleDialog extends Dialog {

	/**
	 * Height in pixels of each tab indicator, also used to offset the colour wheel; 35 scaled
	 * pixels, e.g. 70 px at a scaledDensity of 2.
	 */
	public int tabHeight;
	
    /**
     * One row of the style list: draws a hatched rectangle for polygons or a horizontal line
     * otherwise, over a green background that only shows when the row is selected.
     */
    public class PreviewView extends RelativeLayout {

    	/**
    	 * Only one of polygonStyle and linePaint is set, chosen by shape type in the constructor;
    	 * onDraw picks its branch by whether polygonStyle is null.
    	 */
    	public HatchPaint polygonStyle;
    	public LinePaint linePaint;
    	public Drawable background;
    	/**
    	 * Margin in pixels around the drawn sample, 5 dp.
    	 */
    	public int inset;

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Path p = new Path();
            Paint paint;
            
            if(polygonStyle != null) {
	            // The None hatch is drawn in light grey and every other hatch in black, reset on
	            // each draw.
	            polygonStyle.setColor( polygonStyle.style == HatchPaint.HatchStyle.None ? 0xFFCCCCCC : Color.BLACK);
	            // The rectangle fills the view minus the inset on every side.
	            p.addRect(inset, inset, getWidth() - inset, getHeight() - inset, Path.Direction.CCW);
	            paint = polygonStyle;
            } else {
            	// For a 60dp row with a 5dp inset the line's Y is 30 + 5 = 35dp, then raised by half
            	// the stroke width.
            	float lineY = getHeight() / 2 + inset;
	            p.moveTo(inset, lineY - (linePaint.getStrokeWidth() / 2));
	            p.lineTo(getWidth() - inset, lineY - (linePaint.getStrokeWidth() / 2));
	            paint = linePaint;	  
            }
            
            canvas.drawPath(p, paint);
        }
    	
        @SuppressLint("NewApi")
		public PreviewView(Context context, ShapeType type) {
    		super(context);
    		
    		// Layouts skip onDraw by default; clearing this flag lets the sample be drawn.
    		setWillNotDraw(false);
    		inset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
    		
    		if(type == ShapeType.Polygon) {
	    		polygonStyle = new HatchPaint(context);    		
	    		polygonStyle.setColor(Color.BLACK);
	    		polygonStyle.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
	    		polygonStyle.setVisible(true);
    		} else {
    			// false selects the plain stroke setup of LinePaint rather than the text setup.
    			linePaint = new LinePaint(false);
    			linePaint.setStyle(Paint.Style.STROKE);
    			linePaint.setStrokeJoin(Paint.Join.ROUND);
    			linePaint.setStrokeCap(Paint.Cap.ROUND);
    			linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
    		}
    		
    		// Green at alpha 100; setSelected then forces the alpha to 255 or 0, so the colour
    		// only shows on the selected row.
    		background = new ColorDrawable(Color.argb(100, 0, 150, 50));
    		setBackground(background);
    	}
    	
    	@Override
    	public void setSelected(boolean value) {
    		// Called from onBindViewHolder for each row; an unselected row gets a fully
    		// transparent background.
    		super.setSelected(value);
    		background.setAlpha(isSelected() ? 255 : 0);
    	}
    };
    
    /**
     * Holder with no extra fields; the adapter reaches the preview through itemView.
     */
    public class PreviewHolder extends RecyclerView.ViewHolder {

		public PreviewHolder(View itemView) {
			super(itemView);
		}
    };
    
    /**
     * One row per enum value of the layer's style family; polygonStyle or lineStyle holds the
     * current choice, which starts from the layer and changes when a row is clicked.
     */
    public class StyleAdapter extends RecyclerView.Adapter<PreviewHolder> {
    	public ShapeType shapeType;
    	public HatchStyle polygonStyle;
    	public LineStyle lineStyle;
    	
    	public StyleAdapter(OverlayLayer layer) {
    		shapeType = layer.type;
    		
    		// The layer keeps the selected style as an index into the style enum
    		if(shapeType == ShapeType.Polygon)
    			polygonStyle = HatchStyle.values()[layer.hatchStyle];
    		else
    			lineStyle = LineStyle.values()[layer.lineStyle];
    	}
    	
		@Override
		public int getItemCount() {
			// Row count is the size of the enum, so a position maps straight to an enum ordinal
			// when rows are bound.
			return shapeType == ShapeType.Polygon ? HatchStyle.values().length : LinePaint.LineStyle.values().length;
		}

		@Override
		public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			RelativeLayout.LayoutParams params;
			// Each row is a full-width PreviewView 60 dp high.
			PreviewView itemLayout = new PreviewView(parent.getContext(), shapeType);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, parent.getContext().getResources().getDisplayMetrics()));
			itemLayout.setLayoutParams(params);
			
			// A click stores the style the row currently shows as the choice.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if(shapeType == ShapeType.Polygon)
						polygonStyle = ((PreviewView)v).polygonStyle.style;
					else
						lineStyle = ((PreviewView)v).linePaint.lineStyle;
					
					// Rebinding every row moves the highlight; without it the previously chosen
					// row would stay selected.
					notifyDataSetChanged();
				}
			});	

			return new PreviewHolder(itemLayout);
		}

		@Override
		public void onBindViewHolder(PreviewHolder holder, int position) {

			boolean selected;
			
			PreviewView previewView = (PreviewView)holder.itemView;
			
			if(shapeType == ShapeType.Polygon) {
				// Position p shows the p-th enum value, e.g. position 0 of LineStyle is Solid;
				// invalidate redraws the new sample.
				previewView.polygonStyle.applyStyle(HatchPaint.HatchStyle.values()[position]);
				previewView.invalidate();
				// The row is selected when its style equals the adapter's current choice.
				selected = previewView.polygonStyle.style == polygonStyle;
			} else {
				previewView.linePaint.setLineStyle(LinePaint.LineStyle.values()[position]);
				previewView.invalidate();
				selected = previewView.linePaint.lineStyle == lineStyle;
			}
			
			previewView.setSelected(selected);
		}
    };
    
    public StyleAdapter adapter;
    
    public OverlayLayer layer;
    
    /**
     * Colour wheel on the first tab; its getColor value is what Save writes back.
     */
    public ColorPickerDialog.ColorWheelView preview;
	
	public LayerStyleDialog(Context context, OverlayLayer layer) {
		super(context);
		
		// Must come before setContentView, which is why it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_layer_style);

	    // The window is made square: its side is the screen width in portrait and the screen
	    // height in landscape.
	    int w = context.getResources().getDisplayMetrics().widthPixels;
	    int h = context.getResources().getDisplayMetrics().heightPixels;
		
	    if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT)
	    	getWindow().setLayout(w, w);
	    else
	    	getWindow().setLayout(h, h);

	    this.layer = layer;
	    
	    TabHost host = (TabHost)findViewById(R.id.tabs);
	    // setup is needed before adding tabs when the TabHost comes from findViewById.
	    host.setup();
	    
	    // The tabs show content1 (colour wheel), content2 (style list) and content3 (width and
	    // zoom fields), in that order.
	    host.addTab(host.newTabSpec("species").setIndicator("Цвет", null).setContent(R.id.content1));
	    host.addTab(host.newTabSpec("species").setIndicator("Стиль", null).setContent(R.id.content2));
	    host.addTab(host.newTabSpec("species").setIndicator("Другие", null).setContent(R.id.content3));
	    
	    tabHeight = (int)(35 * context.getResources().getDisplayMetrics().scaledDensity);
	    
	    // getChildAt only finds these indicators because the three tabs were added above.
	    host.getTabWidget().getChildAt(0).getLayoutParams().height = tabHeight;
	    host.getTabWidget().getChildAt(1).getLayoutParams().height = tabHeight;
	    host.getTabWidget().getChildAt(2).getLayoutParams().height = tabHeight;
	    
	    host.setCurrentTab(0);
	    
	    // The wheel starts from fillColor for polygons and from lineColor for other layers. Save
	    // writes back to the same field.
	    preview = new ColorPickerDialog.ColorWheelView(getContext(), 
	    	new SaveShortcutListener(this),
	    	layer.type == ShapeType.Polygon ? layer.fillColor : layer.lineColor);
	    
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Left and top margins of half a tab height, e.g. 35 px when tabHeight is 70.
        params.setMargins(tabHeight / 2, tabHeight / 2, 0, 0);

	    ((FrameLayout)findViewById(R.id.content1)).addView(preview, params);
	    
	    RecyclerView stylePager = (RecyclerView)findViewById(R.id.content2);
	    
	    stylePager.setLayoutManager(new LinearLayoutManager(getContext()));
	    adapter = new StyleAdapter(this.layer);
	    stylePager.setAdapter(adapter);	    
	    
	    ((EditText)findViewById(R.id.thick)).setText(Integer.toString(this.layer.lineWidth));
	    ((EditText)findViewById(R.id.coef)).setText(Integer.toString(this.layer.minZoom));
	    
	    // If either text field does not parse as an integer, Save returns early and the dialog
	    // stays open.
	    findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				
				int fillColor = preview.getColor();
				// The chosen style is turned into its enum ordinal; polygonStyle is non-null only
				// for polygon layers, because the adapter sets just one of the two.
				int styleIndex = adapter.polygonStyle != null ?
					Arrays.asList(HatchStyle.values()).indexOf(adapter.polygonStyle) :
					Arrays.asList(LineStyle.values()).indexOf(adapter.lineStyle);
				int lineColor, coef;
				try {
					// The local named lineColor holds the thick field's value; both branches pass
					// it as the second argument.
					lineColor = Integer.parseInt(((EditText)findViewById(R.id.thick)).getText().toString());
					coef = Integer.parseInt(((EditText)findViewById(R.id.coef)).getText().toString());
				} catch (NumberFormatException e) {
					return;
				}

				// Argument positions differ by shape. Polygons pass the wheel colour and style
				// index 4th and 5th; other layers pass them 1st and 3rd. The other slots keep the
				// layer's current values.
				if(LayerStyleDialog.this.layer.type == ShapeType.Polygon) {
					// updateStyle takes the minimum zoom as a sixth argument, while setStyle takes
					// the same first five.
					LayerStyleDialog.this.layer.updateStyle(
							LayerStyleDialog.this.layer.lineColor,
							lineColor,
							LayerStyleDialog.this.layer.lineStyle,
							fillColor,
							styleIndex,
							coef
					);
					LayerStyleDialog.this.layer.setStyle(
							LayerStyleDialog.this.layer.lineColor,
							lineColor,
							LayerStyleDialog.this.layer.lineStyle,
							fillColor,
							styleIndex
					);
				} else {
					LayerStyleDialog.this.layer.updateStyle(
							fillColor,
							lineColor,
							styleIndex,
							LayerStyleDialog.this.layer.fillColor,
							LayerStyleDialog.this.layer.hatchStyle,
							coef
					);
					LayerStyleDialog.this.layer.setStyle(
							fillColor,
							lineColor,
							styleIndex,
							LayerStyleDialog.this.layer.fillColor,
							LayerStyleDialog.this.layer.hatchStyle
					);
				}

				// minZoom is set on the layer directly as well as passed to updateStyle.
				LayerStyleDialog.this.layer.minZoom = coef;
				LayerStyleDialog.this.dismiss();
			}
		});
	}
}
