/*
 * Builds the action menu for one geo point and runs the chosen action. The point, activity and
 * list item are kept in static fields that the click handler reads, so only the point from the
 * latest prepare call is acted on. Which entries appear depends on the point's visibility, whether
 * it is an image, whether it is the current navigation target and whether the caller is a
 * MapActivity. Each entry keeps its fixed constant id wherever it appears in the menu.
 */
package com.fenrario.formap.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.GalleryActivity;
import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.utils.Globals;
import com.fenrario.formap.utils.PointRemover;
import com.google.android.maps.MapActivity;

public class PointDialog{

	private static GeoPointSingle point = null;
	private static Activity activity = null;
	private static Menus.ListItem item = null;

	private static final int CONTEXT_ZOOM_TO 		= 0;
	private static final int CONTEXT_DELETE 		= 1;
	private static final int CONTEXT_CHANGE_ICON 	= 2;
	private static final int CONTEXT_RENAME 		= 3;
	private static final int CONTEXT_NAVIGATETO		= 4;
	private static final int CONTEXT_IMAGE			= 5;
	private static final int CONTEXT_HIDE			= 6;
	
	public static Dialog prepare(Activity cont, GeoPointSingle pnt, Menus.ListItem it, int contextId){

		point = pnt;
		activity = cont;
		item = it;
		
		Resources r = activity.getResources();
		IconContextMenu menu = new IconContextMenu(activity, contextId);
		
		// Zoom is offered only when a list item is passed in and the point is visible.
		if (it != null && point.getVisible())
			menu.addItem(r, "Показать на карте", R.drawable.ic_menu_search, CONTEXT_ZOOM_TO);
		
		// Image points get this photo entry instead of the marker entry below, so the two never
		// appear together.
		if(pnt.IsImage())
			menu.addItem(r, "Показать фото", android.R.drawable.ic_menu_gallery, CONTEXT_IMAGE);
		
		String s;
		// This is an identity comparison: only the exact object held in Globals.navPoint switches
		// this entry to stopping navigation.
		if(point == Globals.navPoint)
			s = "Выключить навигацию";
		else
			s = "Навигация на точку";
		menu.addItem(r, s, point == Globals.navPoint ? R.drawable.ic_menu_block : R.drawable.ic_menu_goto, CONTEXT_NAVIGATETO);
		
		if(!pnt.IsImage())
			menu.addItem(r, "Изменить маркер", R.drawable.ic_menu_star, CONTEXT_CHANGE_ICON);
		
		menu.addItem(r, "Переименовать", android.R.drawable.ic_menu_edit, CONTEXT_RENAME);
		
		// Hiding is offered only on a map screen and only for a point that is currently visible.
		if(point.visible && activity instanceof MapActivity)
			menu.addItem(r, "Скрыть", R.drawable.ic_menu_stop, CONTEXT_HIDE);
		
		menu.addItem(r, "Удалить", android.R.drawable.ic_delete, CONTEXT_DELETE);

		menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {

				switch (menuId) {

				case CONTEXT_ZOOM_TO:

					point.zoomTo(activity);
					
					break;
				case CONTEXT_DELETE:
					
					PointRemover.RemovePoint(point, activity);
					
					break;
					
				case CONTEXT_CHANGE_ICON:

					// contextId 0 is passed, and IconDialog stores the activity and point in its
					// own static fields.
					IconDialog.prepare(activity, 0, point).show();
					break;

				case CONTEXT_RENAME:
					// addToOverlay is false when renaming, so the listener passes false to
					// PointOverlay.SavePoint.
					InputDialog.show(activity, point.name, "Введите новое имя", new InputDialogListenerPoints(activity, point, false));
					break;
					
				case CONTEXT_NAVIGATETO:
					if(Globals.navPoint == point)
						Overlays.getCompass().stopNavigation();
					else
						Overlays.getCompass().startNavigation(activity, point);						
					break;
					
				case CONTEXT_IMAGE:			
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					Bundle bun = new Bundle();
					// GalleryActivity receives the point's id in the extras under the key "id".
					bun.putInt("id", point.id);
					intent.setClass(activity, GalleryActivity.class);
					intent.putExtras(bun);
					activity.startActivity(intent);
					break;

				case CONTEXT_HIDE:	
					point.visible = false;
					Globals.invalidateMapView();					
					break;
					
				}
			}
		});
		String title = String.format("Выбрана точка: %s\r\nВыберите действие:", point.name);
		return menu.createMenu(title);
	}
}
