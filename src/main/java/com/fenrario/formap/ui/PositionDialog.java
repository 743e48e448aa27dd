/*
 * Builds the icon context menu for the current-position marker, with three actions routed by
 * integer id through one click listener. Each action works on shared global state: the location
 * overlay's message text, the Position setting, or a cursor-picking dialog. All resources and
 * dialogs come from Globals.mapActivity, so that activity must exist before prepare is called.
 */
package com.fenrario.formap.ui;

import android.app.Dialog;
import android.content.res.Resources;

import com.fenrario.formap.R;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;

public class PositionDialog {
	/**
	 * The ids only need to differ from each other, because the click listener receives one of them
	 * and switches on it.
	 */
	private static final int CONTEXT_STATS = 0;
	private static final int CONTEXT_HIDE = 1;
	private static final int CONTEXT_CURSOR = 2;

	public static Dialog prepare(){
		Resources r = Globals.mapActivity.getResources();
        IconContextMenu menu = new IconContextMenu(Globals.mapActivity, 0);
        menu.addItem(r, "Информация", R.drawable.ic_menu_list, CONTEXT_STATS);
        menu.addItem(r, "Выбрать курсор", R.drawable.ic_menu_up, CONTEXT_CURSOR);
        menu.addItem(r, "Скрыть", R.drawable.ic_menu_stop, CONTEXT_HIDE);

        menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			public void onClick(int menuId) {
				switch(menuId){
				case CONTEXT_STATS:
					String message = Overlays.location.getMessage();
					MyAlertDialog.show(Globals.mapActivity, message);
					break;
				case CONTEXT_HIDE:
					// Turning the Position setting off does not redraw the map by itself, so a
					// redraw is requested right after it.
					AppSettings.set(AppSettings.Enum.Position, false);
					Globals.invalidateMapView();
					break;
				case CONTEXT_CURSOR:
		        	IconDialog.prepareForCursor(Globals.mapActivity, 0).show();
		        	break;
				}
			}
        });
        
        return menu.createMenu("Текущее положение:");
	}
	
}
