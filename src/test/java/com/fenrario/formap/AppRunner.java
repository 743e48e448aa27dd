/*
 * Runs the app under Robolectric as a user would. It wipes and mounts the storage folder, starts
 * StubServer and the start screen with every requested permission granted, and opens maps. It also
 * feeds GPS fixes, moves between activities, answers dialogs, taps on the map and queries the open
 * map database. Each step that can post work ends by idling the main looper, so the caller sees
 * its results on return. The usual order is start(), or freshStorage() then launch(), then
 * openMap, then the menu helpers.
 */
package com.fenrario.formap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.dialogs.InputDialog;
import app.dialogs.ListDialogHelper;
import app.mapdata.MapDatabase;
import app.util.AppConfig;

import com.fenrario.formap.activities.MapViewActivity;
import com.fenrario.formap.activities.StartActivity;

import d.b.a.item.BaseItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

/** Starts the app as a user who accepted the permission prompts, with the outside servers on the stand-in. */
public final class AppRunner {
	private AppRunner() {
	}

	/** A new user's device: start() on an empty memory card. */
	public static StartActivity start() throws Exception {
		freshStorage();
		return launch();
	}

	/**
	 * Mounts an empty memory card and returns its Formap folder, for a test that puts files there before
	 * launch(). The app's statics outlive a test, so the map of an earlier test is closed with its folders and the
	 * GPS forgets its satellites.
	 */
	public static File freshStorage() throws Exception {
		MapDatabase.close();
		AppConfig.folderStore = null;
		AppConfig.pointsFolderId = AppConfig.tracksFolderId = -1;
		LegacyGpsStatusShadow.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File formap = new File(AppConfig.formapDir);
		if (formap.exists()) {
			try (Stream<Path> paths = Files.walk(formap.toPath())) {
				// Reverse order puts each path after its children, so files and subfolders are
				// deleted before the folder that holds them. The root goes too and is recreated
				// below.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		formap.mkdirs();
		return formap;
	}

	/** Starts the app on the card as it is. */
	public static StartActivity launch() throws Exception {
		StubServer.start();
		// background tasks run in order, so a test sees their results once the main looper is idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every permission the manifest requests is granted up front, so no prompt stops the start
		// screen.
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.fenrario.formap", PackageManager.GET_PERMISSIONS);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
		// setup() takes the activity through create, start and resume, and visible() attaches its
		// window so its views get laid out.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
		idle();
		return start;
	}

	/**
	 * Taps the map NAME in the start list and returns the map screen. Begins behind the licence check: the
	 * test itself opens the file and hands it to MapDatabase, as a registered copy would be let through.
	 */
	public static MapViewActivity openMap(StartActivity start, String name) {
		return openMap(start, name, file -> {});
	}

	/** openMap with the file first prepared by the test (rows it needs as input). */
	public static MapViewActivity openMap(StartActivity start, String name, Consumer<SQLiteDatabase> prepare) {
		ListView list = start.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			BaseItem item = (BaseItem) list.getItemAtPosition(i);
			if (item.title.equals(name)) {
				// The row's value is the map file's path. Opening the file before the click lets
				// prepare change rows that the map screen will then read.
				MapDatabase._database = SQLiteDatabase.openDatabase((String) item.value, null, SQLiteDatabase.OPEN_READWRITE);
				prepare.accept(MapDatabase._database);
				list.performItemClick(list.getChildAt(i), i, i);
				idle();
				// This throws an AssertionError if the next started activity is not the map
				// screen.
				return next(start, MapViewActivity.class);
			}
		}
		throw new AssertionError("no map " + name);
	}

	/** A GPS fix, as the receiver would report it. */
	public static Location fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		// The fix is stamped with the current time, and idle lets the app's location listeners run
		// before the method returns.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle();
		return location;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one started last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each started
		// screen can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
		}
		// The screen is built from that same intent, so it sees the extras its caller set.
		T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		idle();
		return activity;
	}

	/** Hands the result of the screen FROM back to the screen TO that started it, as Android does. */
	public static void result(Activity to, Activity from) {
		// The result code and data are those the screen FROM set, and its own starting intent is
		// passed as the request.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** The first value that the SQL query gives on the open map. */
	public static String db(String sql, Object... args) {
		// Every argument is bound as text through String.valueOf, so a null argument becomes the
		// string "null".
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = String.valueOf(args[i]);
		// stringForQuery returns the first column of the first row, and throws when the query
		// returns no row.
		return DatabaseUtils.stringForQuery(MapDatabase.openDatabase(), sql, values);
	}

	/** Taps the item with this title in the list of the latest AlertDialog. */
	public static void choose(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// A DialogItem row is matched by its title and any other row by toString; only an
			// exact match counts.
			if (title.equals(row instanceof ListDialogHelper.DialogItem ? ((ListDialogHelper.DialogItem) row).title.toString() : row.toString())) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	/** The message of the latest AlertDialog. */
	public static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Answers the latest AlertDialog with its positive button. */
	public static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** yes() to the latest AlertDialog, which must have this title. */
	public static void confirm(String title) {
		assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		yes();
	}

	/** Types the text into the InputDialog shown and answers OK. */
	public static void input(String text) {
		// The first idle lets pending work that shows the dialog run before its field and button
		// are used.
		idle();
		InputDialog.inputField.setText(text);
		InputDialog.inputDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Where this place is on the map view. */
	public static Point pixel(GeoPoint place) {
		// The pixel depends on the current projection, so it changes after any zoom or move;
		// tap(GeoPoint) recomputes it on every call.
		return AppConfig.mapView.getProjection().toPixels(place, null);
	}

	/** A finger tap on the map at this place. */
	public static void tap(GeoPoint place) {
		Point at = pixel(place);
		tap(AppConfig.mapView, at.x, at.y);
	}

	/** A finger tap on the view at (x, y); the map confirms it after the double-tap timeout, so 500 ms pass. */
	public static void tap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		// Both events share the same down time, and the up follows 50 ms later, which makes a
		// short press.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The view drawn into a bitmap of its size. */
	public static Bitmap draw(View view) {
		// Width and height are kept at least 1, because a bitmap of zero size can't be created for
		// a view that isn't laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Draws the whole window, decor included, into target/screenshots/NAME.png under the working
	 * directory and returns that file. PNG is lossless, so the quality 100 has no effect.
	 */
	public static File screenshot(Activity activity, String name) throws Exception {
		Bitmap bitmap = draw(activity.getWindow().getDecorView());
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
