/*
 * Static helpers shared by the map screens: they find overlays on the shared map view, fill map
 * buckets and theme lists from the map database, format times and coordinates, write track, point
 * and report text files, build dialogs and route menu actions. Most methods reach the global
 * AppConfig state (map view, theme, folders, recorders) and the public static layer fields, so the
 * map view and database must be set up before they are called. Licence handling is a pair:
 * activateDevice posts to the server and stores the answer only after verifySerialNumber accepts
 * it for this device.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.MapViewActivity;
import com.fenrario.formap.activities.SmsLocationShareActivity;
import com.fenrario.formap.gps.SatellitesActivity;

import app.dialogs.ConfirmDialog;
import app.dialogs.DamagedTreeGroupsDialog;
import app.dialogs.DialogUtils;
import app.dialogs.ListDialogHelper;
import app.dialogs.MapItemSelectListener;
import app.map.layer.DatabaseLayer;
import app.map.layer.LineLayer;
import app.map.layer.MeasureOverlay;
import app.map.layer.OverlayLayer;
import app.map.layer.PointsOverlay;
import app.map.layer.PositionLayer;
import app.map.layers.MapFlingOverlay;
import app.map.layers.OnlineMapProvider;
import app.map.layers.ProviderConfig;
import app.map.layers.TileType;
import app.map.style.Bucket;
import app.map.style.MapFeature;
import app.map.style.PointLabel;
import app.map.style.ThemeStore;
import app.map.style.TrackPoint;
import app.map.style.Waypoint;
import app.mapdata.MapDatabase;
import app.tree.cache.DailyCache;
import app.tree.cache.TreeCatalog;
import app.tree.cache.TreeRecord;
import app.util.AppConfig;
import app.util.FileUtils;
import app.util.Settings2;
import app.util.SettingChoiceListener;
import app.util.ShareRedrawListener;

import d.b.a.item.BaseItem;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The map's shared layers and the helpers the screens call.
 */
public class FormapUtils {

	/**
	 * Read by the action menu, whose item 0 turns its crosshair on.
	 */
	public static PointsOverlay pointsOverlay;
	public static LineLayer lineLayer;
	public static PositionLayer positionLayer;
	public static Activity currentActivity;
	public static Waypoint currentPoint;
	public static long lastUpdateTime;

	/**
	 * The licence server (placeholder address: the real server is not reachable from here).
	 */
	public static String activationUrl = "https://register.example/activate";

	public static List<Overlay> getMapOverlays() {
		return AppConfig.mapView.getOverlays();
	}

	public static MeasureOverlay findMeasureOverlay() {
		return findOverlay(MeasureOverlay.class);
	}

	public static MapFlingOverlay findTilesOverlay() {
		return findOverlay(MapFlingOverlay.class);
	}

	/**
	 * Returns the first overlay of the type in drawing-list order, or null when the map has none,
	 * so the finders above return null on a map without that overlay.
	 */
	private static <T extends Overlay> T findOverlay(Class<T> type) {
		for (Overlay overlay : getMapOverlays())
			if (type.isInstance(overlay))
				return type.cast(overlay);
		return null;
	}

	/**
	 * The polygon layer that takes the themes: the one shown with the database view.
	 */
	public static OverlayLayer findPolygonOverlay() {
		// The first matching layer in overlay order wins; without one the result is null.
		for (Overlay overlay : getMapOverlays()) {
			if (overlay instanceof OverlayLayer) {
				OverlayLayer layer = (OverlayLayer) overlay;
				if (layer.useDbView && layer.type == DatabaseLayer.ShapeType.Polygon)
					return layer;
			}
		}
		return null;
	}

	/**
	 * Reads the Features row of this layer and bucket. Offsets of a shape layer hold per shape
	 * {objectId, byte length, flags}, Data the shapes back to back; offsets of a text layer hold
	 * per label {byte length, lonE6, latE6}, Data the cp1251 texts back to back.
	 */
	public static void loadBucketFeatures(OverlayLayer layer, Bucket bucket, boolean invalidate) {
		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db != null) {
			// With no projection all columns come back, so the blobs are read by position: column
			// 3 is the offsets and column 4 the data. Only the first matching row is used.
			Cursor cursor = db.query("Features", null, "[LayerId] = ? AND [BucketId] = ?",
					new String[] { String.valueOf(layer.layerId), String.valueOf(bucket.bucketId) }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					byte[] offsets = cursor.getBlob(3);
					byte[] data = cursor.getBlob(4);
					if (offsets != null && data != null) {
						DataInputStream offsetStream = new DataInputStream(new ByteArrayInputStream(offsets));
						DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
						// Every offset entry is three 4-byte ints, so 36 bytes mean 3 entries; a
						// tail shorter than 12 bytes is ignored.
						int count = offsets.length / 12;
						try {
							if (layer.type == DatabaseLayer.ShapeType.Polygon || layer.type == DatabaseLayer.ShapeType.Polyline) {
								for (int i = 0; i < count; i++) {
									int objectId = offsetStream.readInt();
									byte[] buffer = new byte[offsetStream.readInt()];
									// The flags int is read only to keep the offset stream on the
									// next entry.
									offsetStream.readInt();
									// Shapes lie back to back, so each read takes exactly its
									// length and leaves the data stream on the next shape.
									dataStream.readFully(buffer);
									bucket.features.add(new MapFeature(objectId, buffer, layer.fillColor, layer.lineColor,
											layer.hatchStyle, layer.lineStyle, layer.lineWidth));
								}
							} else if (layer.type == DatabaseLayer.ShapeType.Text) {
								// cp1251 has one byte per character, so byte lengths are text positions.
								String text = new String(data, "cp1251");
								int position = 0;
								for (int i = 0; i < count; i++) {
									int length = offsetStream.readInt();
									int x = offsetStream.readInt();
									int y = offsetStream.readInt();
									// A zero length adds no label and does not move position:
									// lengths 2, 0, 3 over "ABCDE" give "AB" and "CDE".
									if (length > 0) {
										bucket.labels.add(new PointLabel(x, y, text.substring(position, position + length)));
										position += length;
									}
								}
							}
						} catch (Exception e) {
							// A damaged record ends the reading; what was read is kept.
						}
					}
				}
			} finally {
				cursor.close();
			}
			// Theme levels are set only after all features are in, and only when the theme's
			// colours are loaded.
			if (layer.useDbView && layer.type == DatabaseLayer.ShapeType.Polygon && AppConfig.theme.colors != null)
				bucket.setFeatureLevels(AppConfig.theme.colors, layer.fillColor);
		}
		// Set even when the database could not be opened or no row matched, so the bucket counts
		// as loaded with no features.
		bucket.filled = true;
		// postInvalidate lets this run off the UI thread.
		if (invalidate)
			AppConfig.mapView.postInvalidate();
	}

	/**
	 * Steps of a theme from ThemeBreaks: 1 SQL condition, 2 caption, 4 fill colour, 5 count. Steps
	 * with no objects are left out.
	 */
	public static List<ThemeStore.ThemeItem> loadThemeItems(int themeId) {
		List<ThemeStore.ThemeItem> items = new ArrayList<ThemeStore.ThemeItem>();
		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db != null) {
			// Columns are read by position from every step row of the theme, in the order the
			// query returns them; without a database the list is empty.
			Cursor cursor = db.query("ThemeBreaks", null, "[Id] = ?", new String[] { String.valueOf(themeId) }, null, null, null);
			try {
				while (cursor.moveToNext()) {
					int count = cursor.getInt(5);
					if (count > 0)
						items.add(new ThemeStore.ThemeItem(cursor.getString(1), cursor.getString(2), cursor.getInt(4), count));
				}
			} finally {
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * The ThemeColors blob: per entry the shape id and its colour, as ThemeStore.load reads them.
	 */
	public static byte[] serializeColors(HashMap<Integer, Integer> colors) throws IOException {
		// Each entry becomes two big-endian ints, 8 bytes, in the map's iteration order: {5:
		// 0x00FF00} gives 00 00 00 05 00 00 FF 00, and an empty map gives an empty array.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Map.Entry<Integer, Integer> entry : colors.entrySet()) {
			out.writeInt(entry.getKey());
			out.writeInt(entry.getValue());
		}
		out.close();
		return bytes.toByteArray();
	}

	public static String formatTime(long time) {
		return formatDate(time, "HH:mm");
	}

	public static String formatDateTime(long time) {
		return formatDate(time, "dd.MM.yy HH:mm");
	}

	public static String formatDateTimeShort(long time) {
		return formatDate(time, "dd.MM HH:mm");
	}

	private static String formatDate(long time, String pattern) {
		// Time 0 stands for unknown and gets the fixed text instead of a date; the pattern uses
		// the default locale and time zone.
		return time == 0 ? "не определено" : new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Degrees, minutes and seconds: 53.9 gives 53° 54' 00", -27.5 gives -28° 30' 00".
	 */
	public static String formatCoordinates(GeoPoint point) {
		return formatAngle(point.getLatitudeE6() / 1E6) + "; " + formatAngle(point.getLongitudeE6() / 1E6);
	}

	private static String formatAngle(double angle) {
		// Brings the angle into -180..180 first, so 190 becomes -170.
		while (angle < -180)
			angle += 360;
		while (angle > 180)
			angle -= 360;
		// Whole seconds, rounded, so that 53.9 is not shown as 53° 53' 59"; degrees are floored.
		long seconds = Math.round(angle * 3600);
		// floorDiv and floorMod keep minutes and seconds non-negative for negative angles: -27.5
		// is -99000 seconds, which gives -28 degrees with 1800 seconds left over, that is 30
		// minutes.
		return String.format("%d° %02d' %02d\"", Math.floorDiv(seconds, 3600), Math.floorMod(seconds, 3600) / 60, Math.floorMod(seconds, 60));
	}

	public static String describePoint(TrackPoint point) {
		return formatCoordinates(point);
	}

	/**
	 * Writes a text file to Formap/Треки (or Точки)/<map>/<folder path>/<name>.txt: tab-separated,
	 * CRLF, one Waypoint line per point. Tracks are exported from the folder shown in the tracks
	 * list, points from the one shown in the points list.
	 */
	public static boolean exportTrack(Context context, List<? extends TrackPoint> points, String name, boolean isTrack) {
		// An empty list writes no file and reports failure.
		if (points.size() == 0)
			return false;
		int folderId = isTrack ? AppConfig.tracksFolderId : AppConfig.pointsFolderId;
		// Any backslashes in the folder path become slashes for the file system path.
		String folderPath = AppConfig.loadFolders().getById(folderId).getPath().replace("\\", "/");
		File dir = new File(AppConfig.formapDir + (isTrack ? "Треки" : "Точки") + "/" + MapDatabase.dbFileName + "/" + folderPath);
		// A missing folder is created; if that fails, false is returned before any file is opened.
		if (!dir.isDirectory() && !dir.mkdirs())
			return false;
		File file = new File(dir, textFileName(name));
		try {
			FileWriter writer = new FileWriter(file);
			writer.append("Datum\tWGS 84\r\n");
			writer.append("\r\n");
			writer.append("Header\tName\tTime\tType\tPosition\tAccuracy\tManual\r\n");
			writer.append("\r\n");
			int i = 0;
			for (TrackPoint point : points) {
				// Track points are numbered from 0; for points the list must hold Waypoints, whose
				// names are written.
				String pointName = isTrack ? String.valueOf(i++) : ((Waypoint) point).name;
				double lat = point.getLatitudeE6() / 1E6, lon = point.getLongitudeE6() / 1E6;
				String ns = lat > 0 ? "N" : "S";
				String we = lon > 0 ? "E" : "W";
				lat = Math.abs(lat);
				lon = Math.abs(lon);
				// Degrees and decimal minutes with hemisphere letters: 53.6165 is N53 36.990, and
				// 5.5 minutes print as 05.500 because the width is zero-padded to six.
				String position = String.format(Locale.US, "%s%d %06.3f %s%d %06.3f", ns, (int) lat, (lat - (int) lat) * 60,
						we, (int) lon, (lon - (int) lon) * 60);
				writer.append(String.format(Locale.US, "Waypoint\t%s\t%s\tUser Waypoint\t%s\t%.1f\t%d\r\n", pointName,
						formatDateTimeShort(point.time), position, point.accuracy, point.manual ? 1 : 0));
			}
			writer.close();
			return true;
		} catch (IOException e) {
			// Any write error prints its trace and the method returns false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A list of the choices; the picked one is written into the setting. An empty list shows
	 * nothing.
	 */
	public static void showOptionsDialog(Context context, BaseItem[] items, Settings2.Setting setting, String title, ListView list) {
		if (items.length == 0)
			return;
		// Titles keep the item order, so the position the listener gets is the index into items.
		String[] titles = new String[items.length];
		for (int i = 0; i < items.length; i++)
			titles[i] = items[i].title;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(titles, new SettingChoiceListener(items, setting, list));
		builder.create().show();
	}

	/**
	 * The tile sources: with allProviders the online maps, then the tile folders of the services
	 * (a service folder and its area folders) and the snapshots. Without it only the folders; the
	 * map then zooms to the area of the chosen one.
	 */
	public static Dialog createFormapDialog(Activity activity, boolean allProviders, DialogInterface.OnDismissListener listener) {
		ArrayList<ProviderConfig> items = new ArrayList<ProviderConfig>();
		if (allProviders)
			for (String name : OnlineMapProvider.mapNames)
				items.add(new ProviderConfig(TileType.Online, name));
		File services = new File(AppConfig.servicesDir);
		if (services.isDirectory()) {
			for (File service : FileUtils.listSubdirectories(services)) {
				items.add(new ProviderConfig(TileType.Offline, service.getName()));
				// Area folders whose whole name is an integer are left out: a service folder S
				// with areas 12 and north adds only S and S/north.
				for (File area : FileUtils.listSubdirectories(service))
					if (parseFolderId(area) == -1)
						items.add(new ProviderConfig(TileType.Offline, service.getName() + "/" + area.getName()));
			}
		}
		File snapshots = new File(AppConfig.snapshotsDir);
		if (snapshots.isDirectory())
			for (File snapshot : FileUtils.listSubdirectories(snapshots))
				items.add(new ProviderConfig(TileType.Raster, snapshot.getName()));

		Resources resources = activity.getResources();
		ListDialogHelper helper = new ListDialogHelper(activity);
		for (int i = 0; i < items.size(); i++)
			helper.addItem(resources, items.get(i).name, -1, i);
		helper.listener = new MapItemSelectListener(items, allProviders);
		Dialog dialog = helper.createDialog(allProviders ? "Выбор подложки" : "Сохраненная область");
		if (listener != null)
			dialog.setOnDismissListener(listener);
		return dialog;
	}

	/**
	 * Shows a message with a check option (R.id.option) and an OK button (R.id.btn_ok); both
	 * report to the listener.
	 */
	public static Dialog createInfoDialog(Context context, String title, String message, String optionText, View.OnClickListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 10 dp turned into pixels for the screen density.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView text = new TextView(context);
		text.setText(message);
		layout.addView(text);

		CheckedTextView option = new CheckedTextView(context);
		option.setId(R.id.option);
		option.setText(optionText);
		TypedValue checkMark = new TypedValue();
		// When the theme has no multiple-choice indicator, the option shows without a check mark.
		if (context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, checkMark, true))
			option.setCheckMarkDrawable(checkMark.resourceId);
		// A CheckedTextView does not toggle itself on click, so the shared listener tells the two
		// views apart by id and must set the check itself.
		option.setOnClickListener(listener);
		layout.addView(option);

		Button ok = new Button(context);
		ok.setId(R.id.btn_ok);
		ok.setText("OK");
		ok.setOnClickListener(listener);
		layout.addView(ok);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(scroll);
		// The dialog is already shown when returned; the caller keeps it only to dismiss it.
		dialog.show();
		return dialog;
	}

	/**
	 * The map's action menu.
	 */
	public static void onActionSelected(MapViewActivity activity, int id) {
		// Ids with no case, such as 3 and 5, do nothing.
		switch (id) {
		case 0:
			pointsOverlay.crosshairActive = true;
			AppConfig.refreshMap();
			break;
		// Items 1 and 7, like 2 and 8, start the same recording and differ only in the flag
		// passed; nothing starts when the GPS check fails.
		case 1:
		case 7:
			if (AppConfig.getLocationTracker().checkGpsEnabled())
				AppConfig.trackRecorder.startManualRecording(id == 7);
			break;
		case 2:
		case 8:
			if (AppConfig.getLocationTracker().checkGpsEnabled())
				AppConfig.trackRecorder.startRecording("Трек " + formatTime(System.currentTimeMillis()), id == 8);
			break;
		case 4:
			activity.startActivity(new Intent(activity, SatellitesActivity.class));
			break;
		case 6:
			MeasureOverlay measure = findMeasureOverlay();
			measure.measuring = true;
			// The start point is cleared so the measurement begins afresh.
			measure.startWaypoint = null;
			DialogUtils.showDialog(activity, "Линейка",
					"1. Перемещая карту, наведите крестик на начальную точку.\n\n" +
					"2. Нажмите на крестик, чтобы зафиксировать точку.\n\n" +
					"3. Перемещая карту, наведите крестик на конечную точку и снимите отсчет.\n\n" +
					"Для выхода из режима нажмите кнопку 'Назад'.", null);
			AppConfig.refreshMap();
			break;
		case 9:
			new DamagedTreeGroupsDialog(activity).show();
			break;
		}
	}

	/**
	 * The actions on a shared position: 0 call, 1 show on the map, 2 navigate to it.
	 */
	public static void handleAction(String phone, Waypoint point, Activity activity, int id) {
		switch (id) {
		case 0:
			// ACTION_DIAL only opens the dialler with the number filled in; the user places the
			// call.
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			break;
		case 1:
			point.showOnMap(activity);
			break;
		case 2:
			findMeasureOverlay().startWaypointNavigation(activity, point);
			break;
		}
	}

	/**
	 * An "fmp&lat;lon&" message: the position goes into today's cache under the sender, then the
	 * map shows it (after asking, if location sharing is off).
	 */
	public static void readSmsAndSendCoordinates(String author, String contactName, String body) {
		// The coordinates lie between the first and the last '&': "fmp&53.9;27.5&" gives
		// "53.9;27.5". The body must hold two '&', otherwise substring throws.
		String coords = body.substring(body.indexOf('&') + 1, body.lastIndexOf('&'));
		// Stored before any prompt, so the position is kept even if the user declines.
		DailyCache.getInstance(AppConfig.appContext).put(author, contactName, coords, System.currentTimeMillis());
		if (!SmsLocationShareActivity.trackingEnabled) {
			if (AppConfig.mapActivity != null)
				ConfirmDialog.showConfirm(AppConfig.mapActivity, "Получены координаты",
						"Получены координаты от охотников запустить модуль загонной охоты ?", new ShareRedrawListener());
		} else if (AppConfig.mapView != null) {
			AppConfig.mapView.postInvalidate();
		}
	}

	public static String getTempFilePath() {
		return AppConfig.formapDir + "temp.tmp";
	}

	public static int parseFolderId(File file) {
		return parseLeadingNumber(file.getName());
	}

	public static int parseLeadingNumber(String text) {
		try {
			// The whole name must be an integer: "12" gives 12, "12a" gives -1, and a name "-1"
			// cannot be told apart from a non-number.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Damaged-trees report of one group: the group's fields, then a table of the trees with their
	 * position and the attributes in catalog order.
	 */
	public static void writeReport(TreeCatalog catalog, List<TreeRecord> records) throws Exception {
		File dir = new File(AppConfig.reportsDir);
		dir.mkdirs();
		// A null or empty group number names the file Отчет.txt.
		String name = catalog.number == null || catalog.number.length() == 0 ? "Отчет" : catalog.number;
		FileWriter writer = new FileWriter(new File(dir, textFileName(name)));
		try {
			writer.append("Группа\t").append(catalog.number).append("\r\n");
			writer.append("Лесничество\t").append(catalog.species).append("\r\n");
			writer.append("Квартал\t").append(catalog.condition).append("\r\n");
			writer.append("Выдел\t").append(catalog.location).append("\r\n");
			writer.append("\r\n");
			writer.append("Широта\tДолгота");
			// The same keySet order is used for the header and for every row, so cells stay under
			// their headers; a missing value leaves an empty cell.
			for (String key : catalog.attributes.keySet())
				writer.append("\t").append(key);
			writer.append("\r\n");
			for (TreeRecord record : records) {
				// Locale.US keeps the decimal point: 53.6165 becomes 53.616500.
				writer.append(String.format(Locale.US, "%.6f\t%.6f", record.latitude, record.longitude));
				for (String key : catalog.attributes.keySet()) {
					String value = record.attributes.get(key);
					writer.append("\t").append(value != null ? value : "");
				}
				writer.append("\r\n");
			}
		} finally {
			writer.close();
		}
	}

	/** NAME.txt, with the characters a file name can't hold replaced by '-'. */
	private static String textFileName(String name) {
		// Dots are replaced too, so "01.05.2024" becomes "01-05-2024.txt".
		return name.replaceAll("[/\\\\?%*:|\"<>.]", "-") + ".txt";
	}

	public static String getDeviceIdentifier(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing id becomes the empty string, so the hash and the request still get a value.
		return id != null ? id : "";
	}

	/**
	 * True only for the value the licence server issued for this device: the HMAC-SHA256 of the
	 * device identifier under the server's secret, Base64. The secret is no part of the sources
	 * (a release build brings it as the string resource "licence_secret"); without it no value
	 * passes.
	 */
	public static boolean verifySerialNumber(Context context, String storedHash) {
		if (storedHash == null || storedHash.length() == 0)
			return false;
		int secretId = context.getResources().getIdentifier("licence_secret", "string", context.getPackageName());
		// getIdentifier returns 0 when the resource is absent.
		if (secretId == 0)
			return false;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(context.getString(secretId).getBytes("UTF-8"), "HmacSHA256"));
			byte[] issued = mac.doFinal(getDeviceIdentifier(context).getBytes("UTF-8"));
			// Any failure, such as bad Base64, gives false; MessageDigest.isEqual compares the
			// whole arrays, and a length mismatch is false.
			return MessageDigest.isEqual(issued, Base64.decode(storedHash, Base64.NO_WRAP));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sends the device identifier and the serial to the licence server. Only an answer that
	 * verifies for this device is stored (SECURE db_val, db_val_h); a refusal, a wrong answer or
	 * no connection stores nothing and throws IOException.
	 */
	public static void activateDevice(Context context, int serial) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(activationUrl).openConnection();
		try {
			// 15 s to connect and 15 s per read before an exception ends the call.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Form-encoded body; the serial is a number and needs no encoding.
			String request = "device=" + URLEncoder.encode(getDeviceIdentifier(context), "UTF-8") + "&serial=" + serial;
			OutputStream out = connection.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Activation refused: " + connection.getResponseCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// Only the first line of the answer counts, trimmed of surrounding spaces.
			String answer = reader.readLine();
			reader.close();
			if (answer == null || !verifySerialNumber(context, answer.trim()))
				throw new IOException("Activation refused");
			// commit writes synchronously, so the values are stored when the method returns.
			context.getSharedPreferences("SECURE", Context.MODE_PRIVATE).edit()
					.putInt("db_val", serial)
					.putString("db_val_h", answer.trim())
					.commit();
		} finally {
			// Runs on every path, including the thrown refusals.
			connection.disconnect();
		}
	}
}
