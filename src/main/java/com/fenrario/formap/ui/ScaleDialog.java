/*
 * Shows a list dialog for choosing the map scale. The first item sets the map to its maximum
 * extents and redraws it. The second item is offered only outside the Limited version and opens
 * the unit search screen. Item positions map directly to the switch cases.
 */
package com.fenrario.formap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenrario.formap.activities.SearchUnitActivity;
import com.fenrario.formap.drawing.Extents;
import com.fenrario.formap.position.CurrentExtents;
import com.fenrario.formap.utils.Globals;

public class ScaleDialog {
	
	public static void show(final Context context){
		CharSequence[] items;
		// The Limited list has a single entry, so the dialog never delivers index 1 to the switch.
		if(Globals.version == Globals.Version.Limited){
			items = new CharSequence[] {"Вся карта"};
		}else{
			items = new CharSequence[] {"Вся карта", "Поиск квартала"};
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Выберите масштаб");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        switch(item){
		        case 0:
					Extents ext = CurrentExtents.getMax();
					CurrentExtents.set(ext);
					Globals.invalidateMapView();
		        	break;
		        case 1:
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					// NEW_TASK lets the activity start from any Context passed in, not only from
					// an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, SearchUnitActivity.class);
					context.startActivity(intent);
		        	break;
		        }
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
