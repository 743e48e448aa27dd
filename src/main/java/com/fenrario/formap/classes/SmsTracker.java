/*
 * Pairs a phone number with the locations collected for it, starting with an empty list.
 */
package com.fenrario.formap.classes;

import com.fenrario.formap.drawing.GeoPointExt;

import java.util.ArrayList;

/**
 * Трекер, созданный из смс
 *
 */
public class SmsTracker {
	
	public String phone = "";
	public ArrayList<GeoPointExt> locations = new ArrayList<GeoPointExt>();

	public SmsTracker(String phone) {
		super();
		this.phone = phone;
	}

}
