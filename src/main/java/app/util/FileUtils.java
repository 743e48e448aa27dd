/*
 * File-system helpers for external storage: filters for .db3 files, directories and .zip archives,
 * directory creation with toasts the user can see, a recursive search for databases, and a copy of
 * the bundled assets under "data" into the services directory from AppConfig. copyAssets runs
 * collectAssetPaths twice: once to gather directory paths and once to gather the files below them.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils {
	
	/**
	 * The name is lower-cased before the extension check, so "MAP.DB3" and "a.Zip" both match.
	 */
	public static final FileFilter db3Filter = new FileFilter() {
		public boolean accept(File file) {
			return file.getName().toLowerCase().endsWith(".db3");
		}
	};
	
	public static final FileFilter directoryFilter = new FileFilter() {
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	public static final FileFilter zipFilter = new FileFilter() {
		public boolean accept(File file) {
			return file.getName().toLowerCase().endsWith(".zip");
		}
	};

	// true возвращается только если каталог уже существовал.
	public static boolean ensureDirectory(Context context, String dir) {
		// Without mounted external storage, a toast is shown and false is returned before any path
		// is touched.
		boolean isSdPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!isSdPresent) {
			Toast.makeText(context, "Карта памяти не доступна",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			try {
				// A failed mkdirs and an exception end in false; a fresh folder in true.
				if (!dirFile.mkdirs()) {
					return false;
				}
			} catch (Exception e) {
				Toast.makeText(context, "Ошибка доступа к карте памяти",
						Toast.LENGTH_LONG).show();
			}
		} else {
			return true;
		}
		return dirFile.isDirectory();
	}

	/**
	 * Copies assets by replacing "data/" with a fixed prefix under servicesDir, e.g.
	 * "data/a/b/c.png" becomes that prefix followed by "a/b/c.png". Directories are made first so
	 * that every copied file has its parent folder.
	 */
	public static void copyAssets(Context context) {

		AssetManager assetManager = context.getAssets();

		ArrayList<String> subDirs = new ArrayList<String>();
		collectAssetPaths(assetManager, "data", subDirs, 0, false);
		ArrayList<String> files = new ArrayList<String>();
		collectAssetPaths(assetManager, "data", files, 0, true);

		String prefix = AppConfig.servicesDir + "GoogleHybrid/Беларусь/";

		for (String dir : subDirs) {
			dir = dir.replace("data/", prefix);
			if (!new File(dir).exists()) {
				new File(dir).mkdirs();
			}
		}

		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				String outFilename = filename.replace("data/", prefix);
				// An existing target is skipped, so repeated runs copy only what is missing; the
				// continue still runs the finally block, which closes the input.
				if (new File(outFilename).exists()) {
					continue;
				}
				out = new FileOutputStream(outFilename);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				continue;
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Lists only the direct child directories, without recursion.
	 */
	public static ArrayList<File> listSubdirectories(File dir) {
		ArrayList<File> dirs = new ArrayList<File>();
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				dirs.add(file);
			}
		}
		return dirs;
	}

	/**
	 * With files true it records the entries at level 2: from "data" it visits "data/x", then
	 * "data/x/y", and adds "data/x/y/z". With files false it records every entry at levels 0 and
	 * 1, such as "data/x" and "data/x/y". A listing error is logged and ends that branch.
	 */
	public static void collectAssetPaths(AssetManager assetManager,
			String path, ArrayList<String> results, int level, boolean files) {
		try {
			for (String pathElement : assetManager.list(path)) {
				if (files) {
					if (level + 1 > 2) {
						results.add(path + "/" + pathElement);
					} else {
						collectAssetPaths(assetManager, path + "/"	+ pathElement, results, level + 1, files);
					}
				} else {
					results.add(path + "/" + pathElement);
					if (level + 1 < 2) {
						collectAssetPaths(assetManager, path + "/"
								+ pathElement, results, level + 1, files);
					}
				}
			}
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
	}

	/**
	 * Depth-first search: a .db3 file directly in dir ends it at once; otherwise each subdirectory
	 * is searched in turn until one holds such a file somewhere below it.
	 */
	public static boolean hasDatabase(File dir) {
		File[] files = dir.listFiles(db3Filter);
		if (files.length > 0) {
			return true;
		}
		files = dir.listFiles(directoryFilter);
		for (File subDir : files) {
			if (hasDatabase(subDir)) {
				return true;
			}
		}
		return false;
	}

}
