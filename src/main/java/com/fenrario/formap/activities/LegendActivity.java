/*
 * Builds the layers screen as a table with one row per map overlay: OverlayLayer, LineLayer or
 * PointsOverlay, each with a swatch and a visibility checkbox. A clickable OverlayLayer, while the
 * current theme has items, also gets a theme block: a header, one row per theme item and a spacer.
 * Checkbox changes reach only DatabaseLayer overlays, and onStop saves every DatabaseLayer.
 * Clicking an OverlayLayer swatch opens its style dialog, and any other click flips
 * AppConfig.theme.enabled. updateVisibility then shows or hides the tagged theme rows.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.map.style.ThemeStore;
import app.dialogs.LayerStyleDialog;
import app.map.layer.DatabaseLayer;
import app.map.layer.LineLayer;
import app.map.layer.OverlayLayer;
import app.map.layer.PointsOverlay;
import app.util.AppConfig;
import app.support.FormapUtils;

import com.fenrario.formap.R;
import com.fenrario.formap.ui.DrawView;

import org.osmdroid.views.overlay.Overlay;

public class LegendActivity extends Activity implements View.OnClickListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // Runs before super.onCreate and setContentView, ahead of any view inflation.
        AppConfig.applyTheme(this, true, true);
        super.onCreate(savedInstanceState);
        
        setTitle("Слои");
        setContentView(R.layout.activity_legend);
        TableLayout table = (TableLayout)findViewById(R.id.table);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
        
        // Rows appear in the order of the map's overlays; an overlay of any other type gets no
        // row.
        for(Overlay overlay : FormapUtils.getMapOverlays()) {
            
            // Overlay layer control item
            // Штатный слой
            if(overlay instanceof OverlayLayer) {
                
                final OverlayLayer layer = (OverlayLayer)overlay;
                
                TableRow row = (TableRow)inflater.inflate(R.layout.listitem_legend, null);
                DrawView view = (DrawView) row.findViewById(R.id.drawview);
                view.setPadding(10, 10, 10, 10);
                // The layer is stored in the swatch's tag so onClick can tell a style request from
                // a theme toggle.
                view.setTag(layer);
                view.setOnClickListener(this);

                CheckBox check = (CheckBox) row.findViewById(R.id.checkbox2);
                check.setTag(layer);
                // The checkbox starts from the layer's current flag and writes back through
                // checkListener.
                check.setChecked(layer.visible);
                
                String caption = layer.getName();                
                
                check.setText(caption);
                check.setOnCheckedChangeListener(checkListener);
                table.addView(row);
                
                // Блок тем
                if(layer.clickable && AppConfig.theme.items != null){
                    
                    // The header spans both table columns and has no tag, so updateVisibility
                    // never hides it, and a click on it toggles the theme block.
                    LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    
                    TableRow.LayoutParams params = new TableRow.LayoutParams();
                    params.span = 2;                            
                    params.gravity = Gravity.CENTER;
                    
                    TableRow tableRow1 = new TableRow(this);
                    TextView tvItem1 = new TextView(this);
                    tvItem1.setTextSize(18);
                    tvItem1.setOnClickListener(this);
                    tvItem1.setText(AppConfig.theme.themeName + ":");
                    tvItem1.setLayoutParams(params);                    
                    tableRow1.addView(tvItem1);
                    table.addView(tableRow1);
                    
                    for(ThemeStore.ThemeItem item : AppConfig.theme.items) {
                        
                        TableRow tmp = (TableRow)inf.inflate(R.layout.listitem_thememap, null);
                        tmp.setOnClickListener(this);
                        
                        DrawView view2 = (DrawView) tmp.findViewById(R.id.drawview);
                        view2.setTag(item);
                        view2.setOnClickListener(this);
    
                        String caption2 = ThemeStore.stripBrackets(item.caption);
                        
                        TextView textView = (TextView)tmp.findViewById(R.id.textview);
                        textView.setText(caption2);
                        textView.setOnClickListener(this);
                        
                        // This tag is the marker updateVisibility looks for; these item rows are
                        // the ones it shows or hides.
                        tmp.setTag(AppConfig.theme.themeId);
                        
                        table.addView(tmp);
                    }
                    
                    // Разделить слой
                    TableRow tableRowDiv = new TableRow(this);
                    // The spacer sets off the theme block from the next layer and carries no tag,
                    // so it stays visible.
                    tableRowDiv.setMinimumHeight(15);
                    tableRowDiv.setOnClickListener(this);
                    table.addView(tableRowDiv);
                }
            }
            // Line layer control item
            else if(overlay instanceof LineLayer) {
                
                TableRow row = (TableRow)inflater.inflate(R.layout.listitem_legend, null);
                DrawView view = (DrawView) row.findViewById(R.id.drawview);
                
                // Tagged with the layer like the others; its checkbox caption is fixed instead of
                // coming from the layer.
                LineLayer layer = (LineLayer)overlay;
                view.setTag(layer);                
                view.setOnClickListener(this);

                CheckBox check = (CheckBox) row.findViewById(R.id.checkbox2);
                check.setChecked(layer.visible);                
                check.setText("Треки");
                
                check.setTag(layer);
                check.setOnCheckedChangeListener(checkListener);
                
                table.addView(row);
            }
            // Points control item
            else if(overlay instanceof PointsOverlay) {
                
                TableRow row = (TableRow)inflater.inflate(R.layout.listitem_legend, null);
                DrawView view = (DrawView) row.findViewById(R.id.drawview);
                
                PointsOverlay layer = (PointsOverlay)overlay;
                view.setTag(layer);
                view.setOnClickListener(this);

                CheckBox check = (CheckBox) row.findViewById(R.id.checkbox2);
                check.setChecked(layer.visible);                
                check.setText("Точки");
                check.setTag(layer);
                check.setOnCheckedChangeListener(checkListener);
                table.addView(row);
            }
        }
        
        // Applied once after all rows exist, so the theme rows start in the state
        // AppConfig.theme.enabled already holds.
        updateVisibility();
    }
    
    @Override
    public void onStop() {        
        // Save the layers
        for(Overlay overlay : FormapUtils.getMapOverlays()) {
            // Only DatabaseLayer overlays are saved, which also stores visibility changes made by
            // the checkboxes.
            if(overlay instanceof DatabaseLayer) {                
                ((DatabaseLayer)overlay).saveLayer();
            }
        }
        super.onStop();
    }
    
    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            
            // Reading the tag assumes each checkbox was tagged with an Overlay in onCreate; a
            // change on a layer that is not a DatabaseLayer has no effect.
            Overlay tag = (Overlay) buttonView.getTag();
            
            if(tag != null) {
                if(tag instanceof DatabaseLayer) {
                    ((DatabaseLayer)tag).visible = isChecked;
                }
            }
        }                
    };
    
    /**
     * Shows or hides every table row with a non-null tag according to AppConfig.theme.enabled.
     */
    public final void updateVisibility() {
        
        // Walks only the table's direct rows; the spanning header and the spacer have no tag and
        // are left alone.
        TableLayout table = (TableLayout)findViewById(R.id.table);
        
        for(int i=0; i<table.getChildCount(); i++) {
            
            Object tag = table.getChildAt(i).getTag();
            
            if(tag != null) {
                table.getChildAt(i).setVisibility(AppConfig.theme.enabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(final View view) {
         
        // A click on the swatch of an OverlayLayer is a style request for it, and any other click
        // flips whether the theme block is shown.
        if(view.getTag() instanceof OverlayLayer) {
            
            // Диалог стилей слоя
            
            final OverlayLayer overlay = (OverlayLayer)view.getTag();
            // When the dialog closes, the swatch is redrawn and the layer reloads its styles so
            // the map reflects the edit.
            Dialog lsd = new LayerStyleDialog(this, overlay);
            
            lsd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    view.invalidate();
                    overlay.refreshStyles();
                }
            });
            
            lsd.show();                
        }
        else {
            // Показываем или скрываем блок тем
            
            AppConfig.theme.enabled = !AppConfig.theme.enabled;            
        }

        // Runs for both branches; after a style dialog opens the state is unchanged, so this only
        // reapplies the current visibility.
        updateVisibility();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {        
        super.onConfigurationChanged(newConfig);
        // This screen is always held in portrait, whatever the rotation setting.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }

}
