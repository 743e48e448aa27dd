/*
 * Loads field and code-list metadata from the map database into static tables once, then turns raw
 * column names and integer codes into display text. load fills the name, description, type-code
 * and index maps from the Fields table, and the per-type code maps from the Lookup table.
 * lookupText and translateName read those maps, returning the number or name unchanged until
 * loading has succeeded.
 */
package app.mapdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

public class FieldLookup {

    /**
     * Set only after both tables were read from an opened database; if openDatabase returns null
     * it stays false, so a later load call tries again.
     */
    public static boolean loaded = false;

    public static Hashtable<String, String> fieldNames = new Hashtable<>();
    public static Hashtable<String,String> fieldDescriptions = new Hashtable<>();
    public static Hashtable<String,Integer> fieldCodes = new Hashtable<>();
    public static Hashtable<Integer,Hashtable<Integer,String>> lookupNames = new Hashtable<>();
    public static Hashtable<Integer,Hashtable<Integer,String>> lookupTexts = new Hashtable<>();

    public static Hashtable<Integer,String> shortNames = new Hashtable<>();
    public static Hashtable<Integer,String> longNames = new Hashtable<>();
    public static Hashtable<Integer,String> indexNames = new Hashtable<>();

    public static void load() {
        if (loaded) return;
        SQLiteDatabase db = MapDatabase.openDatabase();
        if (db != null) {
            Cursor cursor = db.query("Fields", null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Fields columns are read by position: 0 name, upper-cased so keys
                            // ignore case, 1 display name, 3 type code, 4 description.
                            String name = cursor.getString(0).toUpperCase();
                            String displayName = cursor.getString(1);
                            Integer tcode = cursor.getInt(3);
                            String info = cursor.getString(4);

                            if (name != null) {
                                if (name.contains("#")) {
                                    try {
                                        // The last two characters of a name containing # become
                                        // its index, so "X#07" yields 7; unlike the other maps, a
                                        // later row with the same index overwrites an earlier one.
                                        Integer index = Integer.valueOf(name.substring(name.length() - 2));
                                        indexNames.put(index, displayName);
                                    } catch (Exception ignored) {
                                    }
                                }

                                // For fieldNames, fieldCodes and fieldDescriptions the first row
                                // for a name wins and later duplicates are ignored.
                                if (!fieldNames.containsKey(name)) {
                                    if (displayName != null)
                                        fieldNames.put(name, displayName);
                                }

                                // A type code of 0 is treated as having no code list.
                                if (tcode != null && tcode != 0) {
                                    if (!fieldCodes.containsKey(name)) {
                                        fieldCodes.put(name, tcode);
                                    }
                                }

                                if (!fieldDescriptions.containsKey(name))
                                    if (info != null)
                                        fieldDescriptions.put(name, info);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

            cursor = db.query("Lookup", null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Lookup columns are read by position: 0 type code, 1 item code, 2
                            // text, 3 name; each type code gets its own inner map, created on its
                            // first row.
                            Integer tcode = cursor.getInt(0);
                            String name = cursor.getString(3);
                            Integer code = cursor.getInt(1);
                            String text = cursor.getString(2);

                            if (tcode != null && code != null) {
                                if (name != null) {
                                    if (!lookupNames.containsKey(tcode)) lookupNames.put(tcode, new Hashtable<Integer, String>());
                                    Hashtable<Integer,String> map = lookupNames.get(tcode);
                                    if (!map.containsKey(code))
                                        map.put(code, name);
                                }
                                if (text != null) {
                                    if (!lookupTexts.containsKey(tcode)) lookupTexts.put(tcode, new Hashtable<Integer, String>());
                                    Hashtable<Integer,String> map = lookupTexts.get(tcode);
                                    if (!map.containsKey(code))
                                        map.put(code, text);
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

            loaded = true;
        }

    }

    /**
     * Resolves a code through its field's type: "sp" with code 3 becomes "SP", whose type code
     * from fieldCodes, say 5, selects lookupNames[5], whose entry for 3 is returned; any miss
     * returns "3".
     */
    public static String lookupText(String name, int code) {
        if (!loaded) return Integer.toString(code);
        name = name.toUpperCase();
        // -1 is used when the field has no type code, and then nothing is found unless Lookup
        // holds rows of type -1.
        int tcode = -1;
        if (loaded && fieldCodes.containsKey(name))
            tcode = fieldCodes.get(name);
        if (loaded && lookupNames.containsKey(tcode)) {
            Hashtable<Integer,String> map = lookupNames.get(tcode);
            if (map.containsKey(code))
                return map.get(code);
        }

        return Integer.toString(code);
    }

    public static String translateName(String name) {
        // Unlike lookupText, the name is not upper-cased here while load stored upper-case keys,
        // so callers must pass upper-case names.
        if (!loaded) return name;
        return fieldNames.containsKey(name) ? fieldNames.get(name) : name;
    }
}
