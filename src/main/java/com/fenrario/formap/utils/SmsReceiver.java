/*
 * Handles incoming SMS broadcasts for the map app, but only while its map activity exists. The
 * message parts are joined and lower-cased, the sender is looked up in the contacts, and messages
 * starting with "fmp" are handed to FormapUtils. Other messages that parse as locations are
 * consumed and stored in shared AppConfig fields; with a secure database key they are also added
 * to the sender's tracker track. notifyTrackerResult reads those fields under a lock, shows a
 * dialog and then clears them, so each received message is reported once.
 */
package com.fenrario.formap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;

import app.support.FormapUtils;
import app.dialogs.ConfirmDialog;
import app.dialogs.DialogUtils;
import app.map.style.TrackPoint;
import app.model.Tracker;
import app.util.AppConfig;
import app.util.LocationParser;


public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a map activity there is nowhere to show results, so the SMS is left untouched
		// for other receivers.
		if (null == AppConfig.mapActivity){
	        return;
	    }
        // Any exception anywhere in the handler, such as a failed contact query, is caught and
        // ignored, and the broadcast ends silently.
        try {
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs;
            String author = "";
            String msg = "";
			if (bundle != null){
				// A long SMS arrives as several PDUs; their bodies are concatenated in order and
				// lower-cased, which makes the prefix checks below case-insensitive.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];            
				for (int i=0; i<msgs.length; i++){
					msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
                    msg += msgs[i].getMessageBody().toLowerCase();
                    if (i == 0){
                    	// get author from the first SMS 
                        author = msgs[i].getOriginatingAddress();
                    }
                }
				// try to resolve the contact name
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
                Uri.encode(author));
                // Looks up the sender number in the phone contacts; nick stays null when no
                // contact matches.
                Cursor c = context.getContentResolver().query(lookupUri, 
		            new String[] {ContactsContract.Contacts.DISPLAY_NAME}, 
		            null, null, null);
                String nick = c.moveToFirst() ? c.getString(0) : null;

                // Because the body is lower-cased, "FMP..." matches here too; these messages are
                // handed off and never treated as locations.
                if (msg.startsWith("fmp")) {
                	FormapUtils.readSmsAndSendCoordinates(author, nick, msg);
                	return;
                }
                
                // Location messages need a line layer to hold tracks; without one the message is
                // left for other apps and nothing is stored.
                if (FormapUtils.lineLayer == null) {
                	return;
                }
    			if (!LocationParser.isLocationMessage(msg)) { // If this is not location message
    				return;
    			}

    			// Abort broadcast so other apps will not get this message
    			abortBroadcast(); 

    			// Find tracker by sender number
				Tracker tracker = AppConfig.loadTrackers().getOrCreate(author);

				// Parse message
				TrackPoint point = LocationParser.parseLocation(msg);
				
				// A message can pass the location check and still fail to parse; the null point is
				// still written to the shared state below, so the notification takes its
				// no-coordinates branch.
				if (point != null) {
					// Set point time and add it to database
					if (AppConfig.hasSecureDbKey(context)) {
						// SMS points are marked as not manual and stamped with the receive time,
						// and that time is also passed to getOrCreateTrack when choosing the
						// track.
						point.manual = false;
						point.time = System.currentTimeMillis();

						FormapUtils.lineLayer.tracks.getOrCreateTrack(tracker.id, point.time,
										tracker.name)
								.addPoint(point);
					}
				}
				
				// Lock !!!
				synchronized(AppConfig.lastMessage) {
					AppConfig.currentPoint = point;
					// lastMessage becomes empty when the tracker name equals one fixed name
					// (ignoring case); otherwise it becomes a space plus the name, which
					// notifyTrackerResult trims for display.
					AppConfig.lastMessage = tracker.name.compareToIgnoreCase("\u0442\u0440\u0435\u043a\u0435\u0440") == 0 ? "" : " " + tracker.name;
					AppConfig.loggedIn = true;
				}

				// While a sync is running, the open trackers screen is closed and its reference
				// cleared.
				if (AppConfig.trackersActivity != null && AppConfig.syncing) {
					AppConfig.trackersActivity.finish();
					AppConfig.trackersActivity = null;
				}
				// If the map is not ready, the stored state stays in place with loggedIn true, to
				// be reported by a later notifyTrackerResult call.
				if (AppConfig.mapReady) {
					notifyTrackerResult(context);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds a message from the state left by onReceive and shows it on the map activity; when
	 * loggedIn is false it shows nothing and only resets the fields.
	 */
	public static void notifyTrackerResult(Context context) {
		synchronized(AppConfig.lastMessage) {
			if (AppConfig.loggedIn) {
				String confirm = String.format(
					"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 c \u0442\u0440\u0435\u043a\u0435\u0440\u0430 \"%s\". ", 
					AppConfig.lastMessage.trim());
				if (AppConfig.currentPoint != null) {
					confirm += String.format("\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u043e\u0431\u044a\u0435\u043a\u0442\u0430: " + FormapUtils.formatCoordinates(AppConfig.currentPoint) + ". ");
					// The accuracy value is appended with a percent sign only when it lies in 0 to
					// 100 inclusive, so 85 is shown but -1 or 150 is not.
					if (AppConfig.currentPoint.accuracy >= 0 && AppConfig.currentPoint.accuracy <= 100) {
						confirm += "\u0417\u0430\u0440\u044f\u0434 \u0431\u0430\u0442\u0430\u0440\u0435\u0438 \u0442\u0440\u0435\u043a\u0435\u0440\u0430: " + AppConfig.currentPoint.accuracy + "%.";
					}
					if (AppConfig.hasSecureDbKey(context)) { // full version
						confirm += "\n\n\u0422\u043e\u0447\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0430 \u0432 \u0431\u0430\u0437\u0435 \u0434\u0430\u043d\u043d\u044b\u0445. \n\n\u041e\u0442\u043e\u0431\u0440\u0430\u0437\u0438\u0442\u044c \u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435?";
						// With a database key the user is asked to confirm; a positive answer
						// centers the map on the point, and either answer clears currentPoint.
						ConfirmDialog.ConfirmCallback cb = new ConfirmDialog.ConfirmCallback() {
							
							@Override
							public void onPositive() {
								try {
									AppConfig.mapView.getController().setCenter(AppConfig.currentPoint);
									AppConfig.currentPoint = null;
								} catch (Exception e) {
								}
							}
							
							@Override
							public void onNegative() {
								AppConfig.currentPoint = null;
							}
						};
						ConfirmDialog.showConfirm(AppConfig.mapActivity, 
								"SMS \u0442\u0440\u0435\u043a\u0438\u043d\u0433", confirm, cb);
					} else { // demo
						// Without a key only an information dialog is shown, and the point is
						// dropped at once, so no answer is needed.
						confirm += "\n\n\u041e\u0442\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435 \u043c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u043e\u0431\u044a\u0435\u043a\u0442\u0430 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435 \u0432 \u0434\u0435\u043c\u043e \u0432\u0435\u0440\u0441\u0438\u0438 \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e.";
						DialogUtils.showDialog(AppConfig.mapActivity, 
								"SMS \u0442\u0440\u0435\u043a\u0438\u043d\u0433", confirm, null);
						AppConfig.currentPoint = null;
					}
				} else {
					// A null point gets its own dialog whose title carries the tracker-name suffix
					// from lastMessage.
					DialogUtils.showDialog(AppConfig.mapActivity, "SMS \u0442\u0440\u0435\u043a\u0438\u043d\u0433: " + 
							AppConfig.lastMessage, "C\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043d\u0435 \u0441\u043e\u0434\u0435\u0440\u0436\u0438\u0442 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0439 \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442, \u043b\u0438\u0431\u043e \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u044f \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442 " +
								"\u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b. \u041e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u044b\u0439 \u0437\u0430\u043f\u0440\u043e\u0441 \u043d\u0430 \u0442\u0440\u0435\u043a\u0435\u0440.", null);
				}
			}
			// The reset runs on every call, so a second call without a new message shows nothing.
			AppConfig.loggedIn = false;
			AppConfig.lastMessage = "";
		}
	}
}
