/*
 * Asks the user to confirm deleting a point, worded for a photo or a plain point, and on
 * confirmation removes it through point.remove; only when that succeeds is it taken off the map
 * overlay and any open points or gallery screen, then the map is redrawn.
 */
package com.fenrario.formap.utils;

import android.app.Activity;

import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.ui.YesNoDialog;

public class PointRemover {

	/**
	 * Static so the dialog callbacks can reach them; a second call before answering replaces the
	 * point that will be removed.
	 */
	private static GeoPointSingle point = null;
	private static Activity activity = null;
	
	public static void RemovePoint(GeoPointSingle p, Activity context){
		if (p == null) return;
		point = p;
		activity = context;
		String body;
		if (point.IsImage()) body = "Фотография и точка будут удалены с карты памяти.";
		else body = "Выбранная точка будет удалена из базы данных."; 
		String title = point.IsImage() ? "Удалить фото и точку: " : "Удалить точку: ";
		title += point.name + "?";
		YesNoDialog.show(context, title, body, new YesNoDialog.YesNoDialogListener(){
			// Exceptions are swallowed, and activity is cleared on both answers.
			public void onConfirm(){try{
				if(point.remove()){
					Overlays.point.list.remove(point);
					
					if (Globals.pointsActivity != null) Globals.pointsActivity.removeItem(point);
					if (Globals.imageActivity != null) Globals.imageActivity.removeImage(point);
					
					Globals.invalidateMapView();
				}
			}catch (Exception e){} activity = null;}
			public void onCancel(){activity = null;}	
		});
	}
	
}
