/*
 * Pulls coordinates out of SMS text. isLocationMessage decides whether a body looks like a
 * location, and parseLocation turns it into a TrackPoint in millionths of a degree, keeping an
 * optional third number as accuracy; parseNumber extracts each number. Three formats are handled:
 * a tagged body split on '°', a map link with a "q=" parameter, and labelled "lat:", "long:" or
 * "lon:" and "bat:" fields.
 */
package app.util;

import android.app.Activity;

import app.map.style.TrackPoint;
import app.model.PointGroup;

import java.util.ArrayList;

public class LocationParser {

        /**
         * Read by SmsImportListener, which adds the groups' points to tracks, deletes the listed
         * SMS ids through activity and then resets activity to null.
         */
        public static ArrayList<PointGroup> pendingPoints = new ArrayList<PointGroup>();
        public static ArrayList<Integer> pendingSmsIds = new ArrayList<Integer>();
        public static Activity activity = null;

    public static TrackPoint parseLocation(String body) {
        String[] parsedNumbers = {"lat:", "long:", "bat:"};
		
        // Lower-casing makes the label checks case-insensitive, and the URL-encoded comma becomes
        // a real comma so that coordinate pairs split correctly.
        body = body.toLowerCase();
        body = body.replace("%2c", ",");
        if (body.contains("<navitelloc>")) {
            // The slice runs from the tag name up to the first "<n>" and is split on '°'; its
            // first three parts fill latitude, longitude and accuracy.
            String sub = body.substring(body.indexOf("navitelloc"), body.indexOf("<n>"));
            String[] numbers = sub.split("°");
            if (numbers.length <= 1) return null;
            // Only the first three "°" parts fit into parsedNumbers; later ones are ignored.
            for (int i = 0; i < numbers.length && i < parsedNumbers.length; i++) {
                parsedNumbers[i] = parseNumber(numbers[i], 0, false);
            }
        } else {
            String latS = "", lonS = "";
            if (body.contains("maps.google.com")) {
                // In a link such as "?q=53.9,27.5", the latitude starts right after "q=", and the
                // longitude starts one character past the end of the latitude. Commas are not
                // taken into numbers here, so the comma ends the latitude.
                int idx = body.indexOf("q=");
                if (idx != -1) {
                    idx += 2;
                    latS = parseNumber(body, idx, true);
                    idx += latS.length() + 1;
                    lonS = parseNumber(body, idx, true);
                }
            }
            // Unless the link gave both numbers, the labelled format is tried instead.
            if (latS.length() > 0 && lonS.length() > 0) {
                parsedNumbers[0] = latS;
                parsedNumbers[1] = lonS;
            } else {
                for (int i = 0; i < parsedNumbers.length; i++) {
                    String token = parsedNumbers[i];
                    // A body without "long:" is searched for "lon:". A missing latitude or
                    // longitude label rejects the message. A missing "bat:" leaves that slot
                    // holding its label; Float.valueOf then fails on it, so accuracy is simply not
                    // set.
                    if ((token == "long:") && !body.contains(token)) {
                        token = "lon:";
                    }
                    if (!body.contains(token)) {
                        if (i < 2) {
                            return null;
                        } else {
                            continue;
                        }
                    }
                    int idx = body.indexOf(token);
                    // Commas are kept inside the number and then turned into dots, so "lat:53,9"
                    // reads as 53.9.
                    parsedNumbers[i] = parseNumber(body, idx + token.length(), false).replace(',', '.');
                }
            }
        }
		TrackPoint result;
        try {
            // Coordinates become integer microdegrees, e.g. 53.5 gives 53500000; any number that
            // cannot be parsed makes the result null.
            double latD = Double.valueOf(parsedNumbers[0]);
            double lonD = Double.valueOf(parsedNumbers[1]);
            result = new TrackPoint((int) (latD * 1e6), (int) (lonD * 1e6));
        } catch (Exception e) {
            return null;
        }

		try {
			result.accuracy = Float.valueOf(parsedNumbers[2]);
		} catch (Exception ex) {}
		return result;
	}
	
	/**
	 * Skips to the first digit, keeps a '-' right before it, then collects digits, '.' and, unless
	 * the flag is true, a ',' that a digit follows. For example ("lat: 53.9 x", 4, false) gives
	 * "53.9" and ("lat:-53,9,", 4, false) gives "-53,9". Returns "" when no digit follows index.
	 */
	public static String parseNumber(String sub, int index, boolean exceptSpaceAndComma) {

		final String sep = ".";
		String str = "";
		while (index < sub.length()
				&& (sub.charAt(index) == ' ' || !Character.isDigit(sub.charAt(index)))) {
			index++;
		}
		// Only a '-' directly before the first digit counts, so "- 5" stays positive.
		if (index > 0 && index < sub.length() && sub.charAt(index - 1) == '-')
			str = "-";
		while (index < sub.length() 
				&& (Character.isDigit(sub.charAt(index)) || sub.charAt(index) == sep.charAt(0) 
				    || (sub.charAt(index) == ',' && !exceptSpaceAndComma
				        && index + 1 < sub.length() && Character.isDigit(sub.charAt(index + 1))))) {
			str = new StringBuilder(str).append(sub.charAt(index)).toString();
			index++;
		}
		return str;
	}

	/**
	 * Follows parseLocation's checks. The tag, or a map link without "si=0", is accepted at once;
	 * otherwise both a latitude label and "long:" or "lon:" must be present. Only labels are
	 * tested, so true does not promise that parseLocation returns a point.
	 */
	public static boolean isLocationMessage(String body) {
		String[] labels = {"lat:", "long:"};

		body = body.toLowerCase();
		if (body.contains("<navitelloc>")) {
            return true;
        }
		if (body.contains("maps.google.com") && !body.contains("si=0")) {
            return true;
        }
		for (String part: labels) {
            if ((part == "long:") && !body.contains(part)) part = "lon:";
			if (!body.contains(part)) {
                return false;
            }
        }
		return true;
	}
	
}
