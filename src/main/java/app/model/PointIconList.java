/*
 * Builds the fixed set of waypoint marker icons, decodes each bitmap from app resources and
 * indexes the icons by resource id. A separate camera icon is kept outside the list. getIconFor
 * picks the camera icon for waypoints that have an image, and otherwise the icon whose resource id
 * equals the waypoint's style.
 */
package app.model;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import app.map.style.Waypoint;
import app.util.AppConfig;

import com.fenrario.formap.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class PointIconList extends ArrayList<PointIcon> {
	public Hashtable<Integer, PointIcon> iconsById;
	public PointIcon cameraIcon;

	public PointIconList() {
		cameraIcon = null;
		iconsById = new Hashtable<Integer, PointIcon>();
		clear();

		// Order matters: entry 0 is the fallback that getIconFor returns for unknown styles.
		add(new PointIcon(R.drawable.ic_marker_google,  new Point(7,   23)));
		add(new PointIcon(R.drawable.ic_marker_google2, new Point(7,   23)));
		add(new PointIcon(R.drawable.ic_marker_google3, new Point(7,   23)));

		add(new PointIcon(R.drawable.ic_marker_flagred,    new Point(0, 23)));
		add(new PointIcon(R.drawable.ic_marker_flagblue,   new Point(0, 25)));
		add(new PointIcon(R.drawable.ic_marker_flaggreen,  new Point(0, 23)));
		add(new PointIcon(R.drawable.ic_marker_flagyellow, new Point(0, 22)));

		add(new PointIcon(R.drawable.ic_marker_1,  new Point(11,  23)));
		add(new PointIcon(R.drawable.ic_marker_2,  new Point(12,  23)));
		add(new PointIcon(R.drawable.ic_marker_3,  new Point(6,   23)));
		add(new PointIcon(R.drawable.ic_marker_4,  new Point(3,   22)));
		add(new PointIcon(R.drawable.ic_marker_5,  new Point(6,   29)));
		add(new PointIcon(R.drawable.ic_marker_6,  new Point(18,  24)));
		add(new PointIcon(R.drawable.ic_marker_star, new Point(15, 15)));

		// AppConfig.appContext must be set before this list is constructed.
		Resources res = AppConfig.appContext.getResources();
		for (PointIcon pointIcon : this) {
			pointIcon.bitmap = BitmapFactory.decodeResource(res, pointIcon.resId);
			iconsById.put(pointIcon.resId, pointIcon);
		}
		// Kept out of both the list and the index, so a style equal to the camera resource id
		// still gets the default icon.
		cameraIcon = new PointIcon(R.drawable.ic_marker_camera, new Point(7, 7));
		cameraIcon.bitmap = BitmapFactory.decodeResource(res, cameraIcon.resId);
	}

	public PointIcon getIconFor(Waypoint waypoint) {
		PointIcon icon = null;
		// A null waypoint yields null.
		if (waypoint != null) {
			if (waypoint.hasImage()) {
				icon = cameraIcon;
			}
			else {
				// The style holds a drawable resource id; an id with no matching icon falls back
				// to the first list entry.
				icon = iconsById.get(waypoint.style);
				if (icon == null)
					icon = this.get(0);
			}
		}
		return icon;
	}
}
