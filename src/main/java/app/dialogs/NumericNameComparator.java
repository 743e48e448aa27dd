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
             String nonLetterRegex = "\\d";
             String no1 = number1.replaceAll(nonLetterRegex,"");
             String no2 = number2.replaceAll(nonLetterRegex,"");
             if (no1.equalsIgnoreCase(no2)) {
                // Equal remainders compare by number: "Т10" against "Т9" gives 1. Differences
                // under 0.5 round to 0 and count as equal.
                return (int) Math.round(numericValue(number1) - numericValue(number2));

             } else {
                 return number1.compareTo(number2);
             }
        }

        public NumericNameComparator(DamagedTreesDialog dialog) {
        }


        public double numericValue (String value) {
            String nonNumericRegex = "[^\\d.]";
            String numericOnly = value.replaceAll(nonNumericRegex, "");
            // A name with no digits counts as 0.
            if (numericOnly.isEmpty()) {
                return 0;
            }
            double numericValue = Double.parseDouble(numericOnly);

            return numericValue;
        }


}
