/*
 * Wraps the system LocationManager for provider checks and GPS satellite status. After startStatus
 * registers the inner listener, each status event counts the satellites seen and those used in a
 * fix. Seeing any satellite sets gpsExists, and a change in the locked state is reported to the
 * position listener when the map exists. stopStatus unregisters the same listener instance.
 */
package com.fenrario.formap.position;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.fenrario.formap.ui.YesNoDialog;
import com.fenrario.formap.utils.Globals;

public class GpsStatusListener {

	public LocationManager manager;
	public GpsStatus status = null;
	/**
	 * Set only to true here, once any satellite has been reported.
	 */
	boolean gpsExists = false;
	boolean locked = false;

	private final GpsStatus.Listener listener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {

			status = manager.getGpsStatus(null);
			if (status != null) {
				int seen = 0, usedInFix = 0;
				for (GpsSatellite sat : status.getSatellites()) {
					seen++;
					if (sat.usedInFix())
						usedInFix++;
				}

				if (seen > 0)
					gpsExists = true;

				// Locked means at least one satellite is used in the fix; the position listener is
				// called only when this value flips.
				boolean newLocked = usedInFix > 0;
				if (newLocked != locked) {
					locked = newLocked;
					if (Globals.mapExists())
                        Globals.getPositionListener().updateLocked(locked);
				}
			}
		}
	};

	public GpsStatusListener(Context context) {
		manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startStatus() {
		manager.addGpsStatusListener(listener);
	}

	public void stopStatus() {
		manager.removeGpsStatusListener(listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}

	public boolean networkEnabled() {
		// The getProvider check comes first, so that isProviderEnabled is only asked about a
		// provider that exists.
		return manager.getProvider(LocationManager.NETWORK_PROVIDER) != null
				&& manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean gpsEnabled() {
		return manager.getProvider(LocationManager.GPS_PROVIDER) != null
				&& manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Confirming opens the system location-source settings with request code 0; cancelling does
	 * nothing.
	 */
	public void showGpsSettings(final Activity context, String title,
			String msg) {
		YesNoDialog.show(context, title, msg,
				new YesNoDialog.YesNoDialogListener() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivityForResult(intent, 0);
					}

					@Override
					public void onCancel() {
					}
				});
	}
}
