package com.fenrario.formap.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;
import app.util.*;
import com.fenrario.formap.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 34: the photos of the points, from the map's drawer and from the point menu. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private static String shown(Intent intent) {
		var gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
		AppRunner.idle();
		var image = (BitmapDrawable) ((ImageView) gallery.switcher.getCurrentView()).getDrawable();
		return ((TextView) gallery.findViewById(R.id.txtName)).getText() + " " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight();
	}

	@Test
	public void showTurnAndDelete() throws Exception {
		var start = AppRunner.start();
		var photo = new File(AppConfig.photosDir, "ель.jpg");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		var map = AppRunner.openMap(start, "Учебное_хозяйство_А_2019", file -> file.execSQL(
				"INSERT INTO Points VALUES (2, ?, ?, ?, 5, 0, 0, 1, ?, -1)", new Object[] { "Ель", 53615000, 27060000, "ель.jpg" }));

		// from the drawer, RotatePhoto off: the landscape photo is turned to the portrait screen; show on map
		Settings2.setValue(Settings2.SettingKey.RotatePhoto, 0);
		map.findViewById(R.id.btn_gallery).performClick();
		assertEquals("Ель 20x40", shown(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		AppConfig.galleryActivity.findViewById(R.id.btn_showOnMap).performClick();
		assertEquals(53.615, AppConfig.mapView.getMapCenter().getLatitude(), 1e-3);

		// "Показать фото" in the point menu, RotatePhoto on: as taken; delete
		Settings2.setValue(Settings2.SettingKey.RotatePhoto, 1);
		map.findViewById(R.id.btn_tracking).performClick();
		var points = AppRunner.next(map, PointsActivity.class);
		points.getListView().performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("Ель 40x20", shown(shadowOf(points).getNextStartedActivity()));
		var gallery = AppConfig.galleryActivity;
		gallery.findViewById(R.id.btn_delete).performClick();
		AppRunner.yes();
		assertFalse(photo.exists());
		assertEquals("Нет фотографий", ((TextView) gallery.findViewById(R.id.txtName)).getText());
	}
}
