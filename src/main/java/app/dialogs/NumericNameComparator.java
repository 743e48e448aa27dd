package app.dialogs;

import java.util.Comparator;

/**
 * Orders names that differ only in their digits by numeric value, and all others as plain strings.
 */
public class NumericNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
             String number1 = (String)o1;
             String number2 = (String)o2;

             // "\\d" removes digits, so the remainder is the non-digit part. "Т9" and "Т10" both
             // leave "Т".
             String digitRegex = "\\d";
             String no1 = number1.replaceAll(digitRegex,"");
             String no2 = number2.replaceAll(digitRegex,"");
             if (no1.equalsIgnoreCase(no2)) {
                // Equal remainders compare by number: "Т10" against "Т9" gives 1.
                return Double.compare(numericValue(number1), numericValue(number2));

             } else {
                 return number1.compareTo(number2);
             }
        }

        public NumericNameComparator(DamagedTreesDialog dialog) {
        }


        public double numericValue (String value) {
            // Digits and the first dot between digits: "Кв.12.5" gives 12.5, and a name with no
            // digits counts as 0.
            return NumericAwareComparator.parseNumber(value);
        }


}
