package app.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.ListView;
import app.gps.Track;
import app.mapdata.MapDatabase;
import app.support.FormapUtils;
import app.util.AppConfig;
import com.fenrario.formap.*;
import com.fenrario.formap.activities.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 29: the track menu, from the tracks list and from a tap on the track on the map. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {

	private static String db(String sql) {
		return DatabaseUtils.stringForQuery(MapDatabase.openDatabase(), sql, null);
	}

	private static void choose(String title) {
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < menu.getCount(); i++)
			if (((ListDialogHelper.DialogItem) menu.getItemAtPosition(i)).title.equals(title))
				menu.performItemClick(null, i, i);
		AppRunner.idle();
	}

	private static void listMenu(MapViewActivity map) {
		map.findViewById(R.id.btn_coordinates).performClick();
		Robolectric.buildActivity(TracksActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().visible().get().getListView().performItemClick(null, 0, 0);
	}

	private static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Draws the map at the track's start (where a tap finds the track), then taps there. */
	private static void tapOn(Track track) {
		var map = AppConfig.mapView;
		map.getController().setCenter(track.get(0));
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		Point p = map.getProjection().toPixels(track.get(0), null);
		tap(map, p.x, p.y);
	}

	@Test
	public void renameColourHideAndDelete() throws Exception {
		AppConfig.folderStore = null; // left by an earlier test's map
		AppConfig.lastIndex = -1;
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		var track = FormapUtils.lineLayer.tracks.get(0);

		listMenu(map);
		choose("Переименовать");
		InputDialog.inputField.setText("Обход");
		InputDialog.inputDialog.getButton(-1).performClick();
		assertEquals("Обход", db("SELECT Name FROM Tracks"));
		listMenu(map);
		choose("Выбор цвета");
		var wheel = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		tap(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2 + wheel.getWidth() / 3); // a quarter round the wheel
		tap(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2); // the centre confirms
		assertEquals(String.valueOf(0xFF7F00FF), db("SELECT Color FROM Tracks"));

		AppConfig.mapView.getController().setZoom(15);
		tapOn(track);
		choose("Скрыть");
		assertFalse(track.isVisible());

		listMenu(map);
		choose("Удалить");
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		AppRunner.idle();
		assertEquals("0", db("SELECT COUNT(*) FROM TrackPoints"));
	}
}
