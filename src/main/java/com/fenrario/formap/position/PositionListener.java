/*
 * Keeps the device's latest location and GPS lock state by handling Android location callbacks,
 * and feeds them to the map screen. The constructor seeds the location from the first provider
 * with a cached fix. After registerListeners, new fixes arrive in onLocationChanged, which stores
 * the fix, may offer to center the map and may start a pending photo. Provider and status
 * callbacks recount the satellites used in the fix to set the locked and pointObsolete flags. Each
 * path ends by refreshing accuracy and the map. Callers read the position through
 * getCurrentLocation, which warns with dialogs, or getCurrentLocationSilent, which does not.
 */
package com.fenrario.formap.position;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrario.formap.drawing.GeoPointExt;
import com.fenrario.formap.ui.MyAlertDialog;
import com.fenrario.formap.ui.YesNoDialog;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;

public class PositionListener implements LocationListener
{
	
	/**
	 * Zero time and zero distance ask for every update the provider produces, with no minimum
	 * interval or movement.
	 */
	private final int LOCATION_UPDATE_RATIO    = 0; // Milliseconds
	private final int LOCATION_UPDATE_DISTANCE = 0; // Meters	
	
	/**
	 * May already be non-null after construction, from a cached fix, before any callback arrives.
	 */
	public Location location = null; // Initial location
	/**
	 * Becomes true only when a fix from the GPS provider arrives; network fixes leave it false,
	 * and nothing in this class resets it.
	 */
	public boolean coordinateFound = false;
	/**
	 * Marks the stored fix as not current; a new fix or a satellite used in the fix clears it, and
	 * GPS being off or no satellite in the fix sets it.
	 */
	public boolean pointObsolete = true;
	/**
	 * Passed back into getGpsStatus so that later calls can fill the same object.
	 */
	private GpsStatus gpsStatus = null;
	private boolean locked = false;

	/**
	 * PositionListener constructor
	 */
	public PositionListener()
	{
		// The first provider with a non-null last known location wins, so a cached GPS fix is
		// preferred over a network one.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
		for (String provider : providers)
		{
			location = Globals.gps.manager.getLastKnownLocation(provider);
			if (location != null)
				break;
		}
	}	
	
	public Location getLocation()
	{
		return location;
	}
	
	/*
	 * A new location has been defined
	 */
	@Override
	public void onLocationChanged(final Location location)
	{
		final String provider = "\nПровайдер: " + (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER) ? "GPS" : "Беспроводные сети");
		// Show a prompt for show the position on screen
		if ((this.location == null) && (Globals.mapView != null))
		{
			// Asked only while no location is held yet, that is, when neither the constructor nor
			// an earlier callback found one, and only if a map is shown.
			YesNoDialog.show(Globals.mapActivity, 
					"Показать местоположение?", 
					"Ваше местоположение определено в текущем сеансе работы." + provider, 
					new YesNoDialog.YesNoDialogListener()
					{
						@Override
						public void onConfirm()
						{
							// The map may be gone by the time the user confirms, so it is checked
							// again.
							if (Globals.mapView != null)
								Globals.mapView.getController().setCenter(new GeoPointExt(location));
						}
						@Override
						public void onCancel() {}
					});
		}

		// Stored after the null check above, so the prompt appears only for the first fix.
		this.location = location;
		pointObsolete = false;
		
		// The photo flag is cleared before capturing, so the next fix does not start a second
		// capture.
		if (Globals.gpsTrack.isPhoto() && !Globals.gpsTrack.isSinglePoint())
		{
			Globals.gpsTrack.setPhoto(false);
			Globals.mapActivity.refresh();
			Globals.mapActivity.capturePhoto();
		}		
			
		if (!coordinateFound)
		{
			if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER))
			{
				coordinateFound = true;
			}
		}		
		// Satellites are recounted here; if none is used in the fix, pointObsolete goes back to
		// true right after being cleared above.
		setGpsStatus(false);
	    updateMap();
	}
	
	private void updateMap()
	{
		if (Globals.mapActivity != null)
		{
			Globals.mapActivity.updateAccuracy();
			// Accuracy is always updated, but the map is redrawn only when the Position setting is
			// on.
			if (AppSettings.get(AppSettings.Enum.Position))
				Globals.invalidateMapView();
	    }
	}

	@Override
	public void onProviderDisabled(final String provider)
	{
		if (LocationManager.GPS_PROVIDER.equals(provider))
			setGpsStatus(false);
	}

	@Override
	public void onProviderEnabled(final String provider)
	{
		if (LocationManager.GPS_PROVIDER.equals(provider))
			setGpsStatus(false);
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras)
	{
		if (LocationManager.GPS_PROVIDER.equals(provider))
			setGpsStatus(true);
	}
	
	
	/**
	 * Sets the flags from the number of satellites used in the current fix: for example, 4 used
	 * gives locked true and a current point, while 0 used or a disabled GPS provider gives locked
	 * false and an obsolete point. Unlike updateLocked, it shows no toast.
	 */
	protected void setGpsStatus(final boolean isUnknown) 
	{
		final LocationManager locationService = Globals.gps.manager;
		if (locationService.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		{
			gpsStatus = locationService.getGpsStatus(gpsStatus);

			int usedInFixCount = 0;
			for (final GpsSatellite inSat : gpsStatus.getSatellites()) 
			{
				if (inSat.usedInFix())
					usedInFixCount++;
			}

			if (usedInFixCount > 0) 
			{
				locked = true;
				pointObsolete = false;
			}
			else
			{
				locked = false;
				pointObsolete = true;
			}
		}
		else
		{
			locked = false;
			pointObsolete = true;
		}
		updateMap();
	}	
	
	/**
	 * Acts only on a change, so repeated calls with the same value show no message; losing the
	 * lock marks the point obsolete, but regaining it does not clear that.
	 */
	public void updateLocked(final boolean locked)
	{
		if (this.locked != locked)
		{
			if (!locked)
				pointObsolete = true;
			this.locked = locked;
			if (AppSettings.get(AppSettings.Enum.GpsState))
			{
				final String message = "GPS: " + (locked ? "c\u0438\u0433\u043d\u0430\u043b \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d" : "нет сигнала");
				Toast.makeText(Globals.mapActivity, message, Toast.LENGTH_SHORT).show();
			}
			updateMap();
		}
	}

	public boolean isLocked()
	{
		return locked;
	}

	/*
	 * Register event listener
	 */
	public void registerListeners()
	{		
		String provider = "";
		// GPS takes precedence over WiFi; with neither setting on, the provider stays empty and no
		// updates are requested.
		if (AppSettings.get(AppSettings.Enum.Gps))
			provider = LocationManager.GPS_PROVIDER;
		else if (AppSettings.get(AppSettings.Enum.WiFi))
			provider = LocationManager.NETWORK_PROVIDER;
		if (provider.trim().length() != 0)
			Globals.gps.manager.requestLocationUpdates(provider, LOCATION_UPDATE_RATIO, LOCATION_UPDATE_DISTANCE, this);
	}
	
	/**
	 * Indicate if GPS is on 
	 */
	public boolean isGpsOn()
	{
		boolean result = true;
		// Both the app setting and the device GPS must be on; otherwise the user gets a dialog and
		// the result is false.
		if (!(AppSettings.get(AppSettings.Enum.Gps) && Globals.gps.gpsEnabled()))
		{
			result = false;
			MyAlertDialog.show(Globals.mapActivity, "Для определения координат необходимо включить GPS в настройках приложения.");
		}
		return result;
	}
	
	/**
	 * Indicate if GPS has defined a location
	 */
	public boolean isLocationFound()
	{
		boolean result = true;
		// A location from the constructor alone does not pass, because coordinateFound needs a GPS
		// fix in this session.
		if ((location == null) || !coordinateFound)
		{
			result = false;
			MyAlertDialog.show(Globals.mapActivity, 
					"GPS не определила местоположение в текущем сеансе. Запись координат невозможна.");
		}
		return result;
	}	
	
	public Location getCurrentLocation()
	{
		// At most one dialog is shown, because the location check is skipped when GPS is off.
		if (isGpsOn())
		{
			if (!isLocationFound())
			{
				return null;
			}
			else
				return location;
		}
		else
			return null;
	}
	
	/**
	 * Indicate if it has a current valid position
	 */
	public Location getCurrentLocationSilent()
	{
		// Makes the same checks as getCurrentLocation plus the pointObsolete check, but returns
		// null instead of showing dialogs.
		if ((location == null) ||
				!coordinateFound ||
				!AppSettings.get(AppSettings.Enum.Gps) ||
				!Globals.gps.gpsEnabled() ||
				pointObsolete)
		{
			return null;
		}
		else
			return location;
	}	
	
}
