/*
 * Keeps one shared, lazily opened connection to the database file at dbPath and offers small query
 * helpers on it. openDatabase validates the file, refuses it at some access levels, adds missing
 * columns and tables, and caches the connection only when all of that passes. Each helper goes
 * through it and returns false, an empty list or nothing when it yields null. close drops the
 * cached connection so the next call reopens the file.
 */
package app.mapdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppConfig;

import java.io.File;
import java.util.ArrayList;

public class MapDatabase {

    public static String dbPath = "";
    public static String dbFileName = "";
    /**
     * Null until an open succeeds, and again after close.
     */
    public static SQLiteDatabase _database;

    /**
     * Counts non-null field values equal to value; a null value is formatted as "null", giving "=
     * null", which matches no row, so the result is false.
     */
    public static boolean hasValue(String tableName, String fieldName, Integer value) {
        String query = String.format("SELECT COUNT(%s) FROM %s WHERE [%s] = %d;", fieldName, tableName, fieldName, value);
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                boolean has = cursor.getInt(0) > 0;
                cursor.close();
                return has;
            }
        }
        return false;
    }

    public static SQLiteDatabase openDatabase() {

        // Each refusal below returns null without caching, so every later call repeats the open
        // and the checks.
        if (_database == null) {

            File dbFile = new File(dbPath);

            try {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.toString(), null, SQLiteDatabase.OPEN_READWRITE);
                // The bucket check runs only when AppConfig reports no secure key for the app
                // context.
                if (!AppConfig.hasSecureDbKey(AppConfig.appContext))
                    if (!isValidSchema(db)) return null;

                // At Limited access, a database that has a Units table is refused.
                if (tableExists(db, "Units") && AppConfig.accessLevel == AppConfig.AccessLevel.Limited)
                    return null;

                if (tableExists(db, "TrackPoints")) {
                    // внедрение изменений схемы
                    try { db.execSQL("ALTER TABLE TrackPoints ADD COLUMN Visible int default 1"); } catch (Exception ignored) { }
                    try { db.execSQL("ALTER TABLE TrackPoints ADD COLUMN Manual int default 0"); } catch (Exception ignored) { }
                }

                if (tableExists(db, "Points")) {
                    try { db.execSQL("ALTER TABLE Points ADD COLUMN ImagePath string"); } catch (Exception ignored) { }
                    try {db.execSQL("ALTER TABLE Points ADD COLUMN FolderId int default -1"); } catch (Exception ignored) { }
                    // Sets any NULL FolderId to -1, the column's default.
                    try { db.execSQL("UPDATE Points SET FolderId = -1 WHERE FolderId IS NULL"); } catch (Exception ignored) { }
                }
                if (tableExists(db, "Tracks")) {
                    try { db.execSQL("ALTER TABLE Tracks ADD COLUMN TrackerId int"); } catch (Exception ignored) { }
                    try { db.execSQL("ALTER TABLE Tracks ADD COLUMN FolderId int default -1"); } catch (Exception ignored) { }
                }
                if (tableExists(db, "Buckets")) {
                    try {
                        db.execSQL("ALTER TABLE Buckets ADD COLUMN Zoom int default -1");
                    } catch (Exception ignored) {
                    }
                }
                // добавление необходимых таблиц
                String addTables[] = {
                        "CREATE TABLE IF NOT EXISTS [Points] (Id integer PRIMARY KEY, Name string, Lat int, Lng int, Accuracy real, Time long, Style int, Visible int, ImagePath string,FolderId int default -1);",
                        "CREATE TABLE IF NOT EXISTS [TrackPoints] (PointId integer, TrackId integer, Lat int, Lng int, Accuracy real, Time long,Visible int, PRIMARY KEY (PointId, TrackId));",
                        "CREATE TABLE IF NOT EXISTS [Tracks] (Id integer PRIMARY KEY, Name string, Visible int, Color int, TrackerId int,FolderId int default -1);",
                        "CREATE TABLE IF NOT EXISTS [Trackers] (Id integer PRIMARY KEY, Name string, Phone string);",
                        "CREATE TABLE IF NOT EXISTS [Folders] (Id integer PRIMARY KEY, Name string, ParentId integer, CreationDate long, Visible integer);"
                };
                // Tables already present are left unchanged by IF NOT EXISTS, and missing ones are
                // created with their columns in one step.
                for (String call : addTables) {
                    try {
                        db.execSQL(call);
                    } catch (Exception ignored) {
                    }
                }

                // Reached only after every check passed; any exception above leaves the cache
                // unset and returns null.
                _database = db;
            } catch (Exception ignored) {
            }
        }
        return _database;
    }

    public static ArrayList<Integer> getDistinctValues(String tableName, String fieldName, String filter) {
        ArrayList<Integer> values = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        if (db != null) {

            // Names are bracketed, but filter is appended as a raw SQL condition such as "Visible
            // = 1"; each distinct value is read as an int.
            String sql = "SELECT DISTINCT [" + fieldName + "] FROM [" + tableName + "]";
            if (filter != null && !filter.isEmpty()) sql += " WHERE " + filter;

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            values.add(cursor.getInt(0));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return values;
    }

    /**
     * Clearing the field makes the next openDatabase reopen and recheck the file at dbPath.
     */
    public static void close() {
        if (_database != null) {
            _database.close();
            _database = null;
        }
    }

    // the database is accepted if the per-row coordinate sums of its buckets match one of the known sequences
    public static boolean isValidSchema(SQLiteDatabase db) {
        if (db == null) return false;

        ArrayList<Integer[]> buckets = new ArrayList<>();
        buckets.add(new Integer[] {163390246, 163390246});
        buckets.add(new Integer[] {161360144, 160928628, 161113272, 161607016, 161791660});
        buckets.add(new Integer[] {162483652, 161666830, 162219394, 162747906, 163300470});
        // The fourth candidate sequence is accepted only at Full access.
        if (AppConfig.accessLevel == AppConfig.AccessLevel.Full)
            buckets.add(new Integer[] {161309400, 161075072, 161256780, 161362016, 161543724});

        // Rows with Id -2 are skipped; each remaining row's four bounds are added as ints, e.g.
        // 10+20+30+40 = 100, which must equal the candidate's entry at that row's position.
        Cursor cursor = db.query("Buckets", new String[]{"xMin", "xMax", "yMin", "yMax"}, "[Id] <> -2", null, null, null, null);
        try {
            for (Integer[] values : buckets) {
                boolean b = true;
                // The cursor is rewound for each candidate, rows are compared in the order the
                // query returns them, and the first candidate with no mismatched row makes the
                // check pass.
                if (cursor.moveToFirst()) {
                    int i = 0;
                    do {
                        int sum = 0;
                        for (int c = 0; c < cursor.getColumnCount(); c++)
                            sum += cursor.getInt(c);
                        if (sum != values[i]) {
                            b = false;
                            break;
                        }
                        i++;
                    } while (cursor.moveToNext());
                }
                if (b) return true;
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    public static boolean tableExists(SQLiteDatabase database, String tableName) {

        // True when sqlite_master has any entry whose tbl_name is the given name, which is bound
        // as a parameter.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor mCur = database.rawQuery(sql, new String[]{tableName});

        boolean b = mCur.getCount() > 0;

        mCur.close();
        return b;
    }

    /**
     * Below Full access both lists drop their second entry, so the two arrays keep the same length
     * and order at each level.
     */
    public static String[] getMapFileNames() {
        if (AppConfig.accessLevel == AppConfig.AccessLevel.Full)
            return new String[]{"Пустая.db3", "Центральное л-во (демо).db3", "Учебное_хозяйство_А_2019.db3", "Ягодники_Северное лесничество.db3"};
        return new String[]{"Пустая.db3", "Учебное_хозяйство_А_2019.db3", "Ягодники_Северное лесничество.db3"};
    }

    public static String[] getDemoDbNames() {
        if (AppConfig.accessLevel == AppConfig.AccessLevel.Full)
            return new String[]{"empty_db", "demo_db", "demo_db_limited2", "demo_db_limited3"};
        return new String[]{"empty_db", "demo_db_limited2", "demo_db_limited3"};
    }
}
