/*
 * Holds application-wide static state shared by activities: references to open screens and the map
 * view, GPS and navigation objects, SMS results, folder ids and theme settings. Listeners,
 * markers, trackers and folders are created on first request through their getters, and trackers
 * and folders also load their data then. reset drops the loaded trackers and folders so the next
 * getter call reloads them, and also clears map overlays and the database location.
 */
package com.fenrario.formap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.FoldersActivity;
import com.fenrario.formap.activities.GalleryActivity;
import com.fenrario.formap.activities.MapViewActivity;
import com.fenrario.formap.activities.PointsActivity;
import com.fenrario.formap.activities.TrackersActivity;
import com.fenrario.formap.activities.TracksActivity;
import com.fenrario.formap.classes.Folders;
import com.fenrario.formap.classes.Markers;
import com.fenrario.formap.classes.Trackers;
import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.drawing.GeoPointExt;
import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.drawing.ThemeMap;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.position.GpsStatusListener;
import com.fenrario.formap.position.GpsTrack;
import com.fenrario.formap.position.OrientationListener;
import com.fenrario.formap.position.PositionListener;
import com.fenrario.formap.position.Track;
import com.fenrario.formap.ui.PinchEvent;
import com.google.android.maps.MapView;

public class Globals {

	public static final String IMAGE_FOLDER = "/sdcard/Formap/Фото/";

	public static PinchEvent pinchEvent;

	public enum Version { Limited, Full }; 

	public static Version version = Version.Full;
	
	public static boolean lightTheme = true;
	
	public static MapViewActivity mapActivity = null;
	public static GalleryActivity imageActivity = null;
	public static PointsActivity pointsActivity = null;
	public static TrackersActivity trackersActivity = null;
	public static FoldersActivity foldersActivity = null;
	public static TracksActivity tracksActivity = null;

	public static MapView mapView = null;
	
	public static float bearing = 0;
	public static boolean mapHasFocus = false;
	public static boolean dialing = false;
	
	public static ThemeMap themeMap = new ThemeMap();

	public static final String FORMAP_FOLDER = "/sdcard/Formap/";
	
	private static Trackers trackers = null;
	private static Folders folders = null;
	private static Markers markers = null;
	
	public static GpsStatusListener gps = null;
	public static GpsTrack gpsTrack = new GpsTrack();

	private static PositionListener positionListener = null;
	private static OrientationListener orientationListener = null; 
	
	public static GeoPointSingle navPoint = null;
	public static Track navTrack = null;
	
	public static boolean smsReceived = false;
	public static GeoPointExt smsPoint = null;
	public static String smsTrackerName = "";
	
	public static PositionListener getPositionListener(){
  		// Created on the first call and reused afterwards; reset does not clear it.
  		if (positionListener==null) positionListener = new PositionListener();
  		return positionListener;
  	}
  	
  	public static OrientationListener getOrientationListener(){
  		if (orientationListener==null) orientationListener = new OrientationListener();
  		return orientationListener;
  	}
  	
  	public static Markers getMarkers(){
  		if (markers==null) markers = new Markers();
  		return markers;
  	}
  	
  	public static Trackers getTrackers(){
  		if (trackers==null){
  			trackers = new Trackers();
  			// Loaded once at creation; later calls return the cached object until reset sets it to
  			// null.
  			trackers.load();
  	 	}
  		return trackers;
  	}
  	  	
  	public static Folders getFolders(){
  		if (folders==null){
  			folders = new Folders();
  			folders.load();
  			// sort is called once right after loading, so later calls get the already sorted
  			// object without sorting again.
  			folders.sort();
  	 	}
  		return folders;
  	}
  	  	
  	public static Context context = null;
  	
  	public static Point point = new Point();
  	public static Uri imageFile = null;
  	public static int pointsFolderId = -1; 
  	public static int tracksFolderId = -1;
	
	public static void applyTheme(Activity context, boolean hasTitle, boolean withBg){
		// The theme is chosen by lightTheme and by whether a title bar is wanted; Android expects
		// setTheme before the activity's views are created.
		if (hasTitle) context.setTheme(lightTheme ? android.R.style.Theme_Light : android.R.style.Theme_Black);
		else context.setTheme(lightTheme ? android.R.style.Theme_Light_NoTitleBar : android.R.style.Theme_Black_NoTitleBar);
		if (withBg){
			int id = R.layout.background_image;
			View view = context.getWindow().getDecorView().findViewById(android.R.id.content);
			view.setBackgroundResource(id);
		}
	}
	
	/**
	 * Same as the three-argument form with the background image applied.
	 */
	public static void applyTheme(Activity context, boolean hasTitle){
		applyTheme(context, hasTitle, true);
	}
	
  	/**
  	 * Compares Utils.getInt with the int stored as db_val in the SECURE preferences, defaulting to
  	 * 0 when absent; SmsReader.processNew treats false as the demo version and adds no SMS points.
  	 */
  	public static boolean comply(Context context){
  		int flag = Utils.getInt(context);
  		SharedPreferences prefs = context.getSharedPreferences("SECURE", 0);
  		return prefs.getInt("db_val", 0) == flag;
  	}
  	  	
	public static void reset(){

		// Nulling these makes getTrackers and getFolders create and load fresh instances on next
		// use; markers and the listeners are kept.
		trackers = null;
  	    folders = null;
  	    // The GPS track is closed but the gpsTrack object stays, since its field is not nulled.
  	    if (gpsTrack != null) gpsTrack.close();
  	    Overlays.get().clear();
  	    themeMap.shapeMap = null;
  	    DbAdapter.dbPath = "";
  	    DbAdapter.dbName = ""; 
  	    mapActivity = null;
  	}
	
	public static void invalidateMapView(){
		if (mapView != null) mapView.invalidate();
	}
	
	public static void postInvalidateMapView(){
		// Schedules a redraw 500 ms later; unlike invalidate it may be called from a non-UI
		// thread.
		if (mapView != null) mapView.postInvalidateDelayed(500);
	}
	
	public static void clearActivityReferences(){
		// mapActivity is not cleared here; only reset nulls it.
		pointsActivity = null;
		imageActivity = null;
		trackersActivity = null;
		foldersActivity = null;
		tracksActivity = null;
	}
	
	/**
	 * 0 marks the value as not yet read; the first caller's display metrics are cached for all
	 * later calls.
	 */
	private static float scaledDensity = 0;

	public static float getScaledDensity(Activity activity){
		if (scaledDensity == 0){
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			scaledDensity = metrics.scaledDensity;
		}
		return scaledDensity;
	}
	
	/**
	 * True while a map activity reference is set; reset clears it.
	 */
	public static boolean mapExists(){
		return mapActivity != null;
	}
	
}
