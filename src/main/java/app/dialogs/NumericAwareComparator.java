package app.dialogs;

import java.util.Comparator;

public class NumericAwareComparator implements Comparator<Object> 
{
    public int compare(Object o1, Object o2)
    {
        String s1 = (String) o1;
        String s2 = (String) o2;
        // Strings that differ only in digits compare by number, so "p9" comes before "p10". All
        // others use plain case-sensitive order.
        if(s1.replaceAll("\\d", "").equalsIgnoreCase(s2.replaceAll("\\d", "")))
            return Double.compare(parseNumber(s1), parseNumber(s2));
        return s1.compareTo(s2);
    }

    public NumericAwareComparator(RemovableListAdapter adapter) {}

    /**
     * Keeps only digits and the first dot between digits: "a1.5b" gives 1.5, "ул.5" gives 5, and a
     * string with no digits gives 0.
     */
    public static double parseNumber(String s)
    {
        String num = s.replaceAll("[^\\d.]|(?<!\\d)\\.|\\.(?!\\d)", "");
        int dot = num.indexOf('.');
        num = num.substring(0, dot + 1) + num.substring(dot + 1).replace(".", "");
        return num.isEmpty()? 0 : Double.parseDouble(num);
    }
}
