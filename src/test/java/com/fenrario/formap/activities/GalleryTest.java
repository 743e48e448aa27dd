/*
 * Opens the photo viewer for points that carry a photo file name and checks what it shows. Photos
 * are written into AppConfig.photosDir, and a point that names the file is inserted into the map
 * before opening. shown() builds GalleryActivity from the intent the app started and reports the
 * caption with the bitmap size, so the RotatePhoto setting can be checked from whether width and
 * height are swapped. The second test drives the activity lifecycle through its controller and
 * includes a file that does not decode.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;
import app.util.*;
import com.fenrario.formap.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 34: the photos of the points, from the map's drawer and from the point menu. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Builds the activity from the intent, runs pending work so the image is loaded, and reads the
	 * switcher's current ImageView; for example "Ель 20x40" means a 40×20 photo was shown turned.
	 */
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
		// A 40 wide by 20 high landscape photo, so a turn shows up as swapped dimensions.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The point's last text column is the photo file name, matched against the file in
		// photosDir.
		var map = AppRunner.openMap(start, "Учебное_хозяйство_А_2019", file -> file.execSQL(
				"INSERT INTO Points VALUES (2, ?, ?, ?, 5, 0, 0, 1, ?, -1)", new Object[] { "Ель", 53615000, 27060000, "ель.jpg" }));

		// from the drawer, RotatePhoto off: the landscape photo is turned to the portrait screen; show on map
		Settings2.setValue(Settings2.SettingKey.RotatePhoto, 0);
		map.findViewById(R.id.btn_gallery).performClick();
		// The drawer's gallery is started from the application context, so the intent is taken
		// from the application's shadow.
		assertEquals("Ель 20x40", shown(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		// The gallery screen is reached through the static AppConfig.galleryActivity, the screen
		// last shown.
		AppConfig.galleryActivity.findViewById(R.id.btn_showOnMap).performClick();
		// 53615000 in the file is 53.615°; showing on the map centres there, within 0.001°.
		assertEquals(53.615, AppConfig.mapView.getMapCenter().getLatitude(), 1e-3);

		// "Показать фото" in the point menu, RotatePhoto on: as taken; delete
		Settings2.setValue(Settings2.SettingKey.RotatePhoto, 1);
		map.findViewById(R.id.btn_tracking).performClick();
		var points = AppRunner.next(map, PointsActivity.class);
		points.getListView().performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// This gallery is started by the points list, so its intent is taken from that activity's
		// shadow.
		assertEquals("Ель 40x20", shown(shadowOf(points).getNextStartedActivity()));
		var gallery = AppConfig.galleryActivity;
		gallery.findViewById(R.id.btn_delete).performClick();
		AppRunner.yes();
		// Deleting after the confirmation removes the file itself, not only the reference.
		assertFalse(photo.exists());
		// With its only photo gone the caption falls back to the no-photos text.
		assertEquals("Нет фотографий", ((TextView) gallery.findViewById(R.id.txtName)).getText());
	}

	@Test
	public void returnToGalleryAndBrokenPhoto() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no picture decodes to null, as on a device
		var start = AppRunner.start();
		new File(AppConfig.photosDir).mkdirs();
		// The spruce photo carries an embedded thumbnail, as a camera file would.
		cameraPhoto(new File(AppConfig.photosDir, "ель.jpg"));
		// Three bytes that are not an image, used for the photo that does not decode.
		Files.write(new File(AppConfig.photosDir, "сосна.jpg").toPath(), new byte[] { 1, 2, 3 });
		var map = AppRunner.openMap(start, "Учебное_хозяйство_А_2019", file -> {
			file.execSQL("INSERT INTO Points VALUES (2, ?, ?, ?, 5, 0, 0, 1, ?, -1)", new Object[] { "Ель", 53615000, 27060000, "ель.jpg" });
			file.execSQL("INSERT INTO Points VALUES (3, ?, ?, ?, 5, 0, 0, 1, ?, -1)", new Object[] { "Сосна", 53616000, 27061000, "сосна.jpg" });
		});
		Settings2.setValue(Settings2.SettingKey.RotatePhoto, 0);
		map.findViewById(R.id.btn_gallery).performClick();
		// The controller is kept so the test can later drive the same activity through pause and
		// resume.
		var controller = Robolectric.buildActivity(GalleryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
		var gallery = controller.get();
		AppRunner.idle();

		// leave the gallery and come back: the strip still holds live thumbnails
		controller.pause().stop().restart().start().resume();
		var strip = (Gallery) gallery.findViewById(R.id.gallery);
		// Child 0 of the strip is the first photo's thumbnail.
		assertFalse(((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap().isRecycled());

		// a photo that does not decode still shows its name
		strip.setSelection(1);
		AppRunner.idle();
		assertEquals("Сосна", ((TextView) gallery.findViewById(R.id.txtName)).getText());
	}

	/** A JPEG with a thumbnail in its EXIF block, as a camera writes it. */
	private static void cameraPhoto(File file) throws Exception {
		// The thumbnail is 8×4 and the photo 40×20, so each can be told apart by size.
		ByteArrayOutputStream thumb = new ByteArrayOutputStream(), photo = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", thumb);
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		byte[] t = thumb.toByteArray(), p = photo.toByteArray();
		// APP1 "Exif": big-endian TIFF header, IFD0 with the orientation, IFD1 pointing to the thumbnail at 56
		ByteBuffer exif = ByteBuffer.allocate(66 + t.length).putShort((short) 0xFFE1).putShort((short) (64 + t.length))
				.put("Exif\0\0MM\0*".getBytes()).putInt(8)
				.putShort((short) 1).putShort((short) 0x112).putShort((short) 3).putInt(1).putInt(1 << 16).putInt(26)
				.putShort((short) 2).putShort((short) 0x201).putShort((short) 4).putInt(1).putInt(56)
				.putShort((short) 0x202).putShort((short) 4).putInt(1).putInt(t.length).putInt(0).put(t);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The segment is inserted right after the encoder's first two bytes, and the rest of the
		// photo follows unchanged.
		out.write(p, 0, 2);
		out.write(exif.array());
		out.write(p, 2, p.length - 2);
		Files.write(file.toPath(), out.toByteArray());
	}
}
