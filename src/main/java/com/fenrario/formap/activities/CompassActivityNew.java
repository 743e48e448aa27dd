/*
 * Feeds orientation-sensor readings to a compass view. onCreate inflates the layout, labels the
 * angle text, finds the compass view and looks up the orientation sensor. The listener is
 * registered in onCreate and onResume and removed in onPause, so readings arrive only while the
 * activity is in front. Each event passes the rounded heading to the view.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrario.formap.R;
import com.fenrario.formap.ui.CompassViewNew;

public class CompassActivityNew extends Activity implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    public TextView angleView;
    public CompassViewNew compassView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_new);
        angleView = (TextView) findViewById(R.id.angle);
        angleView.setText("Компас");
        compassView = (CompassViewNew) findViewById(R.id.compassView);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registration is skipped when the device has no orientation sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For this sensor type values[0] is the azimuth in degrees; Math.round gives the nearest
        // whole degree, so 123.6 becomes 124.0.
        float degree = Math.round(event.values[0]);
        compassView.setAngle(degree);
    }

}
