/*
 * Builds the context menu for one tracker: dial its phone, show its last track on the map, toggle
 * navigation to that track, edit it, or delete it after confirmation. prepare stores the tracker,
 * list item and activity in static fields. The click listener and the shared remove listener read
 * those fields later, so a new prepare call replaces the earlier target. The zoom and navigate
 * items depend on the tracker's tracks, and their handlers look up the last track again when
 * clicked.
 */
package com.fenrario.formap.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.AddTrackerActivity;
import com.fenrario.formap.classes.Tracker;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.position.Track;
import com.fenrario.formap.utils.Globals;
import com.fenrario.formap.utils.Updatable;

public class TrackerDialog{
	private static final int CONTEXT_CALL=0;
	private static final int CONTEXT_ZOOM_TO=1;
	private static final int CONTEXT_NAVIGATE=2;
	private static final int CONTEXT_EDIT=3;
	private static final int CONTEXT_DELETE=4;

    private static Activity context = null;
	private static Tracker tracker = null;
	private static Menus.ListItem item = null;
	
	/**
	 * The edit screen is started with 9002 so that the calling activity can tell its result apart
	 * from other results.
	 */
	private static final int REQUEST_ADD_TRACKER = 9002;
	private static final int REQUEST_CALL = 9003;
	
	/**
	 * Runs after confirmation. The list row, the global trackers list and the activity are updated
	 * only when removeFromDatabase returns true. Any exception is caught and nothing further is
	 * done.
	 */
	private static YesNoDialog.YesNoDialogListener removeListener = new YesNoDialog.YesNoDialogListener(){
		public void onConfirm() {
			try{
				if(tracker.removeFromDatabase()){
					if(context instanceof ListActivity){
					    Menus.MenuAdapter ad = (Menus.MenuAdapter)((ListActivity)context).getListView().getAdapter();
					    ad.remove(item);
					}
					
		            Globals.getTrackers().remove(tracker);
					refreshActivity();
				}
			}catch(Exception e){
			}
		}
		public void onCancel() {
		}
    };
	
	private static void refreshActivity(){
		if(context instanceof Updatable){
			((Updatable)context).refreshActivity();
		}
	}
	
	public static Dialog prepare(Activity cont, Tracker tr, Menus.ListItem it, int contextId){
		tracker = tr;
		item = it;
		context = cont;

		Resources r = context.getResources();
		IconContextMenu menu = new IconContextMenu(context, contextId);
		menu.addItem(r, "Вызвать", R.drawable.ic_menu_call, CONTEXT_CALL);
		// The zoom item needs at least one child track, and the handler still checks the last
		// track for null.
		if(tracker.getChildTracks().size() > 0){
			menu.addItem(r, "Показать на карте", R.drawable.ic_menu_search, CONTEXT_ZOOM_TO);
		}
		
		// The navigation label and icon switch depending on whether the last track is
		// Globals.navTrack.
		Track track = tracker.getLastTack();
		if(track != null){
			String s = track == Globals.navTrack ? "Выключить навигацию" : "Навигация на точку";
			int id = track == Globals.navTrack ? R.drawable.ic_menu_block : R.drawable.ic_menu_goto;
			menu.addItem(r, s, id, CONTEXT_NAVIGATE);
		}
		menu.addItem(r, "Редактировать", android.R.drawable.ic_menu_edit, CONTEXT_EDIT);
        menu.addItem(r, "Удалить", android.R.drawable.ic_delete, CONTEXT_DELETE);

        menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener(){
			public void onClick(int menuId) {
				switch(menuId){
				case CONTEXT_CALL:
					// ACTION_DIAL opens the dialer with the number filled in, and the user places
					// the call. Globals.dialing is set once the dialer has been started.
					Intent call = new Intent(android.content.Intent.ACTION_DIAL);
					call.setData(Uri.parse("tel:" + tracker.phone));
		    		context.startActivity(call);
		    		Globals.dialing = true;
		    		break;
				case CONTEXT_ZOOM_TO:
					// The last track is fetched again at click time. If it is null, nothing
					// happens and the screen stays open.
					Track t = tracker.getLastTack();
					if(t != null){
						t.zoomTo();
						context.finish();
						Globals.invalidateMapView();
					}
					break;
				case CONTEXT_NAVIGATE:
					t = tracker.getLastTack();
					if(t != null){
						if(Globals.navTrack == t){
		            		Overlays.getCompass().stopNavigation();
		            	}else{
		            		Overlays.getCompass().startNavigation(context, t);
		            	}
					}
					break;
				case CONTEXT_EDIT:
					Intent intent = new Intent(context, AddTrackerActivity.class);
	                Bundle bun = new Bundle();
		            bun.putInt("id", tracker.getId());
					intent.putExtras(bun);
		            context.startActivityForResult(intent, REQUEST_ADD_TRACKER);
					break;
				case CONTEXT_DELETE:
					// The confirmation title names the tracker being deleted.
					String s = String.format("Удалить трекер: %s?", tracker.name);
					YesNoDialog.show(context, s, "Выбранный номер дозвона будет удален из базы данных", removeListener);
					break;
				}
			}
		});
		
		String title = String.format("Выбран трекер: %s\r\nВыберите действие:", tracker.name);
		return menu.createMenu(title);
	}
}
