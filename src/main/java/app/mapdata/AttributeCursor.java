/*
 * Turns one database row into a list of named values tagged with a group number. The row
 * constructor reads whichever row the cursor already points at and never moves or closes it, so
 * the caller positions the cursor first.
 */
package app.mapdata;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The values of one attribute row, or of one group of it (FieldGroupList). groupNumber is the
 * group taken from the column names, 0 for the general group.
 */
public class AttributeCursor extends ArrayList<FieldValue> {
    public int groupNumber;

    /**
     * Only this constructor sets groupNumber; the row constructor leaves it at 0, the general
     * group.
     */
    public AttributeCursor(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    /**
     * One value per non-NULL column of the row the cursor is on; the "id" column is skipped.
     */
    public AttributeCursor(Cursor row) {
        for (int c = 0; c < row.getColumnCount(); c++) {
            if (row.isNull(c)) continue;
            String name = row.getColumnName(c);
            if (name.equalsIgnoreCase("id")) continue;

            // Integer and float columns keep their number type; every other column type is read
            // back as text.
            switch (row.getType(c)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    add(new FieldValue(name, row.getInt(c)));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    add(new FieldValue(name, row.getFloat(c)));
                    break;
                default:
                    add(new FieldValue(name, row.getString(c)));
            }
        }
    }
}
