/*
 * Asks the user to sort alphabetically or by date and passes the choice as a boolean (true for
 * alphabetical) to the points or the tracks list activity.
 */
package com.fenrario.formap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenrario.formap.utils.Globals;

public class SortDialog {
	/**
	 * Kept static so that the click listener reads the target chosen by the most recent show call.
	 */
	private static boolean points = false;
	
	public static void show(final Context context, boolean points){
		SortDialog.points = points;
		
		CharSequence[] items = new CharSequence[] {"По алфавиту", "По дате"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Выберите сортировку: ");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(SortDialog.points){
					Globals.pointsActivity.sort(item == 0 ? true : false);
				}else{
					Globals.tracksActivity.sort(item == 0 ? true : false);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
}
