/*
 * Loads, saves and clears the map's color theme. A theme is a table from integer codes to colors,
 * stored as one blob in ThemeColors, with its name in Themes. load fills this object's fields only
 * after the blob decodes. save writes whatever AppConfig.theme holds and binds its id to the
 * polygon overlay layer. clear detaches the theme from that layer and resets the fields.
 */
package app.map.style;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.mapdata.MapDatabase;
import app.map.layer.OverlayLayer;
import app.support.FormapUtils;
import app.text.TextUtil;
import app.util.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ThemeStore {
    /**
     * Plain holder for one theme entry; instances come from FormapUtils.loadThemeItems.
     */
    public static class ThemeItem {
        public String sql;
        public String caption;
        public int fillColor;
        public int count;

        public ThemeItem(String sql, String caption, int fillColor, int count) {
            this.sql = sql;
            this.caption = caption;
            this.fillColor = fillColor;
            this.count = count;
        }

    }

    public String themeName;
    /**
     * Null until a load succeeds, and again after clear.
     */
    public HashMap<Integer, Integer> colors = null;
    public List<ThemeItem> items = null;
    /**
     * -1 marks no theme; save only writes colors when this is zero or more.
     */
    public int themeId = -1;
    public boolean enabled = true;

    public boolean load(int themeId) {
        HashMap<Integer, Integer> localColors = null;
        SQLiteDatabase sqdb = MapDatabase.openDatabase();
        if (sqdb != null) {
            // Only the first matching row is read.
            Cursor cr = sqdb.query("ThemeColors",
                    new String[]{"Colors"},
                    TextUtil.concatWithInt("[ThemeId] = ", themeId),
                    null,
                    null, null, null);
            if (cr.moveToFirst()) {
                byte[] data = cr.getBlob(0);
                DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    localColors = new HashMap<Integer, Integer>();
                    // The blob is consecutive pairs of big-endian ints, code then color; a
                    // repeated code keeps the later color.
                    int n = data.length / 8;
                    for (int i = 0; i < n; i++) {
                        int code = is.readInt();
                        int color = is.readInt();
                        localColors.put(code, color);
                    }
                    is.close();
                    cr.close();
                } catch (Exception e) {
                    cr.close();
                    localColors = null;
                }
            }
        }
        // Without decoded colors the method returns false before touching any field, which keeps
        // the previous theme.
        if (localColors != null) {
            // Items are replaced as soon as the colors decode, before the name lookup.
            this.items = FormapUtils.loadThemeItems(themeId);
        } else {
            return false;
        }
        SQLiteDatabase db = MapDatabase.openDatabase();
        String themeName = "";
        if (db != null) {
            Cursor cursor = db.query("Themes",
                    new String[]{"Name"},
                    TextUtil.concatWithInt("[Id] = ", themeId),
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                themeName = cursor.getString(0);
                // Capitalizes the first letter: "pine" becomes "Pine". A one-letter name is kept
                // as is, and a missing row leaves the name empty.
                if (themeName.length() > 1) {
                    themeName = themeName.substring(0, 1).toUpperCase() + themeName.substring(1);
                }
            }
            cursor.close();
        }
        this.themeName = themeName;
        this.themeId = themeId;
        this.colors = localColors;
        return true;
    }

    public void save() {
        OverlayLayer layer = FormapUtils.findPolygonOverlay();
        if (layer != null) {
            Integer layerId = layer.layerId;
            // Reads the global theme rather than this instance, so only AppConfig.theme is ever
            // persisted.
            int id = AppConfig.theme.themeId;
            String whereClause;
            SQLiteDatabase sqdb = MapDatabase.openDatabase();
            if (sqdb != null) {
                ContentValues values = new ContentValues();
                values.put("ThemeMap", id);
                whereClause = "[Id] = " + layerId;
                sqdb.update("Layers", values, whereClause, null);
            }
            HashMap<Integer, Integer> colors = AppConfig.theme.colors;
            SQLiteDatabase db = MapDatabase.openDatabase();
            if (db != null) {
                try {
                    // Every row is deleted first, so the table holds at most one theme; an id of
                    // -1 or an empty color map leaves it empty.
                    db.delete("ThemeColors", null, null);
                    if ((AppConfig.theme.themeId >= 0) && (colors.size() > 0)) {
                        ContentValues colorValues = new ContentValues();
                        colorValues.put("ThemeId", AppConfig.theme.themeId);
                        try {
                            colorValues.put("Colors", FormapUtils.serializeColors(colors));
                            db.insert("ThemeColors", null, colorValues);
                        } catch (IOException ignored) {
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    public static String stripBrackets(String value) {
        // Removes bracketed spans one at a time: in "Name [x] y" the '[' is at 5 and the ']' at 7,
        // giving "Name" + " y" = "Name y". Any exception, such as one from a null argument,
        // returns the value as it stood.
        try {
            while (true) {
                int lp = value.indexOf('[');
                int rp = value.indexOf(']', lp);
                // Stops when no '[' remains or no ']' follows it; a ']' before the first '[' is
                // not matched.
                if ((lp < 0) || (rp < 0)) break;
                String s1 = "", s2 = "";
                if (lp > 0) s1 = value.substring(0, lp - 1);
                if (rp < value.length() - 1) s2 = value.substring(rp + 1, value.length());
                value = s1 + s2;
            }
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Does nothing unless a polygon overlay exists; the layer is made unclickable and restyled
     * before the colors and items are dropped.
     */
    public void clear() {
        OverlayLayer layer = FormapUtils.findPolygonOverlay();
        if (layer != null) {
            layer.clickable = false;
            layer.refreshStyles();
            if (this.colors != null) {
                this.colors.clear();
                this.colors = null;
            }
            if (this.items != null) {
                this.items.clear();
                this.items = null;
            }
            this.themeId = -1;
        }
    }

}
