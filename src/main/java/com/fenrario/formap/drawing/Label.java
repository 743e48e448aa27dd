/*
 * Map text anchored at one GeoPoint, given either as x and y ints or as a packed byte array.
 */
package com.fenrario.formap.drawing;

import com.google.android.maps.GeoPoint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Label {

	public GeoPoint position;
	public String text;
	
	public Label(byte[] points, String text)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(points);
		DataInputStream stream = new DataInputStream(bais);
		int x, y;
		try {
		    // Reads two big-endian ints, longitude then latitude; on any exception, such as fewer
		    // than 8 bytes, position and text stay null.
		    x = stream.readInt();
		    y = stream.readInt();
			position = new GeoPoint(y, x);
			this.text = text;
			stream.close();
			bais.close();
		} catch (Exception e) {}
	}
	
	public Label(int x, int y, String text)
	{
		position = new GeoPoint(y, x);
		this.text = text;
	}
}
