/*
 * Holds one process-wide SQLite connection to the file at dbPath. It opens the connection on first
 * use, brings older table layouts up to date and hands the same instance to every caller until
 * close. open keeps the connection only when the checks on Globals.comply, isDemo and the Units
 * table pass. Otherwise it returns null, and the query helpers here then return their empty or
 * zero defaults. copyDemoDatabase separately writes the bundled demo resource to a file on
 * external storage.
 */
package com.fenrario.formap.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.utils.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class DbAdapter {
	public static final String TABLE_POINTS = "Points";
	public static final String TABLE_TRACKS = "Tracks";
	public static final String TABLE_TRACKS_POINTS = "TrackPoints";
	public static final String TABLE_FEATURES = "Features";
	public static final String TABLE_LAYERS = "Layers";
	public static final String TABLE_UNITS = "Units";
	public static final String TABLE_TRACKERS = "Trackers";
	public static final String TABLE_FOLDERS = "Folders";
	public static final String TABLE_THEMES = "Themes";
	public static final String TABLE_THEME_COLORS = "ThemeColors";

	/**
	 * Read only when no connection is cached, so a new path takes effect after close.
	 */
	public static String dbPath = "";
	public static String dbName = "";

	public static final String DEMO_DB_NAME = "Неманское л-во (демо).db3";
	public static final String DEMO_DB_NAME_LIMITED = "Красносельское охотхозяйство.db3";

	public static String getDemoDbName() {
		if (Globals.version == Globals.Version.Full)
			return DEMO_DB_NAME;
		else
			return DEMO_DB_NAME_LIMITED;
	}

	public static String getDemoResourceName() {
		if (Globals.version == Globals.Version.Full)
			return "demo_db";
		else
			return "demo_db_limited";
	}

	/**
	 * Null until an attempt passes every check; a rejected or failed attempt leaves it null, so
	 * the next open tries again from scratch.
	 */
	private static SQLiteDatabase database = null;

	public static SQLiteDatabase open() {

		if (database == null) {

			File file = new File(dbPath);
			try {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(file.toString(), null, SQLiteDatabase.OPEN_READWRITE);

				// The file is accepted if either the comply check or the bounding-box check in
				// isDemo passes.
				if (Globals.comply(Globals.context) || isDemo(db)) {
					// Then the Units table must be absent unless the version is not Limited; for
					// example, a Limited build opening a file that still has Units gets null back.
					if (!tableExists(db, TABLE_UNITS) || Globals.version != Globals.Version.Limited) {

						// add missing columns; a failure means the column already exists
						if (tableExists(db, TABLE_TRACKS_POINTS)) {
							try {
								String sql = "ALTER TABLE " + TABLE_TRACKS_POINTS + " ADD COLUMN Visible int default 1";
								db.execSQL(sql);
							} catch (Exception x) {
							}
							try {
								String sql = "ALTER TABLE " + TABLE_TRACKS_POINTS + " ADD COLUMN Manual int default 0";
								db.execSQL(sql);
							} catch (Exception x) {
							}
						}
						if (tableExists(db, TABLE_POINTS)) {
							try {
								String sql = "ALTER TABLE " + TABLE_POINTS + " ADD COLUMN ImagePath string";
								db.execSQL(sql);
							} catch (Exception e) {
							}
							try {
								String sql = "ALTER TABLE " + TABLE_POINTS + " ADD COLUMN FolderId int default -1";
								db.execSQL(sql);
							} catch (Exception e) {
							}
							// Rows whose FolderId is NULL are set to -1, the same default new rows
							// get.
							try {
								db.execSQL("UPDATE " + TABLE_POINTS + " SET FolderId = -1 WHERE FolderId IS NULL");
							} catch (Exception e) {
							}
						}
						if (tableExists(db, TABLE_TRACKS)) {
							try {
								// TrackerId has no default, unlike the FolderId columns.
								String sql = "ALTER TABLE " + TABLE_TRACKS + " ADD COLUMN TrackerId int";
								db.execSQL(sql);
							} catch (Exception e) {
							}
							try {
								String sql = "ALTER TABLE " + TABLE_TRACKS + " ADD COLUMN FolderId int default -1";
								db.execSQL(sql);
							} catch (Exception e) {
							}
						}

						// Runs after the ALTERs: tables that are missing are created with their
						// full column lists, while existing ones keep their altered layout, since
						// IF NOT EXISTS skips them.
						createTables(db);


						// Cached only after the upgrades; an exception from openDatabase, isDemo
						// or tableExists lands in the empty catch, and open returns null.
						database = db; // OPEN !!!
					}
				}
			} catch (Exception ex) {
			}
		}
		return database;
	}

	/**
	 * The next open after this reopens dbPath and runs the checks and upgrades again.
	 */
	public static void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Each statement has its own try so one failure does not stop the rest.
	 */
	private static void createTables(SQLiteDatabase db) {
		String[] tables = 
				{ SQL_POINTS
				, SQL_TRACK_POINTS
				, SQL_TRACKS
				, SQL_TRACKERS
				, SQL_FOLDERS
				};

		for (String tbl : tables) {
			try {
				db.execSQL(tbl);
			} catch (Exception e) {
			}
		}
	}

	private static final String SQL_POINTS = "CREATE TABLE IF NOT EXISTS ["
			+ TABLE_POINTS
			+ "] (Id integer PRIMARY KEY, Name string, Lat int, Lng int, Accuracy real, Time long, Style int, Visible int, ImagePath string,FolderId int default -1);";

	/**
	 * The key pairs PointId with TrackId, so the same point id may appear in several tracks.
	 */
	private static final String SQL_TRACK_POINTS = "CREATE TABLE IF NOT EXISTS ["
			+ TABLE_TRACKS_POINTS
			+ "] (PointId integer, TrackId integer, Lat int, Lng int, Accuracy real, Time long,Visible int, PRIMARY KEY (PointId, TrackId));";

	/**
	 * Tracks.load reads these columns by position, so their order matters.
	 */
	private static final String SQL_TRACKS = "CREATE TABLE IF NOT EXISTS ["
			+ TABLE_TRACKS
			+ "] (Id integer PRIMARY KEY, Name string, Visible int, Color int, TrackerId int,FolderId int default -1);";

	private static final String SQL_TRACKERS = "CREATE TABLE IF NOT EXISTS ["
			+ TABLE_TRACKERS
			+ "] (Id integer PRIMARY KEY, Name string, Phone string);";

	private static final String SQL_FOLDERS = "CREATE TABLE IF NOT EXISTS ["
			+ TABLE_FOLDERS
			+ "] (Id integer PRIMARY KEY, Name string, ParentId integer, CreationDate long, Visible integer);";

	/**
	 * Finds the raw resource by name, streams it in 1 KB chunks to a file named by getDemoDbName
	 * and returns true once the copy loop has finished; an IOException gives false.
	 */
	public static boolean copyDemoDatabase(Context cntx) {
		boolean success = false;

		try {
			// getIdentifier resolves the resource by its full name at run time, so the name chosen
			// by getDemoResourceName must match a raw resource.
			int rID = cntx.getResources().getIdentifier("com.fenrario.formap:raw/" + getDemoResourceName(), null, null);

			InputStream input = cntx.getResources().openRawResource(rID);

			if (input != null) {
				String outFileName = "/sdcard/Formap/" + DbAdapter.getDemoDbName();
				OutputStream output = new FileOutputStream(outFileName);

				byte[] buffer = new byte[1024];
				int length;

				while ((length = input.read(buffer, 0, buffer.length)) > 0)
					output.write(buffer, 0, length);

				success = true;
				output.flush();
				output.close();
				input.close();
			}
		} catch (IOException e) {
		}
		return success;
	}

	/**
	 * Joins assets named 1.db, 2.db and so on up to 9.db, in that order, into DBFile.
	 */
	private static void CopyDatabase(Context Ctxt, File DBFile) throws IOException {
		AssetManager AMgr = Ctxt.getAssets();
		OutputStream OStr = new FileOutputStream(DBFile);
		DBFile.createNewFile();
		byte BB[] = new byte[1024];
		int R;
		InputStream IStr;
		String fn;
		String Files[] = AMgr.list("");
		// binarySearch needs the sorted array; for assets 1.db, 2.db and 4.db, only the first two
		// are copied because 3.db is missing and the loop breaks.
		Arrays.sort(Files);
		for (int I = 1; I < 10; ++I) {
			fn = String.format("%d.db", I);
			if (Arrays.binarySearch(Files, fn) >= 0) {
				IStr = AMgr.open(fn);
				while ((R = IStr.read(BB)) != -1) {
					OStr.write(BB, 0, R);
				}
				IStr.close();
			} else
				break;
		}
		OStr.close();
	}

	/**
	 * Drops the Units table and deletes the features of every layer whose name is one of the two
	 * given; any exception is swallowed.
	 */
	private static void makeLimited(String filename) {
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.OPEN_READWRITE);
			String sql = "DROP TABLE IF EXISTS " + TABLE_UNITS;
			db.execSQL(sql);

			Cursor toBeRemoved = db.query(TABLE_LAYERS, new String[] { "Id" }, "Name = 'Выдела'" + " OR  " + "Name = 'Подписи выделов'", null, null, null, null);
			try {
				if (toBeRemoved.moveToFirst()) {
					do {

						int layerId = toBeRemoved.getInt(0);

						db.delete(TABLE_FEATURES, "LayerId = " + layerId, null);

					} while (toBeRemoved.moveToNext());
				}
				toBeRemoved.close();
			} finally {
				toBeRemoved.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when each Buckets row other than Id -2, in query order, sums its four bounds to
	 * the entry with the same index in the list for the current version. It also returns true when
	 * the query finds no rows. A missing Buckets table makes query throw, which reaches the catch
	 * in open.
	 */
	public static boolean isDemo(SQLiteDatabase db) {
		boolean ok = false;
		if (db != null) {

			Integer CENTERS[];

			if (Globals.version == Globals.Version.Full)
				CENTERS = new Integer[] { 154918239, 154585418, 154784158, 155052318, 155251058 };
			else
				CENTERS = new Integer[] { 163473875, 163034069, 163374489, 163573259, 163913679 };


			Cursor bboxs = db.query("Buckets", new String[] { "xMin", "xMax", "yMin", "yMax" }, "[Id] <> -2", null, null, null, null);
			ok = true;

			int i = 0;
			if (bboxs.moveToFirst()) {
				try {
					do {
						// Example: xMin 10, xMax 20, yMin 30 and yMax 40 add up to 100, which must
						// equal CENTERS[i] for the i-th row.
						int sum = 0;
						for (int j = 0; j < bboxs.getColumnCount(); ++j) {
							sum += bboxs.getInt(j);
						}

						if (sum != CENTERS[i]) {
							ok = false;
							break;
						}

						++i;

						if (i > CENTERS.length) {
							ok = false;
							break;
						}

					} while (bboxs.moveToNext());
				} finally {
					bboxs.close();
				}
			}
		}

		return ok;
	}

	/**
	 * Counts rows of sqlite_master whose tbl_name matches; the name is bound as a parameter, not
	 * concatenated.
	 */
	public static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { String.valueOf(table) });
		boolean tab_exists = c.getCount() > 0;
		c.close();
		return tab_exists;
	}
	
	/**
	 * Values are read with getInt, so this suits integer columns. where is appended as raw SQL
	 * after WHERE, and an empty list comes back when no database is available or no row matches.
	 */
	public static ArrayList<Integer> getDistinctValues(String tableName, String fieldName, String where){
		ArrayList<Integer> values = new ArrayList<Integer>();
		SQLiteDatabase db = open();
		if (db != null) {
			String select = "SELECT DISTINCT [" + fieldName + "] FROM [" + tableName + "]";
			
			if (where != null && !where.isEmpty()){
				select += " WHERE " + where;
			}
			
			Cursor cursor = db.rawQuery(select, null);
			if (cursor != null)
				try {
					if (cursor.moveToFirst()){
						do {
							values.add(cursor.getInt(0));
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
		}
		return values;
	}
	
	/**
	 * Returns 0 when no database is available.
	 */
	public static int getMax(String table, String fld) {
		String sql = String.format("SELECT Max(%s) FROM %s;", fld, table);
		int val = 0;
		SQLiteDatabase db = open();
		if (db != null) {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()){
				 val = cursor.getInt(0); 
				 cursor.close();
			}
		}
		return val;
	}

	/**
	 * The number is formatted straight into the SQL, while the String overload below binds its
	 * value as a parameter.
	 */
	public static boolean valueExists(String table, String fld, Integer val) {
		String sql = String.format("SELECT COUNT(%s) FROM %s WHERE [%s] = %d;", fld, table, fld, val);
		return valueExists(sql, null);
	}

	public static boolean valueExists(String table, String fld, String val) {
		String sql = String.format("SELECT COUNT(%s) FROM %s WHERE [%s] = ?;", fld, table, fld);
		return valueExists(sql, new String[] { String.valueOf(val) });
	}
	
	/**
	 * True when the first column of the first row, a COUNT here, is above zero.
	 */
	private static boolean valueExists(String sql, String[] args) {
		boolean ok = false;
		SQLiteDatabase db = open();
		if (db != null) {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToFirst()){
				ok = cursor.getInt(0) > 0;
				cursor.close();
			}
		}
		return ok;
	}
}
