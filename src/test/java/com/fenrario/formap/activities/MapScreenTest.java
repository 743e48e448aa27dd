/*
 * Opens the demo map from the start list and checks its screen: overlays, fill drawn over the
 * data, saved view, controls, own position with GPS status, search, tile sources, settings drawer
 * rows and taps. Most assertions read the static AppConfig.mapView and Settings2, and pixels are
 * found in screenshots, which needs native graphics. Own position is fed by AppRunner.fix and by
 * LegacyGpsStatusShadow.simulate. Tiles come from folders written under fresh storage or from
 * StubServer, and load in the background, so pixels() polls until they appear. The helpers at the
 * bottom perform taps as a user would: a settings row by its title, leaving the map through Back
 * and its confirmation.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.LegacyGpsStatusShadow;
import com.fenrario.formap.R;

import app.gps.MapHelper;
import app.map.layers.TileManager;
import app.map.layers.VersionLoader;
import app.map.layers.WebTileSource;
import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.SettingKey;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The map screen (issue 8): jobs 6-11 and 16 on the demo map, opened from the start list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {
	private static final String MAP = "Учебное_хозяйство_А_2019";
	/** The demo map's shapes, lon 27.060..27.066, lat 53.615..53.618 (src/main/sql/demo_db_limited2.sql). */
	private static final GeoPoint NW = new GeoPoint(53.618, 27.060), SE = new GeoPoint(53.615, 27.066);
	/**
	 * The centre of the NW–SE box: (53.618 + 53.615) / 2 = 53.6165 and (27.060 + 27.066) / 2 =
	 * 27.063.
	 */
	private static final GeoPoint MIDDLE = new GeoPoint(53.6165, 27.063);

	/** Job 6: layers and overlays, the view fitted to the data, the drawer hint, the view saved on leaving. */
	@Test
	public void loadsAndDrawsTheMap() throws Exception {
		StartActivity start = AppRunner.start();
		MapViewActivity map = AppRunner.openMap(start, MAP);
		MapView view = AppConfig.mapView;
		String order = "";
		for (Object overlay : view.getOverlays())
			order += overlay.getClass().getSimpleName() + " ";
		// The order is the drawing order, so a reordered overlay fails here even when all are
		// present.
		assertEquals("MapFlingOverlay OverlayLayer OverlayLayer MeasureOverlay ScaleBarOverlay DamagedTreesLayer TreeLayer "
				+ "LineLayer PointsOverlay PositionLayer ", order);
		// The drawer hint opens on the first map start; its option box turns it off for later
		// starts.
		Dialog hint = ShadowDialog.getLatestDialog();
		hint.findViewById(R.id.option).performClick();
		hint.findViewById(R.id.btn_ok).performClick();
		assertFalse(hint.isShowing());
		assertFalse(map.prefs.getBoolean("show_info_drawers", true));
		assertTrue(map.findViewById(R.id.top_menu_savepoint).getRight() <= view.getWidth()); // the toolbar fits

		// the polygon fill (0x99CC33 through HatchPaint's colour filter) covers the data's extents
		BufferedImage shot = ImageIO.read(AppRunner.screenshot(map, "map-demo"));
		// The bounds start out of range so the first matching pixel sets all four.
		int minX = 9999, minY = 9999, maxX = -1, maxY = -1, count = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if (shot.getRGB(x, y) == 0xff5ca30a) {
					minX = Math.min(minX, x); maxX = Math.max(maxX, x);
					minY = Math.min(minY, y); maxY = Math.max(maxY, y);
					count++;
				}
		Point nw = AppRunner.pixel(NW), se = AppRunner.pixel(SE);
		// The fill must cover more than three quarters of the box the data spans.
		assertTrue(count > (se.x - nw.x) * (se.y - nw.y) * 3 / 4);
		// A 3 px tolerance allows for anti-aliased edges.
		assertEquals(nw.x, minX, 3);
		assertEquals(nw.y, minY, 3);
		assertEquals(se.x, maxX, 3);
		assertEquals(se.y, maxY, 3);

		// The zoom is changed before leaving, so reopening shows that the view was saved, not only
		// recomputed.
		map.findViewById(R.id.top_menu_zoom_in).performClick();
		int zoom = view.getZoomLevel();
		leave(map);
		AppRunner.openMap(start, MAP);
		assertEquals(zoom, AppConfig.mapView.getZoomLevel());
		assertTrue(MapHelper.getVisibleBounds().contains(MIDDLE));
	}

	/** Job 7: zoom buttons, toolbar hide and show (landscape), the drawers, Back's chain. */
	@Test
	@Config(qualifiers = "land")
	public void controlsMoveTheMap() throws Exception {
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), MAP);
		int zoom = AppConfig.mapView.getZoomLevel();
		map.findViewById(R.id.top_menu_zoom_in).performClick();
		// Each button steps one level: in, then out twice, ends one below the start.
		assertEquals(zoom + 1, AppConfig.mapView.getZoomLevel());
		map.findViewById(R.id.top_menu_zoom_out).performClick();
		map.findViewById(R.id.top_menu_zoom_out).performClick();
		assertEquals(zoom - 1, AppConfig.mapView.getZoomLevel());

		map.findViewById(R.id.top_menu_hide).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.top_panel).getVisibility());
		map.findViewById(R.id.top_menu_show).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.top_panel).getVisibility());

		map.drawerLayout.openDrawer(Gravity.START, false);
		assertTrue(map.drawerLayout.isDrawerOpen(Gravity.START));
		map.findViewById(R.id.btn_gallery).performClick();
		for (int i = 0; i < 10; i++) { // the drawer slides back over some frames
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Drawing the window runs the drawer's animation frames; idling alone leaves it marked
			// open.
			map.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
		assertFalse(map.drawerLayout.isDrawerOpen(Gravity.START));

		// Each mode of the save-point menu is ended with Back and its own confirmation, which must
		// clear the mode's flag.
		map.findViewById(R.id.top_menu_savepoint).performClick();
		AppRunner.choose("Записать трек");
		map.onBackPressed();
		AppRunner.confirm("Закончить запись?");
		assertFalse(AppConfig.trackRecorder.recording);
		map.findViewById(R.id.top_menu_savepoint).performClick();
		AppRunner.choose("Линейка");
		map.onBackPressed();
		AppRunner.confirm("Завершить измерение?");
		assertFalse(FormapUtils.findMeasureOverlay().measuring);
		map.findViewById(R.id.top_menu_savepoint).performClick();
		AppRunner.choose("Указать точку");
		map.onBackPressed();
		AppRunner.confirm("Отменить ввод точки?");
		assertFalse(FormapUtils.pointsOverlay.crosshairActive);
		leave(map);
	}

	/** Job 8: the arrow and accuracy circle, the location button, the accuracy label, GPS toasts, the arrow's menu. */
	@Test
	public void showsOwnPosition() throws Exception {
		AppConfig.locationTracker = null; // a new process knows no fix yet
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), MAP);
		LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off the location button must only show the message asking to turn it on.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		map.findViewById(R.id.top_menu_location).performClick();
		assertTrue(AppRunner.message().contains("включите GPS"));
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		BufferedImage before = ImageIO.read(AppRunner.screenshot(map, "position-none"));
		AppRunner.fix(MIDDLE.getLatitude(), MIDDLE.getLongitude(), 50);
		AppRunner.confirm("Показать местоположение?");
		BufferedImage after = ImageIO.read(AppRunner.screenshot(map, "position"));
		Point at = AppRunner.pixel(MIDDLE);
		// 40 m in pixels lies inside the 50 m accuracy reported by the fix, so that pixel changes
		// only if the circle is drawn.
		int ring = (int) (40 / MapHelper.metersPerPixel(AppConfig.mapView.getProjection()));
		// One pixel in the circle and one at the arrow must both differ from the screenshot taken
		// before the fix.
		assertTrue(before.getRGB(at.x + ring, at.y) != after.getRGB(at.x + ring, at.y));
		assertTrue(before.getRGB(at.x, at.y) != after.getRGB(at.x, at.y));

		// Moving far away first shows that the location button brings the view back.
		AppConfig.mapView.getController().setCenter(new GeoPoint(53.7, 27.2));
		map.findViewById(R.id.top_menu_location).performClick();
		assertTrue(MapHelper.getVisibleBounds().contains(MIDDLE));

		GnssStatus.Builder satellites = new GnssStatus.Builder();
		for (int i = 1; i <= 4; i++)
			satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90 * i, true, true, true, false, 0, false, 0);
		LegacyGpsStatusShadow.simulate(GpsStatus.GPS_EVENT_SATELLITE_STATUS, satellites.build(), 1000);
		// Satellites after a silence give the signal-restored toast; the accuracy label shows the
		// fix's 50 m.
		assertEquals("GPS: cигнал восстановлен", ShadowToast.getTextOfLatestToast());
		assertEquals("±50.0 м", ((TextView) map.findViewById(R.id.txtAccuracy)).getText().toString());
		// An empty status with time 0 gives the no-signal toast.
		LegacyGpsStatusShadow.simulate(GpsStatus.GPS_EVENT_SATELLITE_STATUS, new GnssStatus.Builder().build(), 0);
		assertEquals("GPS: нет сигнала", ShadowToast.getTextOfLatestToast());

		AppRunner.tap(MIDDLE);
		AppRunner.choose("Информация");
		assertTrue(AppRunner.message().contains("Точность = 50.0 м."));
		AppRunner.tap(MIDDLE);
		AppRunner.choose("Выбрать курсор");
		AppRunner.choose("Маркер 2");
		// cursorPos counts from 0, so the second marker is 1.
		assertEquals(1, Settings2.cursorPos);
		AppRunner.tap(MIDDLE);
		AppRunner.choose("Скрыть");
		assertFalse(Settings2.isEnabled(SettingKey.Position));
		at = AppRunner.pixel(MIDDLE);
		// With the position hidden the ring pixel shows the polygon fill again.
		assertEquals(0xff5ca30a, ImageIO.read(AppRunner.screenshot(map, "position-hidden")).getRGB(at.x + ring, at.y));
	}

	/** Job 9: "Вся карта" fits the layers; "Сохраненная область" lists the tile folders and zooms to one. */
	@Test
	public void searchGoesToAnArea() throws Exception {
		// The tile sits at zoom 11 in the Services folder of freshly made storage, before the app
		// starts.
		tile(new File(AppRunner.freshStorage(), "Мозаика/Сервисы/Участок"), 11, MIDDLE, 0xff00ff);
		MapViewActivity map = AppRunner.openMap(AppRunner.launch(), MAP);
		// Zoom 8 far to the south-east, so "Вся карта" has to move and zoom in.
		AppConfig.mapView.getController().setZoom(8);
		AppConfig.mapView.getController().setCenter(new GeoPoint(52.0, 30.0));
		map.findViewById(R.id.top_menu_search).performClick();
		AppRunner.choose("Вся карта");
		assertTrue(MapHelper.getVisibleBounds().contains(NW) && MapHelper.getVisibleBounds().contains(SE));
		assertTrue(AppConfig.mapView.getZoomLevel() >= 14);
		map.findViewById(R.id.top_menu_search).performClick();
		AppRunner.choose("Сохраненная область");
		AppRunner.choose("Участок");
		// Choosing the saved area zooms to the level its tiles were saved at, 11.
		assertEquals(11, AppConfig.mapView.getZoomLevel());
		assertTrue(MapHelper.getVisibleBounds().contains(MIDDLE));
	}

	/** Job 10: "Выбор подложки" lists and switches providers; offline tiles from the folder, online ones from the server. */
	@Test
	public void switchesTheTileSource() throws Exception {
		// A magenta tile at zoom 11 in the Snapshots folder of fresh storage.
		tile(new File(AppRunner.freshStorage(), "Мозаика/Снимки/Ортофото"), 11, MIDDLE, 0xff00ff);
		StartActivity start = AppRunner.launch();
		MapViewActivity map = AppRunner.openMap(start, MAP);
		AppConfig.mapView.getController().setZoom(11); // the tile gate: above 11 only with a key
		row(map, "Выбор подложки");
		AppRunner.choose("Ортофото");
		assertEquals("Ортофото", TileManager.current.name);
		// More than 10000 pixels means the tile is really drawn, not a stray match.
		assertTrue(pixels(map, 0xff00ff) > 10000);
		row(map, "Онлайн загрузка");
		assertEquals("Выбранная подложка не доступна в режиме онлайн.", ShadowToast.getTextOfLatestToast());
		row(map, "Выбор подложки");
		AppRunner.choose("GoogleMaps");
		row(map, "Онлайн загрузка");
		assertTrue(Settings2.isEnabled(SettingKey.OnlineTiles));
		// The expected colour is derived from the host name: the hue is its hash's low byte over
		// 255, with fixed saturation and brightness; only the low 24 bits are compared below.
		int served = java.awt.Color.getHSBColor(("mt3.google.com".hashCode() & 0xff) / 255f, 0.25f, 0.95f).getRGB();
		assertTrue(pixels(map, served & 0xffffff) > 10000);

		leave(map);
		AppRunner.openMap(start, MAP);
		// Online loading stays on when the map is left, and reopening asks to turn it off.
		AppRunner.confirm("Выключить онлайн загрузку?");
		assertFalse(Settings2.isEnabled(SettingKey.OnlineTiles));
	}

	/** Job 10: Google's map tiles are asked for with the tile version that the version page names, fetched and then cached. */
	@Test
	public void googleTilesTakeTheVersionPage() throws Exception {
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), MAP);
		// The page is written where StubServer serves the host and path from.
		File page = new File(StubServer.start(), "maps.google.com/maps");
		page.getParentFile().mkdirs();
		// The page names 845 and the tile number 512; the URL must take 512 from the "vt" entry.
		Files.write(page.toPath(), "v=845 [\"vt\",512]".getBytes("UTF-8"));
		// The field is read by reflection because TilesOverlay offers no getter for it.
		Field provider = TilesOverlay.class.getDeclaredField("mTileProvider"); // the overlay's tiles, no getter
		provider.setAccessible(true);
		try {
			// Chosen twice: the first time fetches the page, the second must give the same URL.
			for (int i = 0; i < 2; i++) {
				row(map, "Выбор подложки");
				AppRunner.choose("GoogleMaps");
				MapTileProviderBase tiles = (MapTileProviderBase) provider.get(FormapUtils.findTilesOverlay());
				assertEquals("https://mt3.google.com/vt/lyrs=m@512", ((WebTileSource) tiles.getTileSource()).baseUrl);
			}
		} finally {
			page.delete();
			// The loader's static strings are cleared so later tests do not start with this
			// version.
			VersionLoader.versionV = VersionLoader.versionVt = VersionLoader.pageContent = "";
		}
	}

	/** Job 11: rows toggle or pick their values, check providers and network, are saved; the hunting row opens its screen. */
	@Test
	public void settingsDrawerRows() throws Exception {
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), MAP);
		row(map, "Заливать полигоны");
		assertFalse(Settings2.isEnabled(SettingKey.DrawFill));
		// The setting is stored under "_DrawFill" in the "SECURE" preferences; the default 1 would
		// show that it was not written.
		assertEquals(0, map.getSharedPreferences("SECURE", 0).getInt("_DrawFill", 1));
		row(map, "Мин. расстояние");
		AppRunner.choose("25 метров");
		assertEquals(25, (int) Settings2.getValue(SettingKey.GpsDistance));
		row(map, "Частота обновления");
		AppRunner.choose("1 минута");
		assertEquals(60, (int) Settings2.getValue(SettingKey.GpsUpdateRate));
		// Choosing an update rate resets the minimum distance to 0, so the two settings are not
		// both in force.
		assertEquals(0, (int) Settings2.getValue(SettingKey.GpsDistance));

		LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		row(map, "Беспроводные сети");
		// With no network provider the row offers the location settings screen instead of
		// toggling.
		AppRunner.confirm("Включить доступ к сети?");
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		row(map, "Беспроводные сети");
		// Two taps leave GPS on: the row starts out enabled, the first tap turns it off and the
		// second back on.
		row(map, "Включить GPS");
		row(map, "Включить GPS");
		assertTrue(Settings2.isEnabled(SettingKey.Gps));
		// The second tap of the network row above turned WiFi off again.
		assertFalse(Settings2.isEnabled(SettingKey.WiFi));
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		row(map, "Включить GPS");
		AppRunner.confirm("Включить GPS?");

		// No mobile network and WiFi off, so online loading asks to connect and opens the wireless
		// settings.
		shadowOf((android.net.ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				android.net.ConnectivityManager.TYPE_MOBILE, null);
		((android.net.wifi.WifiManager) map.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		row(map, "Онлайн загрузка");
		AppRunner.confirm("Подключиться к сети?");
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());

		row(map, "Настройки модуля загонной охоты");
		assertEquals(SmsLocationShareSettingsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 16: a tap shows its coordinates (TapCoordinates) or its tile (ShowTileIndex). */
	@Test
	public void tapShowsCoordinatesOrTile() throws Exception {
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), MAP);
		row(map, "Координаты при нажатии");
		AppRunner.tap(MIDDLE);
		// 53.6165° is 53° 36.99', that is 36' 59.4", shown as 59"; 27.063° is 27° 3.78', that is
		// 3' 46.8", shown as 47", so seconds are rounded to the nearest one.
		assertEquals("53° 36' 59\"; 27° 03' 47\"", ShadowToast.getTextOfLatestToast());
		row(map, "Координаты при нажатии");
		row(map, "Выводить номер плитки");
		AppRunner.tap(MIDDLE);
		int zoom = AppConfig.mapView.getZoomLevel();
		int[] xy = tileOf(MIDDLE, zoom);
		// The toast separates zoom, x and y with a backslash and a line break after its heading.
		assertEquals("Координаты плитки:\n zoom=" + zoom + "\\x=" + xy[0] + "\\y=" + xy[1], ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers: taps as the user makes them ----

	private static int[] tileOf(GeoPoint place, int zoom) {
		// The Web Mercator tile of a place: at zoom 11, n = 2048, longitude 27.063 gives (207.063
		// / 360) × 2048 = 1177.96, so x = 1177, and latitude 53.6165 gives y = 661.
		double n = 1 << zoom, lat = Math.toRadians(place.getLatitude());
		return new int[] { (int) ((place.getLongitude() + 180) / 360 * n),
				(int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n) };
	}

	/** Writes the one-colour tile z/x/y.png that holds this place into the folder. */
	private static void tile(File folder, int zoom, GeoPoint place, int colour) throws Exception {
		int[] xy = tileOf(place, zoom);
		// The folder gets the layout zoom/x/y.png; parent folders are created as needed.
		File file = new File(folder, zoom + "/" + xy[0] + "/" + xy[1] + ".png");
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 256; y++)
			for (int x = 0; x < 256; x++)
				image.setRGB(x, y, colour);
		ImageIO.write(image, "png", file);
	}

	/** Pixels of this colour on the screen, once the tiles have come (they load in the background). */
	private static int pixels(MapViewActivity map, int colour) throws Exception {
		AppConfig.mapView.getController().setCenter(MIDDLE);
		int count = 0;
		// Polls up to 50 times, every 100 ms, about 5 s in all, and stops at the first screenshot
		// that has any pixel of the colour.
		for (int tries = 0; count == 0 && tries < 50; tries++) {
			Thread.sleep(100);
			AppRunner.idle();
			BufferedImage shot = ImageIO.read(AppRunner.screenshot(map, "tiles"));
			for (int y = 0; y < shot.getHeight(); y++)
				for (int x = 0; x < shot.getWidth(); x++)
					if ((shot.getRGB(x, y) & 0xffffff) == colour)
						count++;
		}
		return count;
	}

	/** Back, "Закрыть карту?", "Да": the map closes, and Android destroys the finished screen. */
	private static void leave(MapViewActivity map) {
		// Back asks to close the map, and confirming finishes the screen.
		map.onBackPressed();
		AppRunner.confirm("Закрыть карту?");
		assertTrue(map.isFinishing());
		// Robolectric does not destroy a finished activity on its own, so onDestroy is called here
		// to save the view as a device would.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(map);
	}

	/** Taps the row of the settings drawer. */
	private static void row(MapViewActivity map, String title) {
		ListView list = map.listView;
		for (int i = 0; i < list.getCount(); i++) {
			if (((Settings2.Setting) list.getItemAtPosition(i)).title.equals(title)) {
				// A row view is built from the adapter and passed to the click, so listeners that
				// read it find the row they expect.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				AppRunner.idle();
				return;
			}
		}
		// A title not in the drawer fails at once, rather than the next assertion failing for an
		// unclear reason.
		throw new AssertionError("no row " + title);
	}
}
