/*
 * Loads one forest stand by id: its descriptive attributes from the Units row with that Id, and
 * its elements from the Elements rows whose UnitId matches. Each attribute is read as an integer
 * code from a named column and turned into display text by Decoder.textByValue, keyed by that
 * column name. The constructor runs both loads, so a stand is filled in, or left with empty values
 * when the database cannot be opened, by the time construction returns.
 */
package com.fenrario.formap.forest;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.database.Decoder;

import java.util.ArrayList;

public class ForestStand {
    public enum FieldType {
        Block,
        Bonitet,
        ForestType,
        Species,
        ProtectionClass,
        ProptectedArea,
        UnitType
    }

    /**
     * One attribute; strValue starts empty and stays so when the column is absent, fails to
     * decode, or the row is missing.
     */
    public static class Field {
        public FieldType type;
        public String fieldName;
        public String strValue;
        public int intValue;
        public double dblValue;

        public Field(FieldType type, String fieldName) {
            this.type = type;
            this.fieldName = fieldName;
            this.strValue = "";
        }
    }

    public int Id;
    public int BlockId;
    public ArrayList<Field> fields = new ArrayList<Field>();
    public ArrayList<StandElement> elements = new ArrayList<StandElement>();

    public ForestStand(int standId) {
        loadFields(standId);
        loadElements(standId);
    }

    /**
     * Returns the text of the first field of the given type, or an empty string when none matches.
     */
    public String getValue(FieldType type) {
        for (Field f : this.fields) {
            if (f.type == type) {
                return f.strValue;
            }
        }
        return "";
    }

    private void loadFields(int standId) {
        this.fields.add(new Field(FieldType.Block, "KV"));
        this.fields.add(new Field(FieldType.Bonitet, "BON"));
        this.fields.add(new Field(FieldType.ForestType, "MTIP"));
        this.fields.add(new Field(FieldType.Species, "VMR"));
        this.fields.add(new Field(FieldType.ProtectionClass, "MK"));
        this.fields.add(new Field(FieldType.ProptectedArea, "OZU"));
        this.fields.add(new Field(FieldType.UnitType, "ZK"));
        SQLiteDatabase db = DbAdapter.open();
        if (db == null) {
            return;
        }
        String where = "Id = " + Integer.toString(standId);
        // All columns are fetched so each field can be found by name.
        Cursor c = db.query("Units", null, where, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                for (Field f : this.fields) {
                    // Errors are caught per field, so one failed decode leaves only that field
                    // empty and the rest still load.
                    try {
                        int colIndex = c.getColumnIndex(f.fieldName);
                        // getColumnIndex gives -1 for a missing column; that and index 0 both
                        // leave the field empty.
                        if (colIndex > 0) {
                            f.strValue = Decoder.textByValue(f.fieldName, c.getInt(colIndex));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    private void loadElements(int standId) {
        SQLiteDatabase db = DbAdapter.open();
        if (db == null) {
            return;
        }
        Cursor c = db.query("Elements", null, "UnitId = " + Integer.toString(standId), null, null, null, null);
        try {
            if (c.moveToFirst()) {
                do {
                    StandElement el = new StandElement();
                    // Every column named in StandElement must exist in Elements, since its index
                    // goes straight to getInt.
                    for (StandElement.ElementField ef : el.fields) {
                        ef.intValue = c.getInt(c.getColumnIndex(ef.fieldName));
                    }
                    // Elements keep cursor order, which is the order CompositionView draws them
                    // in.
                    this.elements.add(el);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }
}
