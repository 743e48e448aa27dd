/*
 * Holds one named field value as a float, an int or a text, with flags telling which, and formats
 * its name and value for display through FieldLookup.
 */
package app.mapdata;

public class FieldValue {

    public String name;
    public boolean isFloat = false;
    public boolean isText = false;

    public Integer intValue;
    public float floatValue;
    public String textValue;

    public FieldValue(String name, float value) {
        this.name = name;
        floatValue = value;
        isFloat = true;
    }

    public FieldValue(String name, int value) {
        this.name = name;
        intValue = value;
    }

    public FieldValue(String name, String value) {
        this.name = name;
        textValue = value;
        isText = true;
    }

    public String getDisplayName() {
        return FieldLookup.translateName(name.toUpperCase());
    }

    public String getDisplayValue() {
        // Text is checked before float and float before the int code; 12.34f shows as "12.3 га"
        // with the default locale's decimal separator, and an int shows as its lookup text.
        if (isText) {
            return (textValue == null) ? "" : textValue;
        }
        if (isFloat) {
            return String.format("%.1f га", floatValue);
        }
        return FieldLookup.lookupText(name, intValue);
    }
}
