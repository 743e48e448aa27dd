/*
 * Tracks GPS satellite status and holds the system LocationManager that LocationTracker and
 * TrackRecorder reach through AppConfig.gpsStatusMonitor. On each callback the status listener
 * counts satellites and updates hasFix and hasSatellites. When the fix state flips, it pushes the
 * new state into the LocationTracker, may show a toast, and refreshes the map. The listener acts
 * only after it is added to a LocationManager. The constructor must run before a LocationTracker
 * is built, because that constructor reads locationManager.
 */
package app.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.widget.Toast;

import app.dialogs.ConfirmDialog;
import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.SettingKey;

import java.util.Iterator;

public class GpsStatusMonitor {
  	public GpsStatus gpsStatus = null;
	public LocationManager locationManager;
	
	public boolean hasFix = false;
	public boolean hasSatellites;

   /**
    * Counts every satellite in the status and those used in the fix; a fix means at least one used
    * satellite. hasSatellites is only ever set true here and never reset, while hasFix follows
    * each change.
    */
   public final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int sts) {
        	gpsStatus = locationManager.getGpsStatus(null);
        	if (gpsStatus != null) {
        	    int satellitesCount = 0;
        	    int satellitesUsedInFix = 0;
        	    Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
        	    while (it.hasNext()) {
        	    	GpsSatellite gpsSatellite = it.next();
        	    	satellitesCount++;
        	    	if (gpsSatellite.usedInFix()) satellitesUsedInFix++;
        	    }
        	    if (satellitesCount > 0) hasSatellites = true;
        	    boolean newFixStatus = satellitesUsedInFix > 0;
        	    // The tracker is touched only when the fix state flips, and only if it disagrees
        	    // with the new state; losing the fix puts it back into searching.
        	    if (newFixStatus != hasFix) {
        	    	hasFix = newFixStatus;

        	    	if (AppConfig.mapActivity != null) {
        	    		LocationTracker recorder = AppConfig.getLocationTracker();
        	    		if (recorder.gpsFixed != hasFix) {
	        	    		if (!hasFix) recorder.searching = true;
	        	    		recorder.gpsFixed = hasFix;
	        	    		// The toast appears only when the GpsState setting is on, but the map
	        	    		// is refreshed either way.
	        	    		if (Settings2.isEnabled(SettingKey.GpsState))
                                Toast.makeText(AppConfig.mapActivity, new StringBuilder("GPS: ")
                                        .append(hasFix ? "cигнал восстановлен" : "нет сигнала").toString(), Toast.LENGTH_SHORT).show();
	        	    		recorder.refreshMap();
        	    		}
        	    	}
        	    }
        	}
        }
    };

  	public GpsStatusMonitor(Context context) {
    	locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Asks the user first; confirming opens the system location source settings with request code
	 * 0, and cancelling does nothing.
	 */
	public void requestGpsEnable(final Activity activity, String title, String message) {
	    ConfirmDialog.showConfirm(activity, title, message, new ConfirmDialog.ConfirmCallback() {
			@Override
			public void onNegative() {
			}

			@Override
			public void onPositive() {
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivityForResult(gpsOptionsIntent, 0);
			}
		});
	}

	public boolean isGpsProviderEnabled() {
		// The provider's existence is checked first, so isProviderEnabled runs only on devices
		// that have it.
		return (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkProviderEnabled() {
		return (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
