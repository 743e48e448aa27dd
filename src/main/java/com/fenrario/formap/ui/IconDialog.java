/*
 * Shows icon-picker menus: prepare sets a point's marker and prepareForCursor sets the map cursor.
 * Both store the calling activity in one shared static field, so the click handler of an earlier
 * menu uses whichever activity was passed last.
 */
package com.fenrario.formap.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;

import com.fenrario.formap.activities.PointsActivity;
import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;

public class IconDialog {

	private static Activity context = null;
	private static GeoPointSingle point = null;
	
	public static Dialog prepare(Activity cont, int contextId, GeoPointSingle pnt) {
		context = cont;
		point = pnt;

		Resources r = context.getResources();
		IconContextMenu menu = new IconContextMenu(context, contextId);
		// Each marker's drawable id serves as both the icon and the menu id, so onClick receives
		// the drawable id and stores it directly in bitmapId.
		Integer[] icons = Globals.getMarkers().getIds();
		for (int i =0; i < icons.length; i++){
			int id = icons[i];
			menu.addItem(r, "Маркер " + (i + 1), id, id);
		}
		menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				// Picking the current marker does nothing. Otherwise the point is saved, a
				// PointsActivity list is refreshed, and the map is redrawn.
				if(menuId != point.bitmapId){//изменять иконку только при изменении выбора
					point.bitmapId = menuId;
					point.save();
					if(context instanceof PointsActivity){
						PointsActivity act = (PointsActivity)context;
						act.refreshActivity();
					}
					Globals.invalidateMapView();
				}
			}
		});
		return menu.createMenu("Выберите маркер:");
	}
	
	
	//менюшка выбора курсора
	public static Dialog prepareForCursor(Activity cont, int contextId) {
		context = cont;

		Resources r = context.getResources();
		IconContextMenu menu = new IconContextMenu(context, contextId);
		int[] icons = Overlays.location.icons;
		for (int i = 0; i < icons.length; i++) {
			int id = icons[i];
			// Here the menu id is the index i, not the drawable, so cursorId holds a position in
			// Overlays.location.icons. Labels count from 1, while indexes start at 0.
			menu.addItem(r, "Маркер " + (i + 1), id, i);
		}
		menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				if (menuId != AppSettings.cursorId) {
					AppSettings.cursorId = menuId; // изменять иконку только
													// при изменении выбора
					Globals.invalidateMapView();

				}
			}
		});
		return menu.createMenu("Выберите маркер:");
	}
}
