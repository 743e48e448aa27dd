/*
 * Builds the two-entry icon menu for the map's compass, bound to Globals.mapActivity, so that
 * activity must be set before prepare is called. CONTEXT_SHOW opens CompassActivity in a new task,
 * and CONTEXT_HIDE turns the compass setting off and redraws the map.
 */
package com.fenrario.formap.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.CompassActivity;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;

public class CompassDialog {

	private static final int CONTEXT_SHOW = 0;
	private static final int CONTEXT_HIDE = 1;

	public static Dialog prepare(){
		
		Resources r = Globals.mapActivity.getResources();
		IconContextMenu menu = new IconContextMenu(Globals.mapActivity, 0);
		menu.addItem(r, "Развернуть", R.drawable.ic_menu_compass, CONTEXT_SHOW);
		menu.addItem(r, "Скрыть", R.drawable.ic_menu_stop, CONTEXT_HIDE);
		
		menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				Intent intent;
				switch (menuId) {
				case CONTEXT_SHOW:
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(Globals.mapActivity, CompassActivity.class);
					Globals.mapActivity.startActivity(intent);
					break;
				case CONTEXT_HIDE:
					// Only the stored setting changes here; the redraw that follows is what takes
					// the compass off the visible map.
					AppSettings.set(AppSettings.Enum.Compass, false);
					Globals.invalidateMapView();
					break;
				}
			}
		});
		return menu.createMenu("Компас:");
	}

}
