package app.dialogs;

import java.util.Comparator;

public class NumericAwareComparator implements Comparator<Object> 
{
    public int compare(Object o1, Object o2)
    {
        String s1 = (String) o1;
        String s2 = (String) o2;
        // Strings that differ only in digits compare by number, so "p9" comes before "p10". All
        // others use plain case-sensitive order. Differences under 0.5 round to 0.
        if(s1.replaceAll("\\d", "").equalsIgnoreCase(s2.replaceAll("\\d", "")))
            return (int)Math.round(parseNumber(s1) - parseNumber(s2));
        return s1.compareTo(s2);
    }

    public NumericAwareComparator(RemovableListAdapter adapter) {}

    /**
     * Keeps only digits and dots: "a1.5b" gives 1.5, and a string with none gives 0.
     */
    public double parseNumber(String s)
    {
        String num = s.replaceAll("[^\\d.]", "");
        return num.isEmpty()? 0 : Double.parseDouble(num);
    }
}
