/*
 * Wraps a photo file in a fixed folder; the constructor throws IOException if the file is missing,
 * then reads EXIF orientation and size. The effective angle combines the EXIF orientation with the
 * RotatePhoto setting, and reported width and height swap when that angle is 90 or 270. The EXIF
 * thumbnail is cached until clearThumbnail recycles it. getRotatedBitmap decodes the full file,
 * downsampled to suit the display, then rotated.
 */
package com.fenrario.formap.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Display;

import com.fenrario.formap.utils.AppSettings;

import java.io.File;
import java.io.IOException;

/**
 * Класс фотографии
 *
 */
public class Photo {

	private Bitmap thumbnail = null;
	private String path;
	private int width = 0;
	private int height = 0;
	/**
	 * Holds 90, 180 or 270 when the EXIF orientation says so; stays 0 for any other value or when
	 * EXIF cannot be read.
	 */
	private float angle = 0f;

	public Photo(String fileName) throws IOException {
		path = "/sdcard/Formap/Фото/" + fileName;
		// проверим наличие файла
		File file = new File(path);
		if (!file.exists()) throw new IOException("Invalid photo name");
		
		readExif();
	}

	public int getWidth() {
		// For example, a 4000x3000 photo with an effective angle of 90 reports a width of 3000.
		return getAngle() % 180f != 0f ? height : width;
	}

	public int getHeight() {
		return getAngle() % 180f != 0f ? width : height;
	}

	public float getAngle() {
		// With the setting off, an angle of 0 or 180 gains 90 degrees, becoming 90 or 270; 90 and
		// 270 are returned as they are.
		if (!AppSettings.get(AppSettings.Enum.RotatePhoto) && angle %180f == 0f) {
			// поворачиваем на 90
			return angle + 90f;
		}
		return angle;
	}

	public String getPath() {
		return path;
	}

	public void clearThumbnail() {
		if (thumbnail != null) {
			thumbnail.recycle();
			thumbnail = null;
		}
	}
	
	public Bitmap getThumbnail() {
		// Decoded once and cached; it stays null, and is tried again on the next call, when there
		// is no embedded thumbnail or any step throws.
		if (thumbnail == null) {
			try {
				ExifInterface exif = new ExifInterface(path);
				if (exif.hasThumbnail()) {
					byte[] thumbnailData = exif.getThumbnail();
					thumbnail = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
					if (getAngle() != 0f) {
						Matrix matrix = new Matrix();
						matrix.postRotate(getAngle());
						thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
					}
				}
			} catch(Exception e) {}
		}
		return thumbnail;
	}

	public boolean readExif() {
		try {
			ExifInterface exif = new ExifInterface(path);
			
	        // The tag defaults to 1, normal orientation, so a missing tag leaves the angle at 0.
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
	        switch (orientation) {
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                angle = 90f;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                angle = 180f;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                angle = 270f;
	                break;
	        }
	        
			// Both values are 0 when the tags are missing.
			width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
			height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static void addMetaData(String imageFileName, int latitudeE6, int longitudeE6) {
	}
	
	public Bitmap getRotatedBitmap(Activity activity) {

		Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getHeight();
		int dh = currentDisplay.getWidth();

		// определим уменьшение фотографии
		int actualWidth, actualHeight;
		if (dh > dw) {
			actualWidth = width;
			actualHeight = height;
		} else {
			actualWidth = height;
			actualHeight = width;
		}

		int desiredScale = 0;
		// Counts how many whole display sizes fit in both dimensions; with dh 1080, dw 1920 and a
		// 4000x3000 photo, actualWidth is 3000 and actualHeight is 4000, and the loop stops at 2.
		while (actualWidth >= ((desiredScale + 1) * dh) && actualHeight >= ((desiredScale + 1) * dw))
			desiredScale++;

		// получим фото
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inSampleSize = desiredScale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, dbo);

		// повернем на необходимый угол
		if (getAngle() != 0f) {
			Matrix matrix = new Matrix();
			matrix.postRotate(getAngle());
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}
}
