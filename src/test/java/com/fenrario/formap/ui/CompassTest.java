/*
 * Checks the compass drawn on the map and on two full-screen compass screens. The device is turned
 * by sending orientation events from a sensor that the shadow SensorManager holds. In each test
 * the sensor is added before the app starts. turn() idles after each event so the views redraw
 * before pixel() draws and samples them in native graphics mode.
 */
package com.fenrario.formap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import app.util.Settings2;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;
import com.fenrario.formap.activities.CompassActivity;
import com.fenrario.formap.activities.CompassActivityNew;
import com.fenrario.formap.activities.MapViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassTest {

	private static final int NORTH = 0xff0000ff;

	private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

	@Test
	public void compass() throws Exception {
		shadowOf(sensors).addSensor(orientation);
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		CompassView compass = map.findViewById(R.id.cmpss);

		// the blue north half of the needle points up, then to the left when the device faces east
		turn(0);
		assertEquals(NORTH, pixel(compass, 60, 30));
		turn(90);
		assertEquals(NORTH, pixel(compass, 30, 60));
		// The top point is now fully transparent: at 90° the needle has no pixel there.
		assertEquals(0, pixel(compass, 60, 30));

		compass.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		CompassActivityNew full = AppRunner.next(map, CompassActivityNew.class);
		turn(123.6f);
		// A turn of 123.6° is kept as the whole 124°.
		assertEquals(124f, full.compassView.angle, 0f);
		// a redraw at the same angle shows the same dial
		assertTrue(AppRunner.draw(full.compassView).sameAs(AppRunner.draw(full.compassView)));

		compass.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertFalse(Settings2.isEnabled(Settings2.SettingKey.Compass));
		// With the Compass setting off, the map no longer draws the needle, so the point that was
		// north at 90° is transparent.
		assertEquals(0, pixel(compass, 30, 60));
	}

	@Test
	public void fullScreenCompass() throws Exception {
		shadowOf(sensors).addSensor(orientation);
		AppRunner.start();
		CompassActivity.CompassView view = Robolectric.buildActivity(CompassActivity.class).setup().visible().get().compassView;
		turn(0);
		// the north arrow points up from the centre of the ring
		assertEquals(NORTH, pixel(view, view.getWidth() / 2, view.getHeight() / 2 - view.labelHeight - 20));
	}

	private void turn(float azimuth) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { azimuth, 0, 0 }).build());
		AppRunner.idle();
	}

	/**
	 * Draws the view into a new bitmap on every call, so each sample reflects the latest event; a
	 * value of 0 means transparent.
	 */
	private static int pixel(View view, int x, int y) {
		return AppRunner.draw(view).getPixel(x, y);
	}
}
