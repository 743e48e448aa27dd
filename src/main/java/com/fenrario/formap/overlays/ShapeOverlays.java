package com.fenrario.formap.overlays;

import android.graphics.Canvas;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Группа overlay'ев, упакованная в один
 *
 */
public class ShapeOverlays extends MapOverlay {
	
	/**
	 * Создает экземпляр класса ShapeOverlays
	 */
	public ShapeOverlays() {

	}
	
	/**
	 * Массив overlay'ев, содержащихся в объекте
	 */
	public List<MapOverlay> overlays = new ArrayList<MapOverlay>();
	
	@Override
	public int getId() {
		// -1 marks the group itself rather than a database layer.
		return -1;
	}

	@Override
	public String getName() {
		return "Группа слоев";
	}

	@Override
	public int getMaxScale() {
		return 0;
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow, float textSize) {
		// Не рисуется сам по себе, а только через draw(...)
	}

	@Override
	public void refreshExtents() {
	}

	/**
	 * The group draws by delegating to each child's draw(); its own onDraw does nothing.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// для каждого слоя
		for (MapOverlay ov : overlays) {
			// вызываем процедуру рисования
			ov.draw(canvas, mapView, shadow);
		}

	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// для каждого слоя
		for (MapOverlay ov : overlays) {
			// The first layer that handles the tap stops the loop, so list order sets tap
			// priority.
			if (ov.onTap(p, mapView))
				return true;
		}

		return false;
	}

}
