package app.gps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;

import app.map.style.Extents;
import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.SettingKey;

import java.util.ArrayList;

public class OrientationListener implements SensorEventListener {
    public SensorManager sensorManager;
    public ArrayList<Object> listeners = new ArrayList<Object>();

    public OrientationListener() {
		sensorManager = (SensorManager)AppConfig.mapActivity.getSystemService(Context.SENSOR_SERVICE);
    }

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
        // Only orientation events are handled; all other sensor types are ignored.
        case Sensor.TYPE_ORIENTATION:
//          event.values[0]: Azimuth, rotation around the Z axis (0<=azimuth<360).
//             0 = North, 90 = East, 180 = South, 270 = West
//          event.values[1]: Pitch, rotation around X axis (-180<=pitch<=180), 
//             with positive values when the z-axis moves toward the y-axis.
//          event.values[2]: Roll, rotation around Y axis (-90<=roll<=90), 
//             with positive values when the z-axis moves toward the x-axis.
          handleSensorValues(event.values, event.timestamp);
          break;
		}
	}

    public final void handleAzimuth(float azimuth) {
        // The azimuth is stored in AppConfig.azimuth as it arrives.
        AppConfig.azimuth = azimuth;
        try {
            LocationTracker recorder = AppConfig.getLocationTracker();
            Location l = recorder.lastLocation;

            if (Settings2.isEnabled(SettingKey.Position) && l != null) {
                // The map is redrawn only when the position marker is on and the last fix lies
                // inside the visible area. The redraw is delayed by 1500 ms.
                Extents visRect = MapHelper.getVisibleBounds();
                if (visRect.contains(new org.osmdroid.util.GeoPoint(l.getLatitude(), l.getLongitude()))) {
                    AppConfig.mapView.postInvalidateDelayed(1500);
                    Log.i("my", "Invalidating mapview OriListener");
                }
            }

            if (Settings2.isEnabled(SettingKey.Compass) && AppConfig.mapActivity != null) {
                AppConfig.mapActivity.invalidateCompass();
            }
        }
        catch (Exception e)
        {
            // Errors while redrawing are logged and the sensor stream continues.
            Log.i("my", String.valueOf(e.getMessage()));
        }
    }
	
	public void handleSensorValues(float[] values, long timeStamp) {
		// Holding the lock makes sure readings are handled one at a time. The timestamp is not
		// used.
		synchronized(this) {
            handleAzimuth(values[0]);
		}
	}
}
