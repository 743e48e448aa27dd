package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppConfig;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { LegendTest.RealTabHost.class, LegendTest.RealTabSpec.class })
public class PolygonTapTest {

	@After
	public void limited() {
		AppConfig.accessLevel = AppConfig.AccessLevel.Limited;
	}

	@Test
	public void standData() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)");
		assertEquals(0, whitePixels());
		tap(53.8560, 27.8118);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertTrue(whitePixels() > 0);
		tap(53.8560, 27.8118);
		assertEquals(0, whitePixels());
		DbViewActivity stand = next(DbViewActivity.class);

		String general = rows(stand.findViewById(R.id.content_general));
		assertTrue(general, general.startsWith("Квартал:=13;Бонитет:=I;Тип леса:=Ельник кисличный;Преобладающая порода:=Ель;"));
		assertTrue(general, general.endsWith("Площадь:=11.6 га;"));
		ViewGroup species = stand.findViewById(R.id.content_species);
		assertEquals(2, species.getChildCount());
		assertTrue(rows(species.getChildAt(1).findViewById(R.id.tableSpecies)).startsWith("Коэффициент состава=3;Порода=Береза;Возраст, лет=55;"));
		assertNotNull(((ImageView) species.getChildAt(1).findViewById(R.id.imageSpecies)).getDrawable());
		assertEquals("10.Состав;Порода:=Ель;", rows(stand.findViewById(R.id.content_groups)));
	}

	@Test
	public void attributes() throws Exception {
		AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		tap(53.6160, 27.0608);
		tap(53.6160, 27.0608);
		AttributesActivity attributes = next(AttributesActivity.class);
		assertEquals("__FMPID__:=1;Квартал:=7;Площадь:=5.8 га;Порода:=Ель;", rows(attributes.findViewById(R.id.content_general)));
	}

	/** A finger tap on the map at this place; the map confirms it once no second tap follows. */
	private static void tap(double latitude, double longitude) {
		MapView view = AppConfig.mapView;
		Point p = view.getProjection().toPixels(new GeoPoint(latitude, longitude), null);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static <T extends Activity> T next(Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().visible().get();
	}

	/** The rows of a table as "name=value;". */
	private static String rows(ViewGroup table) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				b.append(j > 0 ? "=" : "").append(((TextView) row.getChildAt(j)).getText());
			}
			b.append(';');
		}
		return b.toString();
	}

	/** White pixels of the selection hatch inside the second stand, away from labels, track and point. */
	private static int whitePixels() {
		Bitmap bitmap = Bitmap.createBitmap(AppConfig.mapView.getWidth(), AppConfig.mapView.getHeight(), Bitmap.Config.ARGB_8888);
		AppConfig.mapView.draw(new Canvas(bitmap));
		Point from = AppConfig.mapView.getProjection().toPixels(new GeoPoint(53.8565, 27.8110), null);
		Point to = AppConfig.mapView.getProjection().toPixels(new GeoPoint(53.8555, 27.8125), null);
		int count = 0;
		for (int x = from.x; x < to.x; x++) {
			for (int y = from.y; y < to.y; y++) {
				int c = bitmap.getPixel(x, y);
				if (Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240) count++;
			}
		}
		return count;
	}
}
