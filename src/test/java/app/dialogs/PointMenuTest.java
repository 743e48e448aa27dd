package app.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import app.map.style.Waypoint;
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

/** Job 27: the point menu, from a tap on the point on the map and from the points list. */
@RunWith(RobolectricTestRunner.class)
public class PointMenuTest {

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

	private static void tapOn(Waypoint point) {
		AppConfig.mapView.getController().setCenter(point);
		Point p = AppConfig.mapView.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		AppConfig.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		AppConfig.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void markerRenameHideAndDelete() throws Exception {
		AppConfig.folderStore = null; // left by an earlier test's map
		AppConfig.selectedIndex = -1;
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		var point = FormapUtils.pointsOverlay.points.get(0);

		AppConfig.mapView.getController().setZoom(15);
		tapOn(point);
		choose("Изменить маркер");
		choose("Маркер 4");
		assertEquals(String.valueOf(R.drawable.ic_marker_flagred), db("SELECT Style FROM Points"));
		tapOn(point);
		choose("Переименовать");
		InputDialog.inputField.setText("Родник");
		InputDialog.inputDialog.getButton(-1).performClick();
		assertEquals("Родник", db("SELECT Name FROM Points"));
		tapOn(point);
		choose("Скрыть");
		assertFalse(point.isVisibleNow());

		// from the list
		map.findViewById(R.id.btn_tracking).performClick();
		var list = Robolectric.buildActivity(PointsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get().getListView();
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		choose("Удалить");
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		AppRunner.idle();
		assertEquals("0", db("SELECT COUNT(*) FROM Points"));
	}
}
