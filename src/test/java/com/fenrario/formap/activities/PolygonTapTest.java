/*
 * Checks taps on map polygons. On the demo map with full access, a first tap highlights a stand in
 * near-white pixels, and a second tap on the same spot opens its stand record; the record's
 * general, species and group sections are read back as text. Other tests feed in a stand record
 * that starts with an empty shape, a map with no Units rows, a stand picture drawn off screen, and
 * the attribute screen of the other map. The static access level is set inside each test and reset
 * after it.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import app.stand.view.Stand;
import app.stand.view.StandView;
import app.stand.view.Tree;
import app.util.AppConfig;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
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
		// accessLevel is static and outlives each test, so any test that raised it to Full is
		// brought back to Limited here.
		AppConfig.accessLevel = AppConfig.AccessLevel.Limited;
	}

	@Test
	public void standData() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)");
		// A pixel counts as highlight when every channel is above 240; the count is 0 before any
		// tap.
		IntPredicate white = c -> Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240;
		assertEquals(0, LegendTest.stand2(white));
		AppRunner.tap(new GeoPoint(53.8560, 27.8118));
		// The first tap only highlights the stand and queues no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertTrue(LegendTest.stand2(white) > 0);
		AppRunner.tap(new GeoPoint(53.8560, 27.8118));
		// A second tap on the same point clears the highlight and starts the stand record screen
		// read below.
		assertEquals(0, LegendTest.stand2(white));
		DbViewActivity stand = LegendTest.started(DbViewActivity.class).get();

		String general = LegendTest.rows(stand.findViewById(R.id.content_general));
		assertTrue(general, general.startsWith("Квартал:=13;Бонитет:=I;Тип леса:=Ельник кисличный;Преобладающая порода:=Ель;"));
		assertTrue(general, general.endsWith("Площадь:=11.6 га;"));
		ViewGroup species = stand.findViewById(R.id.content_species);
		assertEquals(2, species.getChildCount());
		assertTrue(LegendTest.rows(species.getChildAt(1).findViewById(R.id.tableSpecies)).startsWith("Коэффициент состава=3;Порода=Береза;Возраст, лет=55;"));
		assertEquals("10.Состав;Порода:=Ель;", LegendTest.rows(stand.findViewById(R.id.content_groups)));
	}

	@Test
	public void emptyShapeFirst() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)", file -> { // the stands' record begins with a shape of no points
			try (Cursor c = file.rawQuery("SELECT Offsets FROM Features WHERE LayerId = 1", null)) {
				c.moveToFirst();
				ContentValues values = new ContentValues();
				// Three big-endian ints, 12 bytes in all, go in front of the existing Offsets blob
				// of the layer-1 features, so the buffer is the old length plus 12.
				values.put("Offsets", ByteBuffer.allocate(12 + c.getBlob(0).length).putInt(99).putInt(0).putInt(0).put(c.getBlob(0)).array());
				file.update("Features", values, "LayerId = 1", null);
			}
		});
		AppRunner.tap(new GeoPoint(53.8560, 27.8118));
		// Even with the empty shape first, the tap must still light up the stand.
		assertTrue(LegendTest.stand2(c -> Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240) > 0);
	}

	@Test
	public void standView() {
		Tree pine = new Tree();
		pine.attributes.get(1).value = 5; // _10KF, the coefficient
		pine.attributes.get(2).value = 100100; // _10MR, pine
		pine.attributes.get(4).value = 20; // _10H
		Stand stand = new Stand();
		stand.trees = new ArrayList<>(Arrays.asList(pine));
		StandView view = new StandView(RuntimeEnvironment.getApplication());
		view.setStand(stand);
		// The view is laid out at 400 × 160 by hand so that it can be drawn without a window.
		view.layout(0, 0, 400, 160);
		Bitmap drawn = AppRunner.draw(view);
		int green = 0;
		// Every pixel is scanned, counting those with green above 100 and red below 100.
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 160; y++)
				green += Color.green(drawn.getPixel(x, y)) > 100 && Color.red(drawn.getPixel(x, y)) < 100 ? 1 : 0;
		assertTrue(green > 0); // the pine pictures
	}

	@Test
	public void standWithoutData() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		// With every row of Units deleted, the map still opens and two taps still open the stand
		// record, but its general section comes out empty.
		AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)", file -> file.execSQL("DELETE FROM Units"));
		AppRunner.tap(new GeoPoint(53.8560, 27.8118));
		AppRunner.tap(new GeoPoint(53.8560, 27.8118));
		DbViewActivity stand = LegendTest.started(DbViewActivity.class).get();
		assertEquals("", LegendTest.rows(stand.findViewById(R.id.content_general)));
	}

	@Test
	public void attributes() throws Exception {
		// This test does not set the access level, so it runs at whatever is in force, which is
		// Limited after any earlier test here. It uses the other map, where the second tap opens
		// the attribute screen.
		AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
		AppRunner.tap(new GeoPoint(53.6160, 27.0608));
		AppRunner.tap(new GeoPoint(53.6160, 27.0608));
		AttributesActivity attributes = LegendTest.started(AttributesActivity.class).get();
		assertEquals("__FMPID__:=1;Квартал:=7;Площадь:=5.8 га;Порода:=Ель;", LegendTest.rows(attributes.findViewById(R.id.content_general)));
	}
}
