/*
 * Holds app-wide static state: storage paths, references to open screens and the map view, stores
 * and sensors loaded on demand, and a few helpers. The folder, tracker, point icon and location
 * tracker stores are created on the first request and then reused, so every caller shares one
 * instance until the field is set back to null. Other classes read and assign these fields
 * directly, and refreshMap redraws whichever map view is stored. The remaining helpers pick a
 * theme, fetch a cached alert sound, check network state and report version data.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import app.gps.GpsStatusMonitor;
import app.gps.LocationTracker;
import app.gps.OrientationListener;
import app.gps.Track;
import app.gps.TrackRecorder;
import app.map.style.ThemeStore;
import app.map.style.TrackPoint;
import app.map.style.Waypoint;
import app.mapdata.MapDatabase;
import app.model.Folder;
import app.model.FolderList;
import app.model.PointIconList;
import app.model.Tracker;
import app.model.TrackerList;
import app.support.FormapUtils;
import app.tree.cache.TreeRecorder;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.FoldersActivity;
import com.fenrario.formap.activities.GalleryActivity;
import com.fenrario.formap.activities.MapViewActivity;
import com.fenrario.formap.activities.PointsActivity;
import com.fenrario.formap.activities.TrackersActivity;
import com.fenrario.formap.activities.TracksActivity;

import org.osmdroid.views.MapView;

public class AppConfig {
	/**
	 * Every directory constant below is built from this path, so all app data sits under the
	 * external storage root that is read once, when the class is first loaded.
	 */
	public static final String storageRoot = Environment.getExternalStorageDirectory().getPath();		
	public static final String formapDir = storageRoot + "/Formap/";
	private static final String pointsDir = storageRoot + "/Formap/Точки/";
	public static final String reportsDir = storageRoot + "/Formap/Отчёты/";
	public static final String photosDir = storageRoot + "/Formap/Фото/";
	public static final String servicesDir = storageRoot + "/Formap/Мозаика/Сервисы/";
	public static final String snapshotsDir = storageRoot + "/Formap/Мозаика/Снимки/";
	

	/**
	 * Screen references read by helpers such as PointDeleter and MapRedrawListener, which test
	 * each one for null before calling it; null means no such screen is registered.
	 */
	public static MapViewActivity mapActivity = null;
	public static GalleryActivity galleryActivity = null;
	public static PointsActivity pointsActivity = null;	
	public static TrackersActivity trackersActivity = null;
	public static FoldersActivity foldersActivity = null;
	public static TracksActivity tracksActivity = null;

	/** Текущий MapViewActivity. */
	public static MapViewActivity currentMapActivity = null;
	
	/** Текущий MapView. */
	public static MapView mapView = null;	

	
	public static float azimuth = 0.0f;
	public static boolean mapReady = false;
	public static boolean syncing = false;
	

	public static TreeRecorder treeRecorder;
	
	public static ThemeStore theme = new ThemeStore();
	
	public static TrackerList trackerStore = null;
	public static FolderList folderStore = null;
	public static PointIconList pointIcons = null;
	public static GpsStatusMonitor gpsStatusMonitor = null;
	public static TrackRecorder trackRecorder = new TrackRecorder();

	public static LocationTracker locationTracker = null;
	public static OrientationListener orientationListener = null;

	public static Waypoint targetWaypoint = null;
	public static Track targetTrack = null;
	public static boolean loggedIn = false;

	public static TrackPoint currentPoint = null;
	public static String lastMessage = "";

	public static Context appContext = null;
	public static boolean useLightTheme = true;
	public static Ringtone defaultRingtone = null;
	public static Point screenSize = new Point();
	
	public static Uri pendingUri = null;

	public enum AccessLevel
    {
        Limited,
        Full
    }
	/**
	 * Access starts at Limited and stays there until some other code assigns Full.
	 */
	public static AccessLevel accessLevel = AccessLevel.Limited;

	/**
	 * The folders open in the points and tracks lists; both start at -1, the root.
	 */
	public static int pointsFolderId = -1;
	public static int tracksFolderId = -1;

	public static float scaledDensity = 0.0f;
	
	/**
	 * A no-op while no map view is stored, so callers need not check for null themselves.
	 */
	public static void refreshMap() {
		if (mapView != null) {
			mapView.invalidate();
		}
	}
	
    /**
     * Загрузить список папок.
     * Загруженный список сохраняется в переменнной. При повторных вызавах
     * используется сохранённое значение.
     */
    public static FolderList loadFolders() {
        // Если список папок ещё не загружен, выполнить его загрузку.
        if (folderStore == null) {
            // A list is built only while folderStore is null; setting that field back to null
            // forces a fresh read from the database on the next call.
            folderStore = new FolderList();
            Folder folder;
            folderStore.clear();
            // Получить БД для работы с папками.
            SQLiteDatabase db = MapDatabase.openDatabase();
            // Without a database the empty list is still cached and returned, so later calls do
            // not try the database again.
            if (db != null) {
                // Columns are read by position: 0 is the id, 1 the name, 2 an integer for the
                // Folder constructor, 3 the creation time as a long, and 4 a flag where any
                // nonzero value means visible.
                Cursor cursor = db.query("Folders", null, null, null, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    try {
                        do {
                            int id = cursor.getInt(0);
                            folder = new Folder(
                                    id,
                                    cursor.getString(1),
                                    cursor.getInt(2)
                            );
                            folder.creationDate = cursor.getLong(3);
                            folder.visible = cursor.getInt(4) != 0;
                            folderStore.add(folder);
                            // Each folder is also indexed by id in byId, so lookups by id find the
                            // same objects that the list holds.
                            folderStore.byId.put(id, folder);
                        } while (cursor.moveToNext());
                    } finally {
                        cursor.close();
                    }
                }
            }
            // reload runs even when the database was missing or had no rows.
            folderStore.reload();
        }
        return folderStore;
    }

    /**
     * Same lazy pattern as loadFolders, read from the Trackers table, but with no byId index and
     * no reload step.
     */
    public static TrackerList loadTrackers() {
        if (trackerStore == null) {
            trackerStore = new TrackerList();
            Tracker tracker;
            trackerStore.clear();
            SQLiteDatabase db = MapDatabase.openDatabase();
            if (db != null) {
				Cursor cursor = db.query("Trackers", null, null, null, null, null, null);
			    if (cursor.moveToFirst()) {
			    	try {
				    	do {
		                    int id = cursor.getInt(0);
		                    String phone = cursor.getString(2);
                            // Stored phones are made to start with '+', e.g. "12345" becomes
                            // "+12345" while "+12345" is kept as it is.
                            phone = (phone.charAt(0) == '+')? phone: ("+" + phone);
		                    tracker = new Tracker(
		                            id,
		                            cursor.getString(1),
		                            phone);
		                    trackerStore.add(tracker);
				    	} while (cursor.moveToNext());
			    	} finally {
		    			cursor.close();
			    	}
			    }
            }
        }
        return trackerStore;
    }
	    
	
	/**
	 * Creates the PointIconList on the first call and returns the same instance afterwards.
	 */
	public static PointIconList getPointIcons() {
		if (pointIcons == null) {
			pointIcons = new PointIconList();
		}
		return pointIcons;
	}	

	/**
	 * Lazily creates one LocationTracker that all callers share, in the same way as getPointIcons.
	 */
	public static LocationTracker getLocationTracker() {
		if (locationTracker == null) {
			locationTracker = new LocationTracker();
		}
		return locationTracker;
	}	
	
	
	/**
	 * isFullScreen true selects Theme_Light or Theme_Black, false selects their NoTitleBar forms,
	 * and useLightTheme chooses light over black; with useImage the content view also gets a
	 * background resource.
	 */
	public static void applyTheme(Activity activity, boolean isFullScreen, boolean useImage) {
		activity.setTheme(isFullScreen ? 
				(useLightTheme? android.R.style.Theme_Light: android.R.style.Theme_Black)
				: (useLightTheme? android.R.style.Theme_Light_NoTitleBar: android.R.style.Theme_Black_NoTitleBar));
		if (useImage)
			activity.getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundResource(R.layout.background_image);
	}
	
	
	/**
	 * Prefers the default alarm sound and falls back to the default ringtone when there is no
	 * alarm URI; the result is cached, so appContext must be set before the first call.
	 */
	public static Ringtone getDefaultRingtone() {		
		if (defaultRingtone == null) {
			Uri ringtoneUri = RingtoneManager.getDefaultUri (RingtoneManager.TYPE_ALARM);
			if (ringtoneUri == null) {
				ringtoneUri = RingtoneManager.getDefaultUri (RingtoneManager.TYPE_RINGTONE);
			}
			defaultRingtone = RingtoneManager.getRingtone(appContext, ringtoneUri);
		}
		return defaultRingtone;
	}

	/**
	 * Reads the string stored under "db_val_h" in the private "SECURE" preferences and returns
	 * whatever FormapUtils.verifySerialNumber decides for it.
	 */
	public static boolean hasSecureDbKey(Context context) {
		return FormapUtils.verifySerialNumber(context, context.getSharedPreferences("SECURE", Context.MODE_PRIVATE).getString("db_val_h", ""));
	}
	
	/**
	 * Returns true at once when the mobile network is connected or connecting; only otherwise, and
	 * only when useWifi is true, does the result fall back to whether the Wi-Fi radio is enabled.
	 */
	public static boolean isNetworkAvailable(Context context, boolean useWifi) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean mobileActive = false;
		if (connectivityManager != null) {
			NetworkInfo infoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (infoMobile != null) {
				NetworkInfo.DetailedState mobileState = infoMobile.getDetailedState();
				mobileActive = (mobileState == NetworkInfo.DetailedState.CONNECTED || mobileState == NetworkInfo.DetailedState.CONNECTING);
			}
		}
		if (mobileActive) return true;
		if (useWifi) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifiManager.isWifiEnabled();
		}
		return false;
	}
	
	/**
	 * Reads versionName from the package manager; if the package cannot be found, the stack trace
	 * is printed and the fixed fallback string below is returned.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "2.2";
	}
	
	/**
	 * Returns a fixed constant instead of querying the package manager.
	 */
	public static int getVersionCode() {
		return 11;
	}
}
