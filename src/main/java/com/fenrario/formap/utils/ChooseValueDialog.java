/*
 * Shows a list dialog of the items' names; tapping one writes that item's integer tag into the
 * setting held in selection, adjusts GPS settings when they changed, and redraws the given list
 * view.
 */
package com.fenrario.formap.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.fenrario.formap.ui.Menus;

public class ChooseValueDialog {

	/**
	 * Shared across calls and read by the click handler, so it holds the setting of the most
	 * recently opened dialog.
	 */
	public static AppSettings.Item selection;
	
	public static void show(Context context, final Menus.ListItem[] items, final AppSettings.Item item, String title, final ListView control){
		// An empty array shows no dialog and leaves selection unchanged.
		if (items.length == 0) return;
		selection = item;
		String[] list = new String[items.length];
	    for (int i = 0 ; i < items.length; ++i) list[i] = items[i].name;
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(title);
	    builder.setItems(list, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int i) {
	        	Menus.ListItem val = items[i];
	        	selection.setValue((Integer)val.tag);
	        	// A new update rate also sets GpsDistance to 0 before the listener refresh below.
	        	if (item.code == AppSettings.Enum.GpsUpdateRate) AppSettings.set(AppSettings.Enum.GpsDistance, 0);
	        	if (item.code == AppSettings.Enum.GpsDistance || item.code == AppSettings.Enum.GpsUpdateRate) Globals.gpsTrack.refreshListener();
	        	control.invalidateViews();
	        }
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
}
