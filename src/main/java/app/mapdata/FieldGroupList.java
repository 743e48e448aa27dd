/*
 * Splits the columns of the cursor's current row into numbered groups of field values. Each
 * non-null column other than id goes into the AttributeCursor for its group number, which is
 * created when that number first appears, so groups keep their first-seen order.
 */
package app.mapdata;

import android.database.Cursor;

import java.util.ArrayList;

public class FieldGroupList extends ArrayList<AttributeCursor> {
    public FieldGroupList(Cursor attributes) {
        for (int c = 0; c < attributes.getColumnCount(); c++) {
            if (attributes.isNull(c)) continue;
            String name = attributes.getColumnName(c).toUpperCase();
            if (name.equalsIgnoreCase("id")) continue;

            // group index taken from the second and third characters of the column name, 0 if absent
            Integer index = 0;
            try {
                // For "A12X" the characters "12" give group 12, while a non-numeric pair such as
                // "BC" in "ABC" throws and leaves the column in group 0.
                if (name.length() > 2)
                    index = Integer.parseInt(name.substring(1, 3));
            } catch (Exception ignored) {
            }

            if (index != null) {
                AttributeCursor cursor = null;
                for (int i = 0; i < this.size(); i++) {
                    if (this.get(i).groupNumber == index) {
                        cursor = this.get(i);
                        break;
                    }
                }
                if (cursor == null) {
                    cursor = new AttributeCursor(index);
                    this.add(cursor);
                }
                // Only a column named exactly PL is read as a float; every other column is read as
                // an int.
                if (name.equalsIgnoreCase("PL"))
                    cursor.add(new FieldValue(name, attributes.getFloat(c)));
                else cursor.add(new FieldValue(name, attributes.getInt(c)));
            }
        }
    }
}
