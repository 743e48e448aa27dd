/*
 * Describes a photo file in the app's photos directory. Its EXIF orientation and size are read
 * once at construction, and the EXIF thumbnail is decoded and rotated on first request. The
 * constructor throws IOException when the file is absent, while any EXIF read failure leaves
 * rotation, width and height at 0.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import app.text.TextUtil;
import app.util.AppConfig;
import app.util.Settings2;

import java.io.File;
import java.io.IOException;

public class ImageFile {
	// Public
	public String path;
	public Bitmap thumbnailBitmap = null;
	public int width = 0;
	public int height = 0;
	public float rotation = 0;

	// Methods
	public ImageFile(String fileName)  throws IOException  {
		this.path = TextUtil.appendBoth(new StringBuilder(), AppConfig.photosDir, fileName);
		if (! (new File(this.path)).exists())
			throw new IOException("Invalid photo name");

		// Попробуем получить поворот из EXIF
		try {
			ExifInterface info = new ExifInterface(path);
			int orientation = info.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Orientations other than these four, such as mirrored ones, leave rotation at 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					this.rotation = 0.0F; break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					this.rotation = 90.0F; break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					this.rotation = 180.0F; break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					this.rotation = 270.0F; break;
			}
			this.width = info.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
			this.height = info.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
		}
		catch (Exception ex) { }
	}

	public Bitmap getThumbnail() {
		// Cached after the first success. A file without an EXIF thumbnail, or a failed decode,
		// returns null, and the next call tries again.
		if (thumbnailBitmap == null) {
			try {
				ExifInterface info = new ExifInterface(path);
				if (info.hasThumbnail()) {
					byte buffer[] = info.getThumbnail();
					thumbnailBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
					float rotationF = getDisplayRotation();
					if (rotationF != 0.0F) {
						android.graphics.Matrix mat = new android.graphics.Matrix();
						mat.postRotate(getDisplayRotation());
						thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(),
							thumbnailBitmap.getHeight(), mat, true);
					}
				}
			} catch (Exception ex) { }
		}
		return thumbnailBitmap;
	}

	public float getDisplayRotation() {
		// With the RotatePhoto setting off, rotations of 0 and 180 gain 90 degrees, so 0 becomes
		// 90 and 180 becomes 270. Rotations of 90 and 270 come back unchanged.
		if (!Settings2.isEnabled(Settings2.SettingKey.RotatePhoto) && ( rotation % 180.0f ) == 0.0f) {
			return rotation + 90;
		}
		return rotation;
	}
}
