/*
 * Holds the device's current position and GPS state for the map, receiving fixes as the
 * LocationListener that requestUpdates registers. Each new location updates lastLocation and the
 * searching and fix flags, recomputes the satellite status and refreshes the map. At most every
 * five seconds it also checks the DailyCache points against dangerDistance to start or stop the
 * default ringtone. GpsStatusMonitor writes gpsFixed and searching as well, and getFixedLocation
 * reads these flags together with the settings. The constructor needs AppConfig.gpsStatusMonitor
 * and AppConfig.appContext already set.
 */
package app.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.fenrario.formap.activities.MapViewActivity;

import app.dialogs.ConfirmDialog;
import app.dialogs.DialogUtils;
import app.map.style.Extents;
import app.map.style.TrackPoint;
import app.tree.cache.DailyCache;
import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.SettingKey;

import java.util.Iterator;

import org.osmdroid.views.MapView;

public class LocationTracker implements LocationListener {
	public Location lastLocation = null; // last reported location
	public boolean hasGpsFix = false;    // whether GPS signal is being received at all
	/**
	 * True while no usable position is known; a new location clears it, and so do satellites used
	 * in the fix.
	 */
	public boolean searching = true;
	/**
	 * Reused across getGpsStatus calls so the system can fill the same object.
	 */
	public GpsStatus gpsStatus = null;
	/**
	 * Holds the earliest time the next proximity check may run, not the time of the last one.
	 */
	public long lastCheckTime = 0;
	public boolean gpsFixed = false; // whether any satellite is used in fix
    /**
     * Alarm radius in meters, compared against Location.distanceTo.
     */
    public int dangerDistance;
	
    /**
     * Seeds lastLocation from the first provider, in GPS, network, passive order, that has a last
     * known location, so a position exists before any update arrives.
     */
    public LocationTracker() {
        String providers[] = new String[] {
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER
            };
        for (String provider : providers) {
            lastLocation = AppConfig.gpsStatusMonitor.locationManager.getLastKnownLocation(provider);
            if (lastLocation != null)
                break;
        }

        SharedPreferences sp = AppConfig.appContext.getSharedPreferences("SECURE", Context.MODE_PRIVATE);
        dangerDistance = sp.getInt("danger_distance", 100);

    }

    /**
     * Returns a position only when all of these hold: a location exists, a GPS fix has been seen,
     * the Gps setting is on, the provider is enabled and no search is under way; otherwise it
     * returns null.
     */
    public Location getFixedLocation() {
        return (lastLocation != null && hasGpsFix && Settings2.isEnabled(SettingKey.Gps)
                && AppConfig.gpsStatusMonitor.isGpsProviderEnabled()
                && !searching) ?
                lastLocation : null;
    }
    
	/**
	 * Shows a message and returns false when either the app setting or the system GPS provider is
	 * off.
	 */
	public boolean checkGpsEnabled() {
        if (!Settings2.isEnabled(SettingKey.Gps) || !AppConfig.gpsStatusMonitor.isGpsProviderEnabled()) {
	      DialogUtils.showMessage(AppConfig.mapActivity, "Для определения координат необходимо включить GPS в настройках приложения.");
	      return false;
	    }
		return true;
	}
    
	/**
	 * Picks GPS when its setting is on, otherwise network when WiFi is on; with neither, no
	 * updates are requested. Time and distance limits of 0 ask for every update.
	 */
	public void requestUpdates() {
        String locationProvider;
        if (Settings2.isEnabled(SettingKey.Gps))
            locationProvider = LocationManager.GPS_PROVIDER;
        else if (Settings2.isEnabled(SettingKey.WiFi))
			locationProvider = LocationManager.NETWORK_PROVIDER;
        else
        	locationProvider = "";

        if (locationProvider.trim().length() != 0)
			AppConfig.gpsStatusMonitor.locationManager.requestLocationUpdates(
	                locationProvider,
	                0,
	                0, // minDistance
	                this);
    }
   
	/**
	 * After this runs, searching is always the inverse of gpsFixed. Both depend only on whether
	 * any satellite is used in the fix, and a disabled provider counts as no fix.
	 */
	public void updateGpsStatus() {
    	LocationManager locationManager = AppConfig.gpsStatusMonitor.locationManager;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		    gpsStatus = locationManager.getGpsStatus(gpsStatus);
		    
			int satellitesUsedInFix = 0;
			Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
			while (it.hasNext()) {
				GpsSatellite gpsSatellite = it.next();
				if (gpsSatellite.usedInFix())
					satellitesUsedInFix++;
			}

			if (satellitesUsedInFix > 0) {
				gpsFixed = true;
				searching = false;
			} else {
				gpsFixed = false;
				searching = true;
			}
        } else {
        	gpsFixed = false;
        	searching = true;
        }
		
		refreshMap();
	}
    
    public void onLocationChanged(Location location) {
      String providerInfo = new StringBuilder("\nПровайдер: ")
    		  .append(location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER) ? "GPS" : "Беспроводные сети")
    		  .toString();

      // Only the first location, and only when the constructor found no last known one, offers to
      // center the map on it.
      if (lastLocation == null && AppConfig.mapView != null) {
          ConfirmDialog.showConfirm(AppConfig.mapActivity, "Показать местоположение?",
        		  "Ваше местоположение определено в текущем сеансе работы." + providerInfo, new ConfirmDialog.ConfirmCallback() {
					@Override
					public void onPositive() {
                        MapView map = AppConfig.mapView;
                        if (map != null) {
                            org.osmdroid.api.IMapController controller = map.getController();
                            TrackPoint center = new TrackPoint(location);
                            controller.setCenter(center);
                        }
					}
					@Override
					public void onNegative() {
					}
        
          });
      }
      
      lastLocation = location;
      searching = false;
      // The first location that arrives outside manual mode consumes a pending restart, which
      // refreshes the controls and starts a photo capture.
      if (AppConfig.trackRecorder.pendingRestart && !AppConfig.trackRecorder.manualMode) {
    	  AppConfig.trackRecorder.pendingRestart = false;
    	  AppConfig.mapActivity.refreshControls();
    	  AppConfig.mapActivity.capturePhoto();
      }

      // hasGpsFix is set on the first GPS fix (here or by the GPS status screen) and never cleared.
      if (!hasGpsFix && location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
    	hasGpsFix = true;    	
      }
      
      updateGpsStatus();
      refreshMap();

      // Any exception ends this check silently; lastCheckTime has already been advanced, so the
      // next try waits the full interval.
      try {
          // A check at 10000 ms runs and sets the mark to 15000. A location at 12000 gives -3000
          // and is skipped; one at 15000 runs the check again.
          if (System.currentTimeMillis() - lastCheckTime >= 0) {
            lastCheckTime = System.currentTimeMillis() + 5000;

            DailyCache dc = DailyCache.getInstance(AppConfig.appContext);
            boolean found = false;
            if (dc != null) {
                for (String key : dc.entries.keySet()) {
                    // Each cache value holds latitude then longitude separated by a semicolon,
                    // with decimal commas turned into points, so "55,7;37,6" parses as 55.7 and
                    // 37.6.
                    String[] coordinate = dc.entries.get(key).value.replace(",", ".").split(";");
                    Location objLocation = new Location("");
                    objLocation.setLatitude(Double.parseDouble(coordinate[0]));
                    objLocation.setLongitude(Double.parseDouble(coordinate[1]));

                    // The first point closer than dangerDistance ends the search. The ringtone
                    // then plays if it is not already playing; with no close point, it is stopped.
                    if (lastLocation.distanceTo(objLocation) < dangerDistance) {
                        found = true;
                        break;
                    }
                }
            }

            if (found) {
                if (!AppConfig.getDefaultRingtone().isPlaying()) {
                    AppConfig.getDefaultRingtone().play();
                }
            } else {
                if (AppConfig.getDefaultRingtone().isPlaying()) {
                    AppConfig.getDefaultRingtone().stop();
                }
            }
          }
      }
      catch(Exception ex) {}
    }
    
    /**
     * Only GPS provider changes recompute the fix state.
     */
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider))
        	updateGpsStatus();
	}

	public void onProviderEnabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider))
        	updateGpsStatus();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
        if (LocationManager.GPS_PROVIDER.equals(provider))
        	updateGpsStatus();
	}

    /**
     * Always updates the accuracy display, but redraws the map only when the position layer is on
     * and the last location lies inside the visible bounds.
     */
    public final void refreshMap() {
        MapViewActivity mapActivity = AppConfig.mapActivity;
        if (mapActivity != null) {
            mapActivity.updateAccuracy();
            if (Settings2.isEnabled(SettingKey.Position) && lastLocation != null) {
                Extents visRect = MapHelper.getVisibleBounds();
				if (visRect.contains(new org.osmdroid.util.GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude()))) {
				    AppConfig.mapView.postInvalidate();
                    Log.i("my", "Invalidating mapview PosListener");

                }
          }
        }
    }
}
