/*
 * Builds the context menu for one track. Items are shown only when they fit the track's
 * visibility, whether it has a tracker id, and whether the caller is the map activity. prepare
 * stores the track, list item and activity in static fields. The click listener and the shared
 * rename and delete listeners read those fields later, so each prepare call replaces the target of
 * any earlier menu. Rename, color and delete write back through the track, then update the list,
 * the calling activity and the map.
 */
package com.fenrario.formap.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.CalculateActivity;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.position.Track;
import com.fenrario.formap.utils.Globals;
import com.fenrario.formap.utils.Updatable;
import com.google.android.maps.MapActivity;

public class TrackDialog{
	private static final int CONTEXT_ZOOM_TO=0;
	private static final int CONTEXT_DELETE=1;
	private static final int CONTEXT_CHOOSE_COLOR=2;
	private static final int	CONTEXT_RENAME=3;
	private static final int CONTEXT_SHOW_POINTS=4;
	private static final int CONTEXT_NAVIGATE=5;
	private static final int CONTEXT_HIDE=6;
	private static final int CONTEXT_ZOOM_TO_POINT=7;
	
    /**
     * These static fields hold the target of the latest prepare call and stay set after the dialog
     * closes.
     */
    static Activity context = null;
	static Track track = null;
	private static Menus.ListItem item = null;
	
	/**
	 * Saves the new name through updateTrackState, then redraws the list rows when the caller is a
	 * list screen.
	 */
	static InputDialog.InputDialogListener renameListener = new InputDialog.InputDialogListener(){
		public void onConfirm(String input) {
			track.name = input;
			track.updateTrackState();
			if(context instanceof ListActivity){
			    ((ListActivity)context).getListView().invalidateViews();
			}
		}
    };
    
    /**
     * Runs only after the user confirms. The list row, the track overlay entry and the map are
     * updated only when removeFromDatabase returns true. Any exception is caught and nothing
     * further is done.
     */
    static YesNoDialog.YesNoDialogListener yesNoListener = new YesNoDialog.YesNoDialogListener(){
		public void onConfirm() {
			try{
				if(track.removeFromDatabase()){
					if(context instanceof ListActivity){
					    Menus.MenuAdapter ad = (Menus.MenuAdapter)((ListActivity)context).getListView().getAdapter();
					    ad.remove(item);
					}
				    
                    Overlays.track.list.remove(track);
                    Globals.invalidateMapView();
					refreshActivity();
				}
			}catch(Exception e){
			}
		}
		public void onCancel() {
		}
    };
	
	/**
	 * Only callers that implement Updatable are refreshed; other activities are left as they are.
	 */
	static void refreshActivity(){
		if(context instanceof Updatable){
			((Updatable)context).refreshActivity();
		}
	}
	
	public static Dialog prepare(Activity cont, Track tr, Menus.ListItem it, int contextId){
		track = tr;
		item = it;
		context = cont;
		
		Resources r = context.getResources();
		IconContextMenu menu = new IconContextMenu(context, contextId);
		
		// The zoom handler finishes the calling screen, so this item is offered only for a visible
		// track and only when the caller is not the map activity.
		if(!(context instanceof MapActivity) && track.getVisible()){
			menu.addItem(r, "Показать на карте", R.drawable.ic_menu_search, CONTEXT_ZOOM_TO);
		}
		
		if(track.getVisible()){
			menu.addItem(r, "Показать последнюю точку", R.drawable.ic_menu_goto, CONTEXT_ZOOM_TO_POINT);
		}
		
		// Tracks whose trackerId is -1 get no navigation item. For other tracks, the label and
		// icon depend on whether this track is Globals.navTrack.
		if(track.trackerId != - 1){
			String s = track == Globals.navTrack ? "Выключить навигацию" : "Навигация на точку";
			int id = track == Globals.navTrack ? R.drawable.ic_menu_block : R.drawable.ic_menu_goto;
			menu.addItem(r, s, id, CONTEXT_NAVIGATE);
		}
		menu.addItem(r, "Расчет длины и площади", R.drawable.ic_menu_calculate, CONTEXT_SHOW_POINTS);
		menu.addItem(r, "Выбор цвета", R.drawable.ic_menu_brush, CONTEXT_CHOOSE_COLOR);
		if(!(context instanceof MapActivity)){
			menu.addItem(r, "Переименовать", android.R.drawable.ic_menu_edit, CONTEXT_RENAME);
		}

		// Hide is offered only on the map for a visible track. It just clears the flag and
		// redraws.
		if(track.visible && context instanceof MapActivity){
			menu.addItem(r, "Скрыть", R.drawable.ic_menu_stop, CONTEXT_HIDE);
		}
		menu.addItem(r, "Удалить", android.R.drawable.ic_delete, CONTEXT_DELETE);
		menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener(){
			public void onClick(int menuId) {
				switch(menuId){
				case CONTEXT_ZOOM_TO:
					track.zoomTo();
					context.finish();
					Globals.invalidateMapView();
					break;
				case CONTEXT_DELETE:
					YesNoDialog.show(context, "Удалить трек?", "Выбранный трек будет удален из базы данных", yesNoListener);
					break;
				case CONTEXT_CHOOSE_COLOR:
	                // The picker opens with the track's current color. A chosen color is saved
	                // through updateTrackState, and then the activity and the map are refreshed.
	                ColorPickerDialog dialog = new ColorPickerDialog(context, 
	                		new ColorPickerDialog.OnColorChangedListener(){
	                			public void colorChanged(int color) {
		                    		track.color = color;
		                    		track.updateTrackState();
		    	                    refreshActivity();
		    	                    Globals.invalidateMapView();
	                    		}
	                		},
	                		track.color);
		        	dialog.show();
		        	break;
	            case CONTEXT_RENAME:
	            	InputDialog.show(context, track.name, "Введите новое имя", renameListener);
	                break;
	            case CONTEXT_SHOW_POINTS:
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					intent.setClass(context, CalculateActivity.class);
					Bundle bun = new Bundle();
					// The track id is passed under the key "id". The result returns to the calling
					// activity with request code 0.
					bun.putInt("id", track.trackId);
					intent.putExtras(bun);
					context.startActivityForResult(intent, 0);
					break;
	            case CONTEXT_NAVIGATE:
	            	// Acts as a toggle: it stops navigation if this track is already being
	            	// navigated and otherwise starts navigation to it.
	            	if(Globals.navTrack == track){
	            		Overlays.getCompass().stopNavigation();
	            	}else{
	            		Overlays.getCompass().startNavigation(context, track);
	            	}
	            	break;
	            case CONTEXT_HIDE:
	            	track.visible = false;
	            	Globals.invalidateMapView();
	            	break;
	            case CONTEXT_ZOOM_TO_POINT:
	            	track.zoomToLastPoint();
	            	// This item is also offered on the map, so the screen is finished only when it
	            	// is not the map activity.
	            	if(!(context instanceof MapActivity)){
	            		context.finish();
	            	}
	            	Globals.invalidateMapView();
	            	break;
				}
			}
		});
		
		// The title carries the track name, and "\r\n" puts the prompt on a second line.
		String title = String.format("Выбран трек: %s\r\nВыберите действие:", track.name);
		return menu.createMenu(title);
	}
}
