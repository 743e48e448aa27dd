/*
 * Builds and persists a thematic coloring of map units, where each color break carries an SQL
 * condition, a label, a fill color and a count. generateTheme runs every break that has a nonzero
 * count against the Units table and returns unit id to color, publishing the break list through
 * Globals.themeMap.breaks. load and save move a theme's unit colors through ThemeAdapter, and
 * clear returns the units overlay to its own brush color and drops the map.
 */
package com.fenrario.formap.drawing;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.database.ThemeAdapter;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.overlays.ShapeOverlay;
import com.fenrario.formap.ui.ProgressDialogExt;
import com.fenrario.formap.utils.Globals;

import java.util.HashMap;
import java.util.List;

public class ThemeMap
{	
	/**
	 * One break; sql serves as the WHERE clause when selecting unit ids, and a count of 0 makes
	 * generateTheme skip it.
	 */
	static public class ColorBreak
	{
		public String sql;
		public String name;
		public int colorFill;
		public int count;
		
		public ColorBreak(String sql, String name, int colorFill, int count)
		{
			this.sql = sql;
			this.name = name;
			this.colorFill = colorFill;
			this.count = count;
		}
	}
	
	public String name;
	public HashMap<Integer, Integer> shapeMap = null;
	public List<ColorBreak> breaks = null;
	public int id = -1;
	public boolean expanded = true;
	
	
	public static HashMap<Integer, Integer> generateTheme(int themeId, Activity context)
	{
		HashMap<Integer, Integer> unitColors = new HashMap<Integer, Integer>();
		List<ColorBreak> list = ThemeAdapter.getColorBreaks(themeId);
		// Published before the database check, so the break list is set even when no colors can be
		// computed.
		Globals.themeMap.breaks = list;
		SQLiteDatabase db = DbAdapter.open();
		// When the database cannot be opened the returned map is empty.
		if (db != null)
		{
			for (ColorBreak brk : list)
			{
				if (brk.count == 0) continue;
				String name = removeBrackets(brk.name);
				// Progress text is posted to the UI thread with the break label stripped of
				// bracketed parts.
				context.runOnUiThread(new ProgressDialogExt.ProgressHelper(name));
				Cursor c = db.query("Units", new String[] { "Id" }, brk.sql, null, null, null, null);
				if (c != null)
				{
					try
					{
						if (c.moveToFirst())
							do
							{
								int unitId = c.getInt(0);
								// the first matching break wins
								if (!unitColors.containsKey(unitId))
								{
									unitColors.put(unitId, brk.colorFill);
								}								
							}
							while (c.moveToNext());
					}
					finally 
					{
						c.close();
					}
				}
			}
		}
		return unitColors;
	}
	
	public void clear()
	{
		ShapeOverlay unitsOverlay = Overlays.getUnits();
		// Runs only when a units overlay exists; otherwise the theme data is kept as it is.
		if (unitsOverlay != null)
		{
			unitsOverlay.themeMap = false;
			// Restores the overlay's own fill color in place of theme colors.
			unitsOverlay.brush.setColor(unitsOverlay.brushColor);
			if (shapeMap != null)
			{
				shapeMap.clear();
				shapeMap = null;
			}
			if (breaks != null)
			{
				breaks.clear();
				breaks = null;
			}
			// -1 marks that no theme is loaded, matching the field's initial value.
			id = -1;
		}
	}
	
	/**
	 * Saves Globals.themeMap, not this instance: its id into the units overlay's row, and its
	 * colors under that theme id.
	 */
	public void save()
	{
		ShapeOverlay unitsOverlay = Overlays.getUnits();
		// Nothing is saved when there is no units overlay.
		if (unitsOverlay != null)
		{
			ThemeAdapter.saveThemeId(unitsOverlay.id, Globals.themeMap.id);
			ThemeAdapter.saveColors(Globals.themeMap.id, Globals.themeMap.shapeMap);
		}
	}
	
	public boolean load(int themeId)
	{
		boolean result = false;
		// A null result means no stored colors; the method then returns false and leaves every
		// field unchanged.
		HashMap<Integer, Integer> loadedShapes = ThemeAdapter.loadColors(themeId);
		if (loadedShapes != null)
		{
			result = true;
			if (loadedShapes != null)
			{
				// On success breaks, name, id and shapeMap are all replaced from the same themeId.
				breaks = ThemeAdapter.getColorBreaks(themeId);
				name = ThemeAdapter.getThemeName(themeId);
				id = themeId;
				shapeMap = loadedShapes;
			}		
		}
		return result;
	}
	
	
	/**
	 * Removes each span from the first '[' to the next ']' after it, plus the character before
	 * '['; e.g. "Pine [m3]" gives "Pine". On an exception the partly stripped string is returned.
	 */
	public static String removeBrackets(String str)
	{
		try
		{
			while (true)
			{
				int i1 = str.indexOf('[');
				// Searching from i1 ignores any ']' before the '['; e.g. "a [x] b [y]" becomes "a
				// b [y]" on the first pass and "a b" on the second, and the loop stops once no
				// pair remains.
				int i2 = str.indexOf(']', i1);
				if (i1 >= 0 && i2 >= 0)
				{
					String s1 = "";
					String s2 = "";
					// also drops the character just before '['
					if (i1 > 0)
						s1 = str.substring(0, i1-1);
					// When ']' is the last character nothing follows it, so s2 stays empty.
					if (i2 < str.length()-1)
						s2 = str.substring(i2+1, str.length());
					str = s1+s2;
				}
				else
				{
					break;
				}
			}
		}
		catch (Exception e) {}
		return str;
	}

}
