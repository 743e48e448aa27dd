/*
 * Builds a fixed set of marker icons when constructed, decoding each bitmap from resources through
 * the global context and indexing it by resource id. It also builds a separate camera marker that
 * is kept out of the list. getMarker gives image points the camera marker, and other points the
 * marker for their bitmapId.
 */
package com.fenrario.formap.classes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.fenrario.formap.R;
import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.utils.Globals;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings("serial")
public class Markers extends ArrayList<Marker> {
	
	public Marker camera = null;
	
	/**
	 * Keyed by drawable resource id, which is also each Marker's id; the camera marker is not in
	 * it.
	 */
	private Hashtable<Integer, Marker> bitmaps = new Hashtable<Integer, Marker>();
	
	public Markers() {
		fillList();
		
		// Globals.context must be set before a Markers object is constructed.
		Resources r = Globals.context.getResources();
		
		for (Marker m : this) {
			m.bitmap = BitmapFactory.decodeResource(r, m.id);
			bitmaps.put(m.id, m);
		}
		
		camera = new Marker(R.drawable.ic_marker_camera, new Point(7, 7));
		camera.bitmap = BitmapFactory.decodeResource(r, camera.id);
	}
	
	public Marker getMarker(GeoPointSingle point) {
		if (point == null)
			return null;
		if (point.IsImage())
			return camera;
		// An unknown bitmapId falls back to the first marker, so a non-image point always gets an
		// icon.
		Marker m = bitmaps.get(point.bitmapId);
		if (m == null)
			return get(0);
		return m;
	}
	
	public Bitmap getDefaultBitmap() {
		return get(0).bitmap;
	}

	/**
	 * The order matters: index 0 is the default used by getMarker and getDefaultBitmap.
	 */
	private void fillList() {

		this.clear();

		// стандартная Google
		add(new Marker(R.drawable.ic_marker_google, new Point(7, 23)));
		add(new Marker(R.drawable.ic_marker_google2, new Point(7, 23)));
		add(new Marker(R.drawable.ic_marker_google3, new Point(7, 23)));

		add(new Marker(R.drawable.ic_marker_flagred, new Point(0, 23)));
		add(new Marker(R.drawable.ic_marker_flagblue, new Point(0, 25)));
		add(new Marker(R.drawable.ic_marker_flaggreen, new Point(0, 23)));
		add(new Marker(R.drawable.ic_marker_flagyellow, new Point(0, 22)));

		add(new Marker(R.drawable.ic_marker_1, new Point(11, 23)));
		add(new Marker(R.drawable.ic_marker_2, new Point(12, 23)));
		add(new Marker(R.drawable.ic_marker_3, new Point(6, 23)));
		add(new Marker(R.drawable.ic_marker_4, new Point(3, 22)));
		add(new Marker(R.drawable.ic_marker_5, new Point(6, 29)));
		add(new Marker(R.drawable.ic_marker_6, new Point(18, 24)));
		add(new Marker(R.drawable.ic_marker_star, new Point(15, 15)));
	}
	
	/**
	 * Returns resource ids in list order; the camera marker is not included.
	 */
	public Integer[] getIds() {
		Integer[] ids = new Integer[this.size()];
		int i = 0;
		for (Marker m : this) {
			ids[i++] = m.id;
		}
		return ids;
	}
}
