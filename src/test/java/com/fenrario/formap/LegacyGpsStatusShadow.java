/*
 * Stands in for the platform's GpsStatus calls on LocationManager, so the app's legacy satellite
 * listener can run in tests. Listeners registered through addGpsStatusListener are kept in one
 * static list shared by every LocationManager, and simulate() stores the satellites and time to
 * first fix before calling each listener. A listener that then calls getGpsStatus reads exactly
 * what simulate() stored. Because the state is static it outlives a test, so reset() must run
 * before each new device.
 */
package com.fenrario.formap;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device of the app (targetSdk 29) still serves the GpsStatus calls that Robolectric refuses above API 30:
 * listeners are kept, and simulate() reports satellites to them as the GPS engine would.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {
	/**
	 * Static, so every LocationManager instance and every test sees the same list until reset()
	 * clears it.
	 */
	private static final List<GpsStatus.Listener> listeners = new ArrayList<>();
	/**
	 * Starts with no satellites, so getGpsStatus before any simulate() reports an empty sky.
	 */
	private static GnssStatus status = new GnssStatus.Builder().build();
	private static int timeToFirstFix;

	/**
	 * Always reports success; a listener added twice is held twice and is called twice per event.
	 */
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		listeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		// Removes one occurrence only, so a listener added twice still gets events after one
		// removal.
		listeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus reuse) {
		// The reuse argument is ignored: each call builds a new GpsStatus from the last simulated
		// satellites and time.
		return GpsStatus.create(status, timeToFirstFix);
	}

	/** A new device: no listeners, no satellites (AppRunner.freshStorage). */
	public static void reset() {
		// Clears everything simulate() and the listeners left, so one test's satellites never
		// reach the next.
		listeners.clear();
		status = new GnssStatus.Builder().build();
		timeToFirstFix = 0;
	}

	/** Reports an event with these satellites and time to first fix (ms) to every listener. */
	public static void simulate(int event, GnssStatus satellites, int ttff) {
		// Stored before the listeners run, so a listener that calls getGpsStatus inside
		// onGpsStatusChanged already sees these satellites.
		status = satellites;
		timeToFirstFix = ttff;
		// Iterates over a copy, so a listener that removes itself during its callback cannot
		// disturb the loop.
		for (GpsStatus.Listener listener : new ArrayList<>(listeners)) {
			listener.onGpsStatusChanged(event);
		}
	}
}
