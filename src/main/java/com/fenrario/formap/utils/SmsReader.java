/*
 * Scans the SMS inbox for messages carrying lat: and long: values, groups the parsed points by
 * sender number, and asks whether to add them to the map. On confirmation each point is appended
 * to a daily SMS track of the tracker for its number, and the messages whose points were parsed
 * are deleted. processNew fills trackers and ids through readSmsDatabase before deleteSms can use
 * them; getLocation and read turn a message body into coordinates.
 */
package com.fenrario.formap.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.fenrario.formap.classes.SmsTracker;
import com.fenrario.formap.classes.Tracker;
import com.fenrario.formap.drawing.GeoPointExt;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.position.Track;
import com.fenrario.formap.ui.MyAlertDialog;
import com.fenrario.formap.ui.YesNoDialog;

import java.util.ArrayList;
import java.util.Comparator;

public class SmsReader {

	/**
	 * Rebuilt on every processNew. trackers holds one entry per sender number; ids holds the
	 * ids of the matching messages whose point was read, for deleteSms.
	 */
	static private ArrayList<SmsTracker> trackers = new ArrayList<SmsTracker>();
	static private ArrayList<Integer> ids = new ArrayList<Integer>();
	
	private static class PointComparator implements Comparator<GeoPointExt> {
	    public int compare(GeoPointExt f1, GeoPointExt f2) {
	        // Compares the long times directly instead of subtracting, so large differences cannot
	        // overflow an int result.
	        return f1.time < f2.time ? -1 : f1.time == f2.time ? 0 : 1;
	    }
	}
	
	private static Activity context = null;
	
	public static void processNew(Activity activity){
		readSmsDatabase(activity);
		int pointCount = 0;
		// Sizes include null entries for messages whose numbers failed to parse, so the figure
		// shown can exceed the count toasted after adding.
		for(SmsTracker tracker : trackers) pointCount += tracker.locations.size();
		if (trackers.size() > 0){
			// When comply is false only a notice is shown; nothing is added or deleted.
			if (!Globals.comply(activity)){
				String message = "Имеются сообщения с SMS трекера.\n\nОтображение местоположения объекта на карте в демо версии невозможно.";
				MyAlertDialog.show(activity, message);
			}
			else{	
				String message = "Имеются сообщения с SMS трекера (%s). Добавить точки на карту?";
				message = String.format(message, pointCount);
				context = activity;
				YesNoDialog.show(activity, "Обновить треки", message, new YesNoDialog.YesNoDialogListener(){
					public void onConfirm() {
						int count = 0;
						for(SmsTracker tracker : trackers){
							Tracker smsTracker = Globals.getTrackers().getOrCreateTracker(tracker.phone);
							for(GeoPointExt point : tracker.locations){
								if (point == null) continue;
								// The track is looked up per point with that point's own time, not
								// once per tracker.
								Track track = Overlays.track.list.getTodaysSmsTrack(smsTracker.getId(), point.time, smsTracker.name);
								track.addPoint(point);
								++count;
							}
						}
						Toast.makeText(context, "Добавлено точек: " + count, Toast.LENGTH_LONG).show();
				        deleteSms(context);
				        try {Thread.sleep(50);} catch (InterruptedException e) {}
						context = null;
					}
					public void onCancel() {
						context = null;
					}

				});
			}
		}
	}

    public static void deleteSms(Activity c){
    	try{
	        // The try wraps the whole loop, so the first failed delete stops the rest and shows
	        // one toast.
	        for(Integer id : ids)
	        {
	            // This URI addresses the one message, so the rest of its thread stays.
	            Uri deleteUri = Uri.parse("content://sms/" + id);
	            c.getContentResolver().delete(deleteUri, null, null);
	        }
    	}catch (Exception e){
    		Toast.makeText(c, "Ошибка при удалении SMS.", Toast.LENGTH_LONG).show();
    	}
    }
    
	public static void dumpSmsFields(Activity activity){
	}
	
	@SuppressWarnings("deprecation")
	private static void readSmsDatabase(Activity activity)
    {
		trackers.clear();
		ids.clear();
    	try{
	    	final String SMS_URI_INBOX = "content://sms/inbox";
	        Uri uri = Uri.parse(SMS_URI_INBOX);
	        // Oldest first, so each tracker's locations list is in receive order.
	        String sort = "date ASC";
	        Cursor cur = activity.getContentResolver().query(uri, null, null, null, sort);
	        activity.startManagingCursor(cur);
	        
	        if(cur!=null)
	        {
	            if(cur.moveToFirst())
	            {
	                for(int i = 0; i < cur.getCount(); ++i)
	                {
		                // Any exception here or below ends the scan silently, keeping whatever
		                // trackers and ids were collected so far.
		                String body = cur.getString(cur.getColumnIndexOrThrow("body")).toString();
			            if(hasCoordinates(body))
			            {
			                String number = cur.getString(cur.getColumnIndexOrThrow("address")); 
			            	long date = cur.getLong(cur.getColumnIndexOrThrow("date"));
			            	
			            	SmsTracker tracker = getSmsTracker(number);
			            	GeoPointExt point = getLocation(body);
			            	if (point != null) point.time = date;
			            	// A null point (numbers that failed to parse) is still stored.
			            	// onConfirm skips it, and its message is kept.
			            	tracker.locations.add(point);
			            	
			        		if (point != null) ids.add(cur.getInt(cur.getColumnIndexOrThrow("_id")));
			            }
		                cur.moveToNext();
	                }
	            }
	            activity.stopManagingCursor(cur);
	            cur.close();
	        }
    	}catch (Exception e){}
    }
    
    /**
     * Linear search by number, ignoring case; an unknown number gets a new entry appended to
     * trackers.
     */
    private static SmsTracker getSmsTracker(String number){

		for (SmsTracker tracker : trackers)
			if(tracker.phone.compareToIgnoreCase(number) == 0) return tracker;
		
		SmsTracker tracker = new SmsTracker(number);
		trackers.add(tracker);
		return tracker;
	}

    /**
     * True only when both tokens appear somewhere in the body, in any order.
     */
    public static boolean hasCoordinates(String body)
    {
    	String[] tokens = new String[]{"lat:", "long:"}; 
        for (String token : tokens) if(!body.contains(token)) return false;
        return true;
    }
    
    /**
     * Each found token is replaced in tokens by its value, with commas turned into dots: "lat:
     * 55,75 long: 37.5 bat: 80" gives a point of 55750000, 37500000 in micro-degrees and an
     * accuracy of 80.
     */
    public static GeoPointExt getLocation(String body)
    {
    	GeoPointExt point = null;
    	String[] tokens = new String[]{"lat:", "long:", "bat:"};
        for (int i=0; i < tokens.length; ++i) {
        	String token = tokens[i];
	    	// The else binds to the inner if: missing lat or long returns null, missing bat is
	    	// skipped.
	    	if(!body.contains(token)) if (i < 2) return null; else continue;
	        String value = "";
            int index = body.indexOf(token) + token.length();
            value = read(body, index);
            value = value.replace(',', '.');
            tokens[i] = value;
        }
        try { 
        	Double lat = Double.valueOf(tokens[0]);
        	Double lon = Double.valueOf(tokens[1]);
        	// An empty value makes Double.valueOf throw, leaving point null.
        	point = new GeoPointExt((int)(lat * 1E6), (int)(lon * 1E6));
        	// Without bat: tokens[2] still holds the token text, so Float.valueOf throws after
        	// point is built; the point is returned with its accuracy unchanged.
        	point.accuracy = Float.valueOf(tokens[2]);
        } catch(Exception e){}
    	return point;
    }
  
    /**
     * Skips leading spaces, then takes a leading minus sign, digits, '.' and a ',' followed by a
     * digit, so "-27,5, bat" yields "-27,5".
     */
    private static String read(String s, int index ){
        while(index < s.length() && s.charAt(index) == ' ') index++;
        String res = "";
        for (int i = index; i < s.length(); ++i)
        	if (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.' || (s.charAt(i) == '-' && i == index)
        			|| (s.charAt(i) == ',' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))))  res += s.charAt(i); 
        	else break;
        return res;
    }

}
