/*
 * Records a GPS track. start and writeSinglePoint set the mode flags and register a fresh
 * GpsListener for GPS fixes at the configured rate and distance. onLocationChanged appends a fix
 * only while automatic, unpaused, multi-point writing is on, and it saves the track before adding
 * the first point. stop unregisters the listener, adds a non-empty multi-point track to the track
 * overlay list and replaces Globals.gpsTrack with a new instance. Starting during a multi-point
 * recording instead asks the user to stop it first.
 */
package com.fenrario.formap.position;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenrario.formap.drawing.Extents;
import com.fenrario.formap.drawing.GeoPointExt;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.ui.MyAlertDialog;
import com.fenrario.formap.ui.YesNoDialog;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;
import com.fenrario.formap.utils.StringFormatter;

public class GpsTrack extends Track {

	/**
	 * The last accepted fix, used to throttle later fixes by time.
	 */
	private Location lastLocation;

	private boolean manual = false;

	public boolean isPaused = false;

	private boolean photo = false;

	public Location getLocation() {
		return lastLocation;
	}

	public void setPhoto(boolean value) {
		photo = value;
	}

	public boolean isPhoto() {
		return photo;
	}

	private boolean writing = false;
	private boolean singlePoint = false;
	/**
	 * Replaced on every refreshListener call; close and stop unregister whichever instance is
	 * current.
	 */
	public GpsListener gpsListener = new GpsListener(this);

	public boolean isSinglePoint() {
		return singlePoint;
	}

	public boolean isWriting() {
		return writing;
	}

	public boolean isManual() {
		return manual;
	}

	public void close() {
		Globals.gps.manager.removeUpdates(gpsListener);
	}

	@Override
	public Extents getExtents() {
		// Clears the cached extents before delegating, but only for the track being recorded now;
		// other tracks keep their cached value.
		if (this == Globals.gpsTrack)
			extents = null;

		return super.getExtents();
	}

	/**
	 * Sets both singlePoint and manual, so the listener's condition rejects every fix while in
	 * this mode.
	 */
	public void writeSinglePoint(boolean photo) {
		if (isWriting() && !isSinglePoint()) {
			// Сначала предложить остановить запись
			stopWritingWithPrompt(Globals.mapActivity);
		} else {
			this.photo = photo;
			singlePoint = true;
			manual = true;
			refreshListener();

			writing = true;
			Globals.mapActivity.refresh();
		}
	}

	/**
	 * A single-point session does not block this call, because only multi-point writing triggers
	 * the stop prompt.
	 */
	public void start(String name, boolean manual) {
		if (isWriting() && !isSinglePoint()) {
			// Сначала предложить остановить запись
			stopWritingWithPrompt(Globals.mapActivity);
		} else {
			singlePoint = false;
			this.manual = manual;
			refreshListener();

			writing = true;
			this.name = name;
			time = System.currentTimeMillis();
			Overlays.track.visible = true;
			Globals.mapActivity.refresh();
		}
	}

	/**
	 * The setting is in seconds, with 0 treated as 15; the result is in milliseconds, so for
	 * example 10 becomes 10000.
	 */
	private int getUpdateRate() {
		int rate = AppSettings.getInt(AppSettings.Enum.GpsUpdateRate);
		if (rate == 0)
			rate = 15;
		return (int) (rate * 1000.0);
	}

	private int getUpdateDist() {
		return AppSettings.getInt(AppSettings.Enum.GpsDistance);
	}

	/**
	 * Removing the old listener before creating a new one keeps earlier instances from staying
	 * registered. rate is the minimum time between fixes in milliseconds and dist the minimum
	 * distance in metres.
	 */
	public void refreshListener() {
		// Сбросить листенер (тот, который сохраняет точки):
		Globals.gps.manager.removeUpdates(gpsListener);
		gpsListener = new GpsListener(GpsTrack.this);

		int rate = getUpdateRate();
		int dist = getUpdateDist();

		Globals.gps.manager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, rate, dist, gpsListener);
	}

	/** При остановке записи трека - останавливается и GPS */
	public void stop(Context context) {
		// Single-point sessions skip the dialogs and are never added to the overlay list. Once
		// Globals.gpsTrack is replaced, this object is no longer the active track.
		writing = false;
		isPaused = false;

		Globals.gps.manager.removeUpdates(gpsListener);

		if (!singlePoint) {
			if (this.size() == 0)
				MyAlertDialog
						.show(context,
								"Отсутствуют точки в треке. Трек не был сохранен.");
			else {
				Overlays.track.list.add(this);

				MyAlertDialog.show(context, "Трек сохранен: " + name
						+ "\nКоличество точек: " + this.size());
			}
		}

		Globals.gpsTrack = new GpsTrack();

		Globals.mapActivity.updateAccuracy();
	}

	/**
	 * Acts on whatever Globals.gpsTrack is when the user confirms, not on a captured track.
	 */
	public static class TrackStopHandler implements YesNoDialog.YesNoDialogListener {
		@Override
		public void onConfirm() {
			if (Globals.gpsTrack.isWriting()) {
				Globals.gpsTrack.stop(Globals.mapActivity);;
			}
			Globals.mapActivity.refresh();
			Globals.invalidateMapView();

		}

		@Override
		public void onCancel() {
		}
	}

	public void stopWritingWithPrompt(Context context) {
		YesNoDialog.show(
				context,
				"Закончить запись?",
				(singlePoint ? "Режим записи точки будет закрыт."
						: "После утвердительного ответа запись трека будет закончена."),
				new TrackStopHandler());
	}

	public class GpsListener implements LocationListener, GpsStatus.Listener {
		GpsTrack track;

		public GpsListener(GpsTrack track) {
			this.track = track;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onGpsStatusChanged(int event) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// The first fix always passes. A non-zero distance setting lets every fix through,
			// because the system already filters by distance. Otherwise a fix passes only if the
			// update interval has elapsed since the last accepted one; with a 15 s rate, fixes at
			// 0, 10 and 16 s keep the first and third.
			if (track.writing
					&& !track.isPaused
					&& !track.isManual()
					&& !track.isSinglePoint()
					&& (lastLocation == null
							|| AppSettings
									.getInt(AppSettings.Enum.GpsDistance) != 0 || location
							.getTime() - lastLocation.getTime() >= getUpdateRate())) {
				try {
					// The first accepted point names the track after the current time and saves it
					// before the point is added.
					if (track.size() == 0) {
						track.name = "Трек "
								+ StringFormatter
										.formatDateTime(System.currentTimeMillis());
						track.visible = true;
						track.save();
					}

					track.addPoint(new GeoPointExt(location));
					// Set only after the point is added, so a fix whose add fails is not the last
					// accepted one and the next fix is taken.
					lastLocation = location;

					// Перерисовка после записи точки в трек
					Globals.invalidateMapView();
				} catch (Exception e) {
				}
			}
		}
	}
}
