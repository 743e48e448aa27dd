/*
 * Checks the map themes screen on the demo district with full access, which is reset to Limited
 * afterwards. Reverting must paint two sample points green. Choosing the first theme, the dominant
 * species, must close the screen and repaint those points in two different colours. Each colour is
 * read from a fresh drawing of the map at the point's pixel, which needs native graphics mode.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.widget.ListView;

import app.util.AppConfig;
import d.b.a.item.BaseItem;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {

	/**
	 * Expected ARGB values: GREEN for both points after the revert, then PINE for the first point
	 * and SPRUCE for the second under the species theme.
	 */
	private static final int GREEN = 0xff29a329, PINE = 0xffffa300, SPRUCE = 0xffa30a00;

	@After
	public void limited() {
		AppConfig.accessLevel = AppConfig.AccessLevel.Limited;
	}

	@Test
	public void themes() throws Exception {
		AppConfig.accessLevel = AppConfig.AccessLevel.Full;
		MapViewActivity map = AppRunner.openMap(AppRunner.start(), "Центральное л-во (демо)");
		map.findViewById(R.id.btn_theme_map).performClick();
		ThemesActivity themes = LegendTest.started(ThemesActivity.class).get();

		themes.findViewById(R.id.btn_revert).performClick();
		assertEquals("Исходные цвета слоев восстановлены", ShadowToast.getTextOfLatestToast());
		assertEquals(GREEN, pixel(53.8575, 27.8058));
		assertEquals(GREEN, pixel(53.8560, 27.8120));

		ListView list = themes.getListView();
		assertEquals("Преобладающая порода", ((BaseItem) list.getItemAtPosition(0)).title);
		// The first visible child is clicked as the first theme, and AppRunner.idle() comes before
		// the isFinishing() check.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRunner.idle();
		assertTrue(themes.isFinishing());
		assertEquals(PINE, pixel(53.8575, 27.8058));
		assertEquals(SPRUCE, pixel(53.8560, 27.8120));
	}

	private static int pixel(double latitude, double longitude) {
		// The map is drawn again on every call, so each check sees the colours of the theme that
		// is current at that moment.
		Point p = AppRunner.pixel(new GeoPoint(latitude, longitude));
		return AppRunner.draw(AppConfig.mapView).getPixel(p.x, p.y);
	}
}
