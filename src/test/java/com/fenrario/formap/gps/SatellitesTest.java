/*
 * Opens the GPS status screen from the map's savepoint menu and checks it before and after a
 * satellite status and a location fix arrive. LegacyGpsStatusShadow feeds three satellites, two of
 * them used in the fix, and the location manager's shadow feeds the fix. Then both real time and
 * looper time pass, so the screen's clock runs. pixels() counts exact colour matches in a drawn
 * view, which needs the native graphics mode. Destroying the screen at the end shows that its
 * clock task is removed.
 */
package com.fenrario.formap.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.dialogs.ListDialogHelper;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.LegacyGpsStatusShadow;
import com.fenrario.formap.R;
import com.fenrario.formap.activities.MapViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SatellitesTest {

	/**
	 * These are exact ARGB values that pixels() compares against: USED for satellites in the fix,
	 * UNUSED for those only in view.
	 */
	private static final int USED = 0xff00bb00, UNUSED = 0xffffcc33;

	@Test
	public void status() throws Exception {
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		map.findViewById(R.id.top_menu_savepoint).performClick();
		ListView actions = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("Статус GPS", ((ListDialogHelper.DialogItem) actions.getItemAtPosition(6)).title);
		actions.performItemClick(null, 6, 6);
		// The activity is built from the intent the map started, so the test holds its controller
		// and can pause, stop and destroy it at the end.
		ActivityController<SatellitesActivity> screen = Robolectric.buildActivity(SatellitesActivity.class, shadowOf(map).getNextStartedActivity()).setup().visible();
		SatellitesActivity gps = screen.get();
		AppRunner.idle();
		assertEquals("Поиск координат", gps.gpsStateView.descriptionView.getText().toString());
		assertEquals(0, pixels(gps.positionView, USED) + pixels(gps.signalView, USED));

		// The third satellite has usedInFix false, which gives the 3 in view and 2 in fix checked
		// below; the 4200 comes back as the ttff field.
		LegacyGpsStatusShadow.simulate(GpsStatus.GPS_EVENT_SATELLITE_STATUS, new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 40, 60, 45, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 30, 20, 200, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 24, 15, 10, 300, true, true, false, false, 0, false, 0)
				.build(), 4200);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.9027);
		fix.setLongitude(27.5619);
		fix.setAccuracy(4.5f);
		fix.setAltitude(215.4);
		fix.setBearing(90);
		fix.setSpeed(2.5f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(gps.locationManager).simulateLocation(fix);
		AppRunner.idle();
		// The fix time is taken from the real clock, so real time must pass as well as looper time
		// for the last-fix age to read 0:01.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		DataView[] views = { gps.latitudeView, gps.longitudeView, gps.accuracyView, gps.altitudeView, gps.bearingView,
				gps.speedView, gps.satellitesInViewView, gps.satellitesInFixView, gps.ttffView, gps.tslfView };
		StringBuilder shown = new StringBuilder();
		for (DataView view : views) {
			shown.append(view.dataView.getText()).append(';');
		}
		// Worked example: 53.9027° is 53° plus 0.9027 × 60 = 54.162', that is 54' and 0.162 × 60 =
		// 9.72"; the speed of 2.5 m/s × 3.6 shows as 9.
		assertEquals("53° 54' 09.72\";27° 33' 42.84\";4.5;215.4;90;9;3;2;4200;0:01;", shown.toString());
		assertEquals("Положение определено", gps.gpsStateView.descriptionView.getText().toString());
		// the sky plot and the signal bars: two satellites used in the fix, one only in view
		assertTrue(pixels(gps.positionView, USED) > 0 && pixels(gps.positionView, UNUSED) > 0);
		assertTrue(pixels(gps.signalView, USED) > 2 * pixels(gps.signalView, UNUSED));

		// closing the screen stops its clock
		screen.pause().stop().destroy();
		assertFalse(gps.handler.hasCallbacks(gps.timeTask));
	}

	/**
	 * Only pixels of exactly the given ARGB value count, so blended edge pixels in other shades
	 * are left out.
	 */
	private static int pixels(View view, int color) {
		Bitmap bitmap = AppRunner.draw(view);
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) count++;
			}
		}
		return count;
	}
}
