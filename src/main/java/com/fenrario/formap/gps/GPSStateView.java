/*
 * Status row that shows one of three GPS states by swapping the icon and description of the
 * inherited IconStatRow, with the row's units part hidden.
 */
package com.fenrario.formap.gps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenrario.formap.R;

import d.b.a.widget.IconStatRow;

public class GPSStateView extends IconStatRow
{
    public GPSStateView(Context context) {
        this(context, null);
    }

    public GPSStateView(Context context, AttributeSet attributeset){
        super(context, attributeset);

        // отключение отображения единиц измерения
        unitsView.setVisibility(View.GONE);
    }


    /**
     * Each state setter replaces both the icon and the text, so whichever setter was called last
     * decides what the row shows.
     */
    public void setOffState() {
        setImageResource(R.drawable.satred);
        setDescription("GPS не включен");
    }

    public void setSearchingState() {
        setImageResource(R.drawable.satyellow);
        setDescription("Поиск координат");
    }

    public void setFixedState() {
        setImageResource(R.drawable.satgreen);
        setDescription("Положение определено");
    }
}
