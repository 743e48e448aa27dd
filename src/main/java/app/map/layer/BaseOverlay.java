package app.map.layer;

import android.content.Context;

import org.osmdroid.views.MapView;

/**
 * Every overlay registers a tap receiver that returns false. Subclasses override onSingleTap to
 * consume taps.
 */
public abstract class BaseOverlay extends i.b.g.h.c_2 {

	public BaseOverlay(Context context) {
		super(context);
		i.b.c.b receiver = new i.b.c.b() {
			public boolean a(i.b.f.e_2 p) {
				return false;
			}
		};
		d_4.add(new i.b.g.h.g_2(context, receiver));
	}
	
	public boolean onSingleTap(i.b.f.e_2 point, MapView mapView) {
		return false;
	}
}
