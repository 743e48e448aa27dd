/*
 * Drives the map screen's action menu through each of its modes on MAP: fixing a point at the
 * crosshair, saving a point at a GPS fix, automatic, paused and manual track recording, a photo,
 * the ruler, navigation to a point or a track, and the GPS status and damaged-trees entries. Every
 * test starts with open, which loads the map, replaces the static track recorder, simulates a sky
 * of satellites and registers a media provider. choose opens the menu, and fix advances the clock
 * before it feeds in a location. Results are read back from the map database through rows, from
 * the panel's text views, or from the strings the measuring overlay draws.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.TextView;

import app.dialogs.DamagedTreeGroupsDialog;
import app.gps.TrackRecorder;
import app.map.layer.MeasureOverlay;
import app.map.style.Waypoint;
import app.mapdata.MapDatabase;
import app.support.FormapUtils;
import app.util.AppConfig;

import d.b.a.item.BaseItem;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.LegacyGpsStatusShadow;
import com.fenrario.formap.R;
import com.fenrario.formap.gps.SatellitesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The action menu of the map (top_menu_savepoint) and the recording panel, on the demo map with simulated fixes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
	/**
	 * Every test opens this map, and the photo test expects its picture in a folder of this name
	 * under photosDir.
	 */
	private static final String MAP = "Учебное_хозяйство_А_2019";

	@Test
	public void pinpointPoint() throws Exception {
		MapViewActivity map = open(file -> {});
		choose(map, "Указать точку");
		draw(map, "pinpoint");
		Point c = middle();
		assertTrue(FormapUtils.pointsOverlay.crosshairActive);
		// The crosshair's point is read before the tap, because the saved point must carry exactly
		// these coordinates as E6 integers.
		GeoPoint centre = FormapUtils.pointsOverlay.crosshairPoint;
		AppRunner.tap(AppConfig.mapView, c.x, c.y);
		// Tapping the centre asks for confirmation, then for a name; the row is looked up by that
		// name.
		AppRunner.confirm("Зафиксировать точку?");
		AppRunner.input("Пень");
		Cursor row = rows("SELECT Lat, Lng FROM Points WHERE Name = ?", "Пень");
		assertEquals(centre.getLatitudeE6(), row.getInt(0));
		assertEquals(centre.getLongitudeE6(), row.getInt(1));
		assertFalse(FormapUtils.pointsOverlay.crosshairActive);
		assertEquals("Пень", FormapUtils.pointsOverlay.points.get(FormapUtils.pointsOverlay.points.size() - 1).name);

		choose(map, "Указать точку");
		// Back while the crosshair is up asks to cancel, and confirming turns the crosshair off.
		map.onBackPressed();
		AppRunner.confirm("Отменить ввод точки?");
		assertFalse(FormapUtils.pointsOverlay.crosshairActive);
	}

	@Test
	public void recordPointAtFix() throws Exception {
		MapViewActivity map = open(file -> {});
		choose(map, "Записать точку");
		// In this mode the panel's interval field shows the action label instead of an interval.
		assertEquals("Записать точку", text(map, R.id.txtTrackInterval));
		fix(53.6140, 27.0660, 4);
		map.findViewById(R.id.menu_tracking_capture).performClick();
		AppRunner.input("Дуб");
		Cursor row = rows("SELECT Lat, Lng, Accuracy FROM Points WHERE Name = ?", "Дуб");
		// 53.6140° is stored as 53614000, degrees times 10^6, and 27.0660° as 27066000.
		assertEquals(53614000, row.getInt(0));
		assertEquals(27066000, row.getInt(1));
		assertEquals(4, row.getFloat(2), 0);
		// Saving a single point leaves the track recorder stopped.
		assertFalse(AppConfig.trackRecorder.recording);
	}

	@Test
	public void recordTrack() throws Exception {
		MapViewActivity map = open(file -> {});
		choose(map, "Записать трек");
		assertTrue(map.findViewById(R.id.panel_tracking).isShown());
		fix(53.6140, 27.0660, 5);
		fix(53.61401, 27.0660, 5); // closer than GpsDistance (10 m): dropped
		fix(53.6145, 27.0660, 5);
		// The second fix lies 0.00001° of latitude, about 1.1 m, from the first, so only the first
		// and third fixes are counted; the third is about 55 m away.
		assertEquals("Записано точек: 2", text(map, R.id.txtTrackPointCount));
		assertTrue(text(map, R.id.txtTrackInterval).startsWith("Интервал: "));
		assertEquals(String.format("±%.1f м", 5f), text(map, R.id.txtAccuracy));
		Bitmap shot = draw(map, "track");
		Point first = AppRunner.pixel(new GeoPoint(53.6140, 27.0660));
		// The pixel under the first recorded point carries the recorder's track colour.
		assertEquals(AppConfig.trackRecorder.color, shot.getPixel(first.x, first.y));

		map.findViewById(R.id.menu_tracking_start).performClick(); // pause
		assertEquals("Запись трека приостановлена.", AppRunner.message());
		fix(53.6150, 27.0660, 5);
		map.findViewById(R.id.menu_tracking_start).performClick(); // resume
		fix(53.6155, 27.0660, 5);
		map.findViewById(R.id.menu_tracking_capture).performClick();
		// The count of 4 is the 2 earlier points, one of the two fixes around the pause and the
		// manual capture.
		assertEquals(4, AppConfig.trackRecorder.size());

		map.findViewById(R.id.menu_tracking_snap).performClick(); // a photo at the next fix
		assertTrue(map.findViewById(R.id.txtPhotoWaiting).isShown());
		fix(53.6160, 27.0660, 5);
		// The snap waits for a fix; once it arrives the camera intent is started, and that fix
		// becomes the fifth track point.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(map).getNextStartedActivity().getAction());

		map.findViewById(R.id.menu_tracking_stop).performClick();
		AppRunner.confirm("Закончить запись?");
		assertTrue(AppRunner.message().startsWith("Трек сохранен: Трек "));
		Cursor track = rows("SELECT Id FROM Tracks ORDER BY Id DESC");
		Cursor points = rows("SELECT count(*), sum(Manual) FROM TrackPoints WHERE TrackId = ?", track.getInt(0));
		// The saved track has all 5 points, and only the one from the capture button is marked
		// Manual.
		assertEquals(5, points.getInt(0));
		assertEquals(1, points.getInt(1));
		assertFalse(map.findViewById(R.id.panel_tracking).isShown());
	}

	@Test
	public void recordTrackManually() throws Exception {
		MapViewActivity map = open(file -> {});
		choose(map, "Записать трек вручную");
		assertEquals("Запись в ручном режиме", text(map, R.id.txtTrackInterval));
		fix(53.6140, 27.0660, 5);
		fix(53.6150, 27.0660, 5);
		// In manual mode fixes alone add nothing; each capture press adds the latest fix, giving
		// 2.
		assertEquals(0, AppConfig.trackRecorder.size());
		map.findViewById(R.id.menu_tracking_capture).performClick();
		fix(53.6160, 27.0660, 5);
		map.findViewById(R.id.menu_tracking_capture).performClick();
		map.findViewById(R.id.menu_tracking_stop).performClick();
		AppRunner.yes();
		assertTrue(AppRunner.message().endsWith("Количество точек: 2"));
		Cursor track = rows("SELECT Id FROM Tracks ORDER BY Id DESC");
		assertEquals(2, rows("SELECT count(*) FROM TrackPoints WHERE Manual = ? AND TrackId = ?", 1, track.getInt(0)).getInt(0));

		choose(map, "Записать трек вручную");
		map.onBackPressed();
		// A manual track stopped by Back with no points is not saved, and only a message is shown.
		AppRunner.yes();
		assertEquals("Отсутствуют точки в треке. Трек не был сохранен.", AppRunner.message());
	}

	@Test
	public void photo() throws Exception {
		MapViewActivity map = open(file -> {});
		choose(map, "Фото");
		assertEquals("Сделать фото", text(map, R.id.txtTrackInterval));
		fix(53.6140, 27.0660, 5);
		map.findViewById(R.id.menu_tracking_capture).performClick();
		Intent camera = shadowOf(map).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent carries a file Uri from the registered MediaScanner, so its path is a
		// plain file in photosDir/MAP.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File jpeg = new File(output.getPath());
		assertEquals(new File(AppConfig.photosDir, MAP), jpeg.getParentFile());
		try (OutputStream out = new FileOutputStream(jpeg)) {
			// An 8 × 8 JPEG is written where the camera would write, so that the activity result
			// finds a real image file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(map).receiveResult(camera, Activity.RESULT_OK, null);
		AppRunner.idle();
		Cursor row = rows("SELECT Name, Lat, Lng, ImagePath FROM Points ORDER BY Id DESC");
		// The photo becomes a point named from "Фото " at the last fix, with the image path and
		// camera icon checked below.
		assertTrue(row.getString(0).startsWith("Фото "));
		assertEquals(53614000, row.getInt(1));
		assertEquals(27066000, row.getInt(2));
		Waypoint point = FormapUtils.pointsOverlay.points.get(FormapUtils.pointsOverlay.points.size() - 1);
		assertEquals(jpeg, new File(point.fullImagePath()));
		assertNotNull(point.getImage());
		assertEquals(R.drawable.ic_marker_camera, AppConfig.getPointIcons().getIconFor(point).resId);
	}

	@Test
	public void measure() throws Exception {
		MapViewActivity map = open(file -> {});
		choose(map, "Линейка");
		AppRunner.confirm("Линейка");
		draw(map, "measure");
		Point c = middle();
		GeoPoint start = centre();
		// The first tap at the centre fixes the ruler's start at the old map centre.
		AppRunner.tap(AppConfig.mapView, c.x, c.y);
		AppRunner.confirm("Зафиксировать точку?");
		// Moving the centre 0.001° north, about 111 m, makes the ruler measure from the fixed
		// start to the new centre.
		AppConfig.mapView.getController().setCenter(new GeoPoint(start.getLatitude() + 0.001, start.getLongitude()));
		draw(map, "measure2");
		List<String> texts = texts(map);
		// texts[0] is the distance in metres, within 1 m, and texts[2] is the bearing from start
		// to centre, within 0.2°.
		assertEquals(centre().distanceToAsDouble(start), number(texts.get(0), " м"), 1);
		assertEquals(start.bearingTo(centre()), number(texts.get(2), "°"), 0.2);
		// A second tap at the centre asks to end the measurement.
		AppRunner.tap(AppConfig.mapView, c.x, c.y);
		AppRunner.confirm("Завершить измерение?");
		assertFalse(FormapUtils.findMeasureOverlay().measuring);
	}

	@Test
	public void navigate() throws Exception {
		MapViewActivity map = open(file -> file.execSQL("UPDATE Tracks SET TrackerId = ?", new Object[] { 1 })); // the track of an SMS tracker
		draw(map, "navigate");
		GeoPoint target = new GeoPoint(53.616725, 27.0639);
		AppRunner.tap(target);
		AppRunner.choose("Навигация на точку");
		AppRunner.confirm("Навигация на точку");
		AppConfig.mapView.getController().setCenter(new GeoPoint(53.6140, 27.0639));
		List<String> texts = texts(map);
		// In navigation the distance and bearing run from the map centre to the target, the
		// reverse of the ruler's direction.
		assertEquals(centre().distanceToAsDouble(target), number(texts.get(0), " м"), 1);
		assertEquals(centre().bearingTo(target), number(texts.get(2), "°"), 0.2);
		draw(map, "navigate2");
		Point c = middle();
		AppRunner.tap(AppConfig.mapView, c.x, c.y);
		AppRunner.confirm("Выключить навигацию?");
		assertFalse(FormapUtils.findMeasureOverlay().isNavigating());

		AppConfig.mapView.getController().setCenter(new GeoPoint(53.6165, 27.0630));
		draw(map, "navigate3");
		// Tapping the last point of the first track offers navigation to the whole track, which
		// becomes AppConfig.targetTrack.
		AppRunner.tap(FormapUtils.lineLayer.tracks.get(0).lastPoint);
		AppRunner.choose("Навигация на точку");
		AppRunner.confirm("Навигация на трек");
		assertEquals(FormapUtils.lineLayer.tracks.get(0), AppConfig.targetTrack);
		// Back while navigating asks to turn navigation off.
		map.onBackPressed();
		AppRunner.confirm("Выключить навигацию?");
		assertFalse(FormapUtils.findMeasureOverlay().isNavigating());
	}

	@Test
	public void navigateEmptyTrackThenMeasure() throws Exception {
		MapViewActivity map = open(file -> file.execSQL("INSERT INTO Tracks VALUES (2, 'Пёс', 1, 0, 1, -1)")); // a tracker's track, no points yet
		draw(map, "navigate-empty");
		map.findViewById(R.id.btn_coordinates).performClick();
		TracksActivity tracks = AppRunner.next(map, TracksActivity.class);
		// Clicks the list row titled with the inserted track's name; it has no points yet.
		for (int i = 0; i < tracks.getListView().getCount(); i++)
			if ("Пёс".equals(((BaseItem) tracks.getListView().getItemAtPosition(i)).title))
				tracks.getListView().performItemClick(null, i, i);
		AppRunner.choose("Навигация на точку");
		AppRunner.confirm("Навигация на трек");
		// Navigating to a track without points draws no text at all.
		assertTrue(texts(map).isEmpty());

		// the ruler switched on while navigating to a point, before its start point is fixed
		GeoPoint target = new GeoPoint(53.616725, 27.0639);
		AppRunner.tap(target);
		AppRunner.choose("Навигация на точку");
		AppRunner.confirm("Навигация на точку");
		choose(map, "Линейка");
		AppRunner.confirm("Линейка");
		draw(map, "navigate-measure");
		// The ruler is switched on before its start is fixed, and the first text is still the
		// distance from the centre to the navigation target.
		assertEquals(centre().distanceToAsDouble(target), number(texts(map).get(0), " м"), 1);
	}

	@Test
	public void gpsStatusAndDamagedTrees() throws Exception {
		MapViewActivity map = open(file -> {});
		choose(map, "Статус GPS");
		// next fails unless the status entry started the satellites screen.
		AppRunner.next(map, SatellitesActivity.class);
		choose(map, "Поврежденные деревья");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DamagedTreeGroupsDialog);
	}

	/** Opens the demo map after running SETUP on its file, under a sky of five satellites used in the fix. */
	private static MapViewActivity open(Consumer<SQLiteDatabase> setup) throws Exception {
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), MAP, setup);
		// AppConfig.trackRecorder is static, so each test gets a new one in place of any state
		// left by an earlier test.
		AppConfig.trackRecorder = new TrackRecorder(); // as in a new process, whatever an earlier test left
		GnssStatus.Builder sky = new GnssStatus.Builder();
		for (int svid = 1; svid <= 5; svid++)
			sky.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 40, 45, 90 * svid, true, true, true, false, 0, false, 0);
		LegacyGpsStatusShadow.simulate(GpsStatus.GPS_EVENT_SATELLITE_STATUS, sky.build(), 1000);
		// The provider is registered under MediaStore.AUTHORITY so that the camera path in the
		// photo test can be turned into a file Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		return map;
	}

	/** The media scanner, which a camera intent to a file asks for the file's Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Opens the action menu and picks the item with this title. */
	private static void choose(MapViewActivity map, String item) {
		map.findViewById(R.id.top_menu_savepoint).performClick();
		// The idle lets the menu's dialog appear before an item is picked from it.
		AppRunner.idle();
		AppRunner.choose(item);
	}

	/**
	 * A GPS fix 31 s after the last one (GpsUpdateRate is 30 s). Unlike AppRunner.fix it carries the receiver's
	 * clock (elapsed realtime), by which LocationManager spaces the fixes of a request with an interval.
	 */
	private static void fix(double lat, double lon, float accuracy) {
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		// The wall time and the elapsed realtime are both set from the clocks that the idle above
		// has just moved on.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) AppConfig.appContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idle delivers the location to the app's listeners before the test looks at the panel or
		// the database.
		AppRunner.idle();
	}

	/** Draws the map screen, also to target/screenshots/NAME.png. */
	private static Bitmap draw(MapViewActivity map, String name) throws Exception {
		AppRunner.screenshot(map, name);
		// The decor view is drawn to a bitmap, so that pixel checks see every overlay at its
		// screen position.
		return AppRunner.draw(map.getWindow().getDecorView());
	}

	/** The centre of the map view, where the crosshair and the arrow are. */
	private static Point middle() {
		// Integer halves of the view size, for example 480 × 800 gives 240, 400.
		return new Point(AppConfig.mapView.getWidth() / 2, AppConfig.mapView.getHeight() / 2);
	}

	private static GeoPoint centre() {
		return (GeoPoint) AppConfig.mapView.getMapCenter();
	}

	/** The texts the measuring/navigation overlay draws on the map. */
	private static List<String> texts(MapViewActivity map) {
		List<String> texts = new ArrayList<>();
		// A canvas subclass that records the strings passed to drawText(String, float, float,
		// Paint) and draws nothing; other drawText variants are not caught.
		Canvas canvas = new Canvas(Bitmap.createBitmap(AppConfig.mapView.getWidth(), AppConfig.mapView.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		MeasureOverlay overlay = FormapUtils.findMeasureOverlay();
		// Only the measure overlay is drawn, so the list holds its texts in drawing order, and the
		// tests read index 0 for distance and 2 for bearing.
		overlay.draw(canvas, AppConfig.mapView, false);
		return texts;
	}

	private static double number(String text, String unit) {
		assertTrue(text, text.endsWith(unit));
		// The unit must end the text; after stripping it, a decimal comma becomes a point, so
		// "111,2 м" gives 111.2.
		return Double.parseDouble(text.replace(unit, "").replace(',', '.'));
	}

	private static String text(MapViewActivity map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private static Cursor rows(String sql, Object... args) {
		// rawQuery takes string arguments, so each value is turned into a string, for example 2
		// becomes "2".
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = String.valueOf(args[i]);
		Cursor cursor = MapDatabase._database.rawQuery(sql, values);
		// A query with no rows fails with the SQL as its message, and a match leaves the cursor on
		// the first row for callers to read at once.
		assertTrue(sql, cursor.moveToFirst());
		return cursor;
	}
}
