/*
 * Feeds the azimuth from the device orientation sensor into Globals.bearing. registerListeners
 * unregisters first, so repeated calls do not stack registrations, and then listens at normal
 * delay. Orientation events reach the synchronized handler, which passes values[0] to
 * updateBearing. The map view is redrawn only when the compass or position display setting is on.
 */
package com.fenrario.formap.position;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.Globals;

import java.util.ArrayList;

public class OrientationListener implements SensorEventListener {
	private ArrayList<Measure> queue = new ArrayList<Measure>();

	/**
	 * Initialised at construction from Globals.mapActivity, so that activity must already be set
	 * before this listener is created.
	 */
	public SensorManager sensorManager = (SensorManager) Globals.mapActivity.getSystemService(Context.SENSOR_SERVICE);

	public void registerListeners() {
		unregisterListeners();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unregisterListeners() {
		sensorManager.unregisterListener(this);
	}

	private void updateBearing(float direction) {
		Globals.bearing = direction;		

		// The bearing is always stored; only the redraw depends on the settings.
		if (AppSettings.get(AppSettings.Enum.Compass) || AppSettings.get(AppSettings.Enum.Position))
			Globals.invalidateMapView();
	}

	@Override
	public void onAccuracyChanged(Sensor s, int acc) {
	}

	@Override
	public void onSensorChanged(SensorEvent e) {
		// Only orientation events are forwarded, with 0 as the sensor argument and the event
		// timestamp passed along.
		switch (e.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			onSensorChanged(0, e.values, e.timestamp);
			break;
		}
	}

	private class Measure {
		public long timeStamp;
		public float value;

		public Measure(float value, long timeStamp) {
			this.value = value;
			this.timeStamp = timeStamp;
		}
	}

	public void onSensorChanged(int sensor, float[] values, long timeStamp) {
		// Holding the lock on this serialises updates to the queue and to Globals.bearing from
		// concurrent callers.
		synchronized (this) {
			// Усреднение показаний по времени (выключено)
			boolean hasBoth = false;

			if (hasBoth) {
				queue.add(new Measure(values[0], timeStamp));

				// Избавиться от старых значений:
				while (queue.size() > 0 && !(timeStamp - queue.get(0).timeStamp < 1.5e9))
					queue.remove(0);

				// Никогда не усреднять точки, которые переходят границу
				// between 270 degrees and 90 degrees

				boolean lower = false, higher = false;
				float sum = 0;
				int num = 0;
				for (int ii = queue.size() - 1; ii >= 0; ii--) {
					if (queue.get(ii).value < 90)
						lower = true;
					if (queue.get(ii).value > 270)
						higher = true;

					if (lower && higher)
						break;

					sum += queue.get(ii).value;
					num++;
				}

				sum /= num;

				if (Math.abs(Globals.bearing - sum) > 2)
					updateBearing(sum);
			} else {
				updateBearing(values[0]);
			}
		}
	}
}
