/*
 * Loads the Fields and Lookup tables of the shared database once into static hash tables and
 * answers lookups from them. A field name gives its caption, short caption and dictionary code,
 * and a dictionary code with an integer value gives a full or short text. init fills the tables
 * only while loaded is false and DbAdapter.open returns a database; close empties them so the next
 * init reloads. Before a successful init, every lookup returns the raw name or the value as a
 * decimal string.
 */
package com.fenrario.formap.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

public class Decoder {
	/**
	 * Positions of columns in the Fields table, which is read without a projection.
	 */
	private static final int FIELD_NAME = 0;
	private static final int FIELD_TEXT = 1;
	private static final int FIELD_UNITS = 2;
	private static final int FIELD_CODE = 3;
	private static final int FIELD_SHORT = 4;
	
	/**
	 * Positions of columns in the Lookup table.
	 */
	private static final int VALUE_FIELD = 0;
	private static final int VALUE_CODE = 1;
	private static final int VALUE_SHORT = 2;
	private static final int VALUE_TEXT = 3;
	
	private static Hashtable<String,String> m_fieldTextByName = new Hashtable<String,String>();
	private static Hashtable<String,String> m_fieldShortByName = new Hashtable<String,String>();
	
	/**
	 * Field name to dictionary code, then dictionary code to a table from value to text.
	 */
	private static Hashtable<String,Integer> m_fieldDictByName = new Hashtable<String,Integer>();
	private static Hashtable<Integer,Hashtable<Integer,String>> m_dictByCode = new Hashtable<Integer,Hashtable<Integer,String>>();
	private static Hashtable<Integer,Hashtable<Integer,String>> m_shortDictByCode = new Hashtable<Integer,Hashtable<Integer,String>>();

	private static Hashtable<Integer,String> m_groupByIndex = new Hashtable<Integer,String>();
	private static Hashtable<Integer,String> m_groupByShortName = new Hashtable<Integer,String>();
	private static Hashtable<Integer,String> m_groups = new Hashtable<Integer,String>();
	
	private static boolean loaded = false;
	
	
	/**
	 * Returns an empty string for a group number that readFields did not store.
	 */
	public static String groupNameById(int groupId){
		return m_groups.containsKey(groupId)? m_groups.get(groupId) : "";
	}
	
	public static void close(){
		m_fieldDictByName.clear();
		m_fieldShortByName.clear();
		m_fieldTextByName.clear();
		m_dictByCode.clear();
		m_shortDictByCode.clear();
		m_groupByIndex.clear();
		m_groupByShortName.clear();
		m_groups.clear();
		loaded = false;
	}

	/**
	 * If no database is available, loaded stays false and a later call tries again.
	 */
	public static void init(Context context) {
		if (loaded) return;
		SQLiteDatabase database = DbAdapter.open();
		if (database != null){
			readFields(database);
			readValues(database);

			loaded = true;
		}
	}

	private static boolean readFields(SQLiteDatabase db){
		Cursor cursor = db.query("Fields", null, null, null, null, null, null);
		if (cursor != null){
			int totalCountOfRecords = 0;
			try {
				if (cursor.moveToFirst()) {
					do {
						String name = cursor.getString(FIELD_NAME);
						String text = cursor.getString(FIELD_TEXT);
						Integer code = cursor.getInt(FIELD_CODE);
						String shortCpt = cursor.getString(FIELD_SHORT);
						
						if (name != null){
							// Names are stored upper-cased, so lookups must pass upper-case names;
							// of the String-based methods, only textByValue upper-cases its
							// argument itself.
							name = name.toUpperCase();
							// проверка на группу
							if (name.contains("#")){
								try{
									// The last two characters are parsed as the group number:
									// "AREA#07" stores its caption under 7, while "X#7" gives
									// "#7", which fails to parse and is skipped. A later row with
									// the same number replaces the earlier one.
									String numberStr = name.substring(name.length() - 2);
									Integer number = Integer.valueOf(numberStr);
									m_groups.put(number, text);
								}catch(Exception e){
									
								}
							}
							
							// For duplicate names the first row wins, because each put happens
							// only when the key is absent.
							if (!m_fieldTextByName.containsKey(name) && text != null)
								m_fieldTextByName.put(name, text);

							// A code of 0 means the field has no dictionary.
							if (code != null && code != 0)
								if (!m_fieldDictByName.containsKey(name))
									m_fieldDictByName.put(name, code);
							
							if (!m_fieldShortByName.containsKey(name) && shortCpt != null)
								m_fieldShortByName.put(name, shortCpt);
							
							totalCountOfRecords++;
						}
					} while (cursor.moveToNext());
				}
			
			} finally {
				cursor.close();
			}
		}
		return true;
	}
	
	private static boolean readValues(SQLiteDatabase db){
		Cursor cursor = db.query("Lookup", null, null, null, null, null, null);
		if (cursor != null){
			try {
				if (cursor.moveToFirst()) {
					do {
						Integer fieldCode = cursor.getInt(VALUE_FIELD);
						String text = cursor.getString(VALUE_TEXT);
						Integer code = cursor.getInt(VALUE_CODE);
						String shortCpt = cursor.getString(VALUE_SHORT);
						
						// A row is kept when it has at least one of the two texts; each table
						// keeps the first text seen for a given field code and value.
						if (fieldCode != null && code != null && (text != null || shortCpt != null) ){
							
							if (text != null){
							
								// полное название
								if (!m_dictByCode.containsKey(fieldCode))
									m_dictByCode.put(fieldCode, new Hashtable<Integer,String>());
								
								Hashtable<Integer,String> dict = m_dictByCode.get(fieldCode);
								if (!dict.containsKey(code))
									dict.put(code, text);
							}
							
							if (shortCpt != null){
								if (!m_shortDictByCode.containsKey(fieldCode))
									m_shortDictByCode.put(fieldCode, new Hashtable<Integer,String>());
								
								Hashtable<Integer,String> dictShort = m_shortDictByCode.get(fieldCode);
								if (!dictShort.containsKey(code))
									dictShort.put(code, shortCpt);
							}					
						}
					
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		return true;
	}
	
	public static boolean fieldIsCoded(String extrafield){
		if (!loaded)
			return false;
		else
			return m_fieldDictByName.containsKey(extrafield);
	}


	/**
	 * Returns -1 when not loaded or unknown; textByValue then finds no dictionary for it and falls
	 * back to the number.
	 */
	public static int fieldCodeByName(String extrafield){
		if (!loaded || !m_fieldDictByName.containsKey(extrafield))
			return -1;
		else
			return m_fieldDictByName.get(extrafield);
	}

	public static String fieldTextByName(String extrafield){
		if (!loaded)
			return extrafield;
		else
			return (m_fieldTextByName.containsKey(extrafield))? m_fieldTextByName.get(extrafield) : extrafield;
	}
	
	public static String fieldShortTextByName(String extrafield){
		if (!loaded)
			return extrafield;
		else
			return (m_fieldShortByName.containsKey(extrafield))? m_fieldShortByName.get(extrafield) : extrafield;
	}
	
	/**
	 * Example: "species" becomes SPECIES, whose code, say 12, selects the dictionary in which
	 * value 3 is looked up; if 3 is absent, the result is "3".
	 */
	public static String textByValue(String extrafield, int value){
		if(!loaded){
			return Integer.toString(value);
		}else{
			int code = fieldCodeByName(extrafield.toUpperCase());
			return textByValue(code, value);
		}
	}
	
	/**
	 * Returns the decimal string when not loaded, when no dictionary has this code or when the
	 * value is not in it.
	 */
	public static String textByValue(int code, int value) {
		String returnText = "";
	
		if(!loaded){
			returnText = Integer.toString(value);
		}else if (m_dictByCode.containsKey(code)) {
			Hashtable<Integer,String> dict = m_dictByCode.get(code);
			returnText = (dict.containsKey(value))? dict.get(value) : Integer.toString(value);
		}else
			returnText = Integer.toString(value);
		
		return returnText;
	}
	
	public static String shortTextByValue(String extrafield, int value){
		if(!loaded){
			return Integer.toString(value);
		}else{
			// The name is used as given, so a lower-case name gets code -1 and the value comes
			// back as a number.
			int code = fieldCodeByName(extrafield);
			return shortTextByValue(code, value);
		}
	}
	
	public static String shortTextByValue(int code, int value) {
		String returnText = "";
	
		if(!loaded){
			returnText = Integer.toString(value);
		}else if (m_shortDictByCode.containsKey(code)) {
			Hashtable<Integer,String> dict = m_shortDictByCode.get(code);
			returnText = (dict != null && dict.containsKey(value))? dict.get(value) : Integer.toString(value);
		}else
			returnText = Integer.toString(value);
		
		return returnText;
	}
}
