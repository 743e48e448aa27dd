/*
 * Static string helpers that join values by Java concatenation or through a caller's
 * StringBuilder, plus an offset computed from text length.
 */
package app.text;

/**
 * Text-building helpers.
 */
public class TextUtil {
    public static String concatWithInt(String a, int b) {
        return a + b;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendBoth(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String value) {
        StringBuilder builder = new StringBuilder();
        builder.append(value);
        return builder;
    }

    /**
     * Returns text.length() times length plus offset, e.g. "abc", 4, 2 gives 3*4+2 = 14; large
     * products wrap around in int arithmetic.
     */
    public static int computeOffset(String text, int length, int offset) {
        return text.length() * length + offset;
    }
}
