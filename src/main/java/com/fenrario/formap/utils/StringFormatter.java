/*
 * Builds display strings: zero-padded hex, degree-minute-second or decimal coordinates, and date
 * or time text from java.util.Date's deprecated local-time getters; it also tests whether two
 * times fall on one day and cleans file names.
 */
package com.fenrario.formap.utils;

import com.google.android.maps.GeoPoint;

import java.util.Date;

public class StringFormatter {
	
	public static String toHex(Integer value) {
		// Pads to eight digits, e.g. 255 gives "000000ff"; negative values are already eight
		// digits, -1 giving "ffffffff".
		String cur = Integer.toHexString(value);
		while (cur.length() < 8) cur = "0" + cur;
		return cur;
	}
	
	public static boolean sameDay(long date1, long date2){  
		// Past this check the times are under 24 hours apart, so equal weekdays from getDay mean
		// the same local date.
		if (Math.abs(date1 - date2) >= 24 * 3600 * 1000L) return false;
		Date d1 = new Date(date1);
		Date d2 = new Date(date2);
		if (d1.getDay() == d2.getDay()) return true;
		else return false;
	}
	
	public static String formatLocation(GeoPoint location){
		double lat = location.getLatitudeE6() / 1E6;
		double lon = location.getLongitudeE6() / 1E6;
		String result = formatAngle(lat) + "; " + formatAngle(lon);
		return result;
	}
	
	public static String formatLocationFractional(GeoPoint location){
		double lat = location.getLatitudeE6() / 1E6;
		double lon = location.getLongitudeE6() / 1E6;
		return String.format("%.5f; %.5f", lat, lon);
	}
	
	public static String formatAngle(double angle){  
		while (angle < -180) angle += 360;
		while (angle > 180) angle -= 360;
		// Floor rounds negative angles down, so -37.5 gives degrees -38 and fraction 0.5, printed
		// as -38° 30' 00"; 55.75 gives 55° 45' 00".
		int	degrees = (int)Math.floor(angle);
		double fraction = angle - degrees;  
		// Whole seconds of the fraction, then split into minutes and seconds: 0.75 gives 2700 s,
		// so 45 minutes and 0 seconds.
		int seconds = (int) Math.floor(3600 * fraction);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		fraction = fraction * 3600 - (minutes * 60 + seconds);
		return String.format("%d° %02d' %02d\"", degrees, minutes, seconds);
	}
	
	public static String formatDate(long value){
		String result = "";
		// A value of 0 is treated as unknown and yields a fixed placeholder text, as in the other
		// date methods below.
		if (value != 0){
			Date date = new Date(value);
			result = String.format("%02d.%02d.%02d %02d:%02d", 
				date.getDate(),
				date.getMonth() + 1,
				date.getYear() % 100,
				date.getHours(),
				date.getMinutes() );
		}
		else result = "не определено";
		return result;
	}

	public static String formatDateShort(long value){
		String result = "";
		if (value != 0){
			Date date = new Date(value);
			result = String.format("%02d.%02d %02d:%02d",
				date.getDate(),
				date.getMonth() + 1,
				date.getHours(),
				date.getMinutes() );
		}
		else result = "не определено";
		return result;
	}

	public static String formatDateTime(long value){
		String result = "";
		if (value != 0){
			Date date = new Date(value);
			result = String.format("%02d:%02d", 
				date.getHours(),
				date.getMinutes() );
		}
		else result = "не определено";
		return result;
	}

	public static String formatDateTimeSeconds(long value){
		String result = "";
		if (value != 0){
			Date date = new Date(value);
			result = String.format("%02d:%02d:%02d", 
				date.getHours(),
				date.getMinutes(),
				date.getSeconds());
		}
		else result = "не определено";
		return result;
	}

	
	public static String formatDateDay(long value){
		String result = "";
		if (value != 0){
			Date date = new Date(value);
			result = String.format("%02d.%02d", 
				date.getDate(),
				date.getMonth() + 1 );
		}
		else result = "не определено";
		return result;
	}
	
	public static String getValidFilename(String fileName){
        final String forbiddenSymbols = "/\\?%*:|\"<>.";
        // Every listed character becomes '-', e.g. "a.b/c" gives "a-b-c".
        for (int i = 0; i < forbiddenSymbols.length(); ++i) fileName = fileName.replace(forbiddenSymbols.charAt(i), '-');
        return fileName;
	}
	
}
