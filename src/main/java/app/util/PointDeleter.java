/*
 * Asks the user to confirm deleting a waypoint. On yes it deletes the waypoint, removes it from
 * the points overlay and from the open points and gallery screens, and redraws the map. The
 * waypoint waits in the static pendingItem between the prompt and the answer, so a second prompt
 * before the first is answered replaces it.
 */
package app.util;

import android.app.Activity;

import app.dialogs.ConfirmDialog;
import app.map.style.Waypoint;
import app.support.FormapUtils;

/**
 * Удаление точки.
 */
public class PointDeleter
{
	
	static public Waypoint pendingItem = null;
	
	static public void confirmDelete(final Waypoint item, Activity activity) {
		if (item == null) return;
		pendingItem = item;

		// Points with an image get wording that also mentions the photo.
		String message = pendingItem.hasImage() 
		    	? "Фотография и точка будут удалены с карты памяти." 
		    	: "Выбранная точка будет удалена из базы данных.";
		
		ConfirmDialog.showConfirm(activity,
				new StringBuilder(pendingItem.hasImage() ? "Удалить фото и точку: " : "Удалить точку: ").append(pendingItem.name).append("?").toString(),
				message, 
				new ConfirmDialog.ConfirmCallback() {

					@Override
					public void onPositive() {
				    	try {
							// Only a successful delete removes the item from app state, from any
							// open lists and from the map. Exceptions are swallowed.
							if (pendingItem.delete()) {
								FormapUtils.pointsOverlay.points.remove(pendingItem);

								if (AppConfig.pointsActivity != null) {
									AppConfig.pointsActivity.removeItem(pendingItem);
								}
								if (AppConfig.galleryActivity != null) {
									AppConfig.galleryActivity.removeItem(pendingItem);
								}
								
								AppConfig.refreshMap();
		    				}
				    	}
				        catch(Exception e) {
				        }
					}

					@Override
					public void onNegative() {
						
					}
			
		});
	}
}
