/*
 * Reads and writes theme data in the database opened by DbAdapter: the Themes list for menus, a
 * theme's name, its color breaks, the theme id stored on a layer, and a saved color map. Color
 * maps are stored as a blob of consecutive pairs of 4-byte ints, key then value, which getColors
 * writes and loadColors reads back. saveColors deletes every ThemeColors row before inserting, so
 * right after it runs the table holds at most one row.
 */
package com.fenrario.formap.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.drawing.ThemeMap.ColorBreak;
import com.fenrario.formap.ui.Menus.ListItem;
import com.fenrario.formap.utils.Globals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ThemeAdapter {

	// Fields for theme table
	
	private static final int THEME_ID = 0;
	private static final int THEME_NAME = 1;
	
	// Fields for theme breaks table
	
	private static final int BREAK_ID = 0;
	private static final int BREAK_SQL = 1;
	private static final int BREAK_NAME = 2;
	/**
	 * Column 3 of ThemeBreaks is not read.
	 */
	private static final int BREAK_COLOR_FILL = 4;
	private static final int BREAK_COUNT = 5;
	
	// Methods
	
	public static ArrayList<ListItem> getList() {
		// Builds one menu item per Themes row, upper-casing the first letter, so "forest" becomes
		// "Forest"; a one-character name is left unchanged.
		ArrayList<ListItem> menuItems = new ArrayList<ListItem>();
		
		SQLiteDatabase db = DbAdapter.open();
		
		if (db != null) {
			Cursor cursor = db.query("Themes", null, null, null, null, null, null);
			
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							int id = cursor.getInt(THEME_ID);
							String name = cursor.getString(THEME_NAME);
							
							if (name.length() > 1) {
								name = name.substring(0, 1).toUpperCase() + name.substring(1);
							}
							
							menuItems.add(new ListItem(name, id));
							
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		}
		
		// When no rows were read, including when the database failed to open, a single placeholder
		// item with id -1 is returned, so the list is never empty.
		if (menuItems.size() == 0) {
			menuItems.add(new ListItem("<нет сохранненых карт>", -1));
		}
		
		return menuItems;
	}
	
	/**
	 * Returns an empty string when the database cannot be opened or no theme has this id;
	 * otherwise capitalizes the name the same way getList does.
	 */
	public static String getThemeName(int id) {
		String name = "";
		
		SQLiteDatabase db = DbAdapter.open();
		
		if (db != null) {
			Cursor cursor = db.query("Themes", new String[] {"Name"}, "[Id] = " + id, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
				
				if (name.length() > 1) {
					name = name.substring(0, 1).toUpperCase() + name.substring(1);
				}
			}
			
			cursor.close();
		}
		
		return name;
	}
	
	/**
	 * Uses only the first ThemeColors row for the id. The blob holds 8-byte pairs, so 24 bytes
	 * give 3 entries. Returns null when the database is unavailable, no row matches, or reading
	 * throws.
	 */
	public static HashMap<Integer, Integer> loadColors(int id) {
		SQLiteDatabase db = DbAdapter.open();
		
		if (db != null) {
			Cursor cursor = db.query("ThemeColors", new String[] {"Colors"}, "[ThemeId] = " + id, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
				
				try {
					HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
					
					Integer key, value;
					int count = data.length / 8;
					
					for (int i = 0; i < count; i++) {
						key = dataStream.readInt();
						value = dataStream.readInt();
						
						result.put(key, value);
					}
					
					// The cursor is closed here because returning skips the close after the if.
					dataStream.close();
					cursor.close();
					
					return result;
				} catch (Exception exc) {
				}
			}
			
			cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Clears all saved colors first, so a negative id or an empty map leaves the table empty; a
	 * failed write is silently ignored.
	 */
	public static void saveColors(int id, HashMap<Integer, Integer> map) {
		SQLiteDatabase db = DbAdapter.open();
		
		if (db != null) {
			try {
				db.delete("ThemeColors", null, null);
				
				if (id >= 0) {
					if (map.size() > 0) {
						ContentValues cv = new ContentValues();
						cv.put("ThemeId", id);
						
						byte[] data;
						
						try {
							data = getColors(map);
							cv.put("Colors", data);
							
							db.insert("ThemeColors", null, cv);
						} catch (IOException exc) {
						}
					}
				}
				
			} catch (Exception exc) {
			}
		}
	}
	
	/**
	 * Writes each entry as two big-endian ints, giving map.size() times 8 bytes; {1=5} becomes
	 * eight bytes holding 1 then 5.
	 */
	public static byte[] getColors(HashMap<Integer, Integer> map) throws IOException {
		ByteArrayOutputStream dataStream  = new ByteArrayOutputStream();
		DataOutputStream writeStream = new DataOutputStream(dataStream);
		Collection<Integer> values = map.values();
		Set<Integer> keys = map.keySet();
		Iterator<Integer> vit = values.iterator();
		Iterator<Integer> kit = keys.iterator();
		
		Integer key, val;
		byte[] data;
		
		while (vit.hasNext()) {
			key = kit.next();
			val = vit.next();
			
			writeStream.writeInt(key);
			writeStream.writeInt(val);
		}
		
		writeStream.close();
		data = dataStream.toByteArray();
		dataStream.close();
		
		return data;
	}
	
	/**
	 * Stores themeId in the layer's ThemeMap column; LayerLoader treats -1 in its theme column as
	 * no theme.
	 */
	public static void saveThemeId(Integer layerId, int themeId) {
		SQLiteDatabase db = DbAdapter.open();
		
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put("ThemeMap", themeId);
			
			db.update("Layers", cv, "[Id] = " + layerId, null);
		}
	}
	
	/**
	 * Keeps only breaks with a positive count, and returns an empty list when none qualify or the
	 * database cannot be opened.
	 */
	public static List<ColorBreak> getColorBreaks(int themeId) {
		List<ColorBreak> breaks = new ArrayList<ColorBreak>();
		
		SQLiteDatabase db = DbAdapter.open();
		
		if (db != null) {
			Cursor cursor = db.query("ThemeBreaks", null, "[Id] = " + themeId, null, null, null, null);
			
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							String breakSql = cursor.getString(BREAK_SQL);
							String breakName = cursor.getString(BREAK_NAME);
							int color = cursor.getInt(BREAK_COLOR_FILL);
							int count = cursor.getInt(BREAK_COUNT);
							
							if (count > 0) {
								breaks.add(new ColorBreak(breakSql, breakName, color, count));
							}
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		}
		
		return breaks;
	}
}
