package com.fenrario.formap.overlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.fenrario.formap.activities.DbViewActivity;
import com.fenrario.formap.database.LayerLoader;
import com.fenrario.formap.drawing.Bucket;
import com.fenrario.formap.drawing.CustomPen;
import com.fenrario.formap.drawing.Extents;
import com.fenrario.formap.drawing.Label;
import com.fenrario.formap.drawing.SelectionBrush;
import com.fenrario.formap.drawing.Shape;
import com.fenrario.formap.drawing.TextureBrush;
import com.fenrario.formap.position.CurrentExtents;
import com.fenrario.formap.utils.AppSettings;
import com.fenrario.formap.utils.StopWatch;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Overlay, использующий в качестве источника данных файлы шэйпов
 *
 */

public class ShapeOverlay extends MapOverlay {

	/**
	 * Имя слоя
	 */
	public String name = "";

	/**
	 * Максимальный масштаб отображения слоя
	 */
	public int maxScale;
	
	/**
	 * Идентификатор слоя (в базе данных)
	 */
	public int id;
	
	/**
	 * Хранилище полигонов, предназначенное для группировки полигонов, близких расположением друг к другу
	 */
	public ArrayList<Bucket> buckets = new ArrayList<Bucket>();

	/**
	 * Номер текущей перерисовки
	 */
	public int redrawId = 0;

	/**
	 * Границы слоя
	 */
	public Extents extents = new Extents();
	/**
	 * Кисть, используемая для рисования полигона
	 */
	public TextureBrush brush;
	/**
	 * Ручка, используемая для рисования границ полигона
	 */
	public CustomPen pen;
	
	/**
	 * Ручка, используемая для рисования подложки под отображаемым текстом - для улучшения читабельности
	 */
	public Paint halo;
	
	/**
	 * Цвет кисти
	 */
	public int brushColor;
	
	/**
	 * Признак источника данных слоя - БД или файл шейпа
	 */
	public boolean database;
	
	/**
	 * Признак цветовой подсветки слоя
	 */
	public boolean themeMap = false;

	/**
	 * Признак того, что перерисовка происходит в первый раз
	 */
	public boolean first = false;

	/**
	 * Путь для отрисовки границ полигона
	 */
	Path path = null;
	
	/**
	 * Путь для рисования выделенного полигона
	 */
	Path selectionPath = null;

	/*
	 * Признак слоя "Легенда": подписи выравниваются по левому краю, а границы отбора расширяются
	 */
	private boolean longText = false;

	private Context context;

	/**
	 * Type codes 0, 1 and 4 map to Polygon, Polyline and Text; any other code leaves the inherited
	 * type unchanged.
	 */
	public ShapeOverlay(Context Context, int type, String name, int id) {

		switch (type) {
		case Overlays.POLYGON_OVERLAY_ID:
			this.type = OverlayType.Polygon;
			break;

		case Overlays.POLYLINE_OVERLAY_ID:
			this.type = OverlayType.Polyline;
			break;

		case Overlays.LABEL_OVERLAY_ID:
			this.type = OverlayType.Text;
		}

		this.name = name;
		context = Context;
		this.id = id;

		brushes = new Hashtable<Integer, Path>();

		// create default brush for polygon filling
		brush = new TextureBrush(context);

		// create pen for polygon boundary drawing
		pen = new CustomPen(this.type == OverlayType.Text);

		// create paint for the text halo
		halo = new Paint();

		halo.setStyle(Paint.Style.STROKE);
		halo.setColor(Color.argb(255, 200, 200, 200));
		halo.setTextAlign(Paint.Align.CENTER);
		halo.setAntiAlias(true);
		
		// The layer named "Легенда" (case ignored) gets left-aligned labels and wider draw bounds.
		longText = this.name.compareToIgnoreCase("Легенда") == 0 ? true : false;

	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getMaxScale() {
		return maxScale;
	}


	/**
	 * Устанавливает параметры рисования
	 */
	public void initDrawing(int penColor, int penWidth, int penStyle, int fillColor, int brushStyle) {
		// The OR forces full opacity whatever alpha was passed, e.g. 0x00336699 becomes
		// 0xFF336699.
		pen.setColor(penColor | 0xFF000000);
		pen.setStrokeWidth(penWidth);
		pen.setPenStyle(penStyle);
		if (longText) {
			pen.setTextAlign(Paint.Align.LEFT);
			halo.setTextAlign(Paint.Align.LEFT);
		}
		brush.setColor(fillColor | 0xFF000000);
		
		brush.setFillVisible(AppSettings.get(AppSettings.Enum.DrawFill));
		brushColor = fillColor | 0xFF000000;
		brush.setBrushStyle(brushStyle);

		// set halo line width (when drawing the text)
		// serves to improve text's readability
		halo.setStrokeWidth(2.5f);
	}

	/**
	 * Инициализирует перерисовку
	 */
	private void init(float textSize) {

		// Re-read on every redraw so toggling the fill setting takes effect without reloading the
		// layer.
		if (type == OverlayType.Polygon)
			brush.setFillVisible(AppSettings.get(AppSettings.Enum.DrawFill));

		if (type == OverlayType.Text) {
			pen.setTextSize(textSize);
			halo.setTextSize(textSize);
		}

		// path for polygon boundary drawing
		path = new Path();

		// hashtable containing all the brushes and paths for filling the
		// polygon with (filling depends on thememing attribute)
		brushes.clear();

		// add default item to the list
		brushes.put(brushColor | 0xFF000000, new Path());

	}

	/**
	 * Хэш-таблица, содержащая цвета заливки и соответствующие им пути для рисования
	 */
	private Hashtable<Integer, Path> brushes;
	
	private HashSet<Integer> drawnShapes = new HashSet<Integer>();
	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow, float textSize) {

		// id of the current redraw
		redrawId++;

		// get map extents
		Extents extents = CurrentExtents.get();

		// признак того, что инициализация рисования уже выполнена;
		// инициализация проводится только тогда, когда в границы попал хотя бы один объект
		boolean init = false;

		// признак того, что на текущей перерисовке найден хотя бы один объект для рисования
		boolean drawInited = false;

		// Не чаще чем раз в 200 перерисовок, выгружаем лишние корзины полигонов
		// из памяти
		if (redrawId % 200 == 0) {
			// Unloading runs on every 200th redraw only: redrawId 200, 400, 600 and so on.
			unloadBuckets(extents);
		}

		// Если слой - Легенда
		if (longText) {
			// расширяем текущие границы так, чтобы учитывать размер подписи, отображаемой на краях экрана 
			extents.expand(3);
		}
		
		// Cleared each redraw so the selection is drawn only while the selected shape is in view.
		selectionPath = null;
		// Buckets outside the view keep their old redrawId, which makes them the first to be
		// unloaded.
		for (Bucket b : buckets) {
			// если хранилище не задевает текущие границы
			if (!b.bounds.touches(extents))
				continue;

			// проставить ей идентификатор
			b.redrawId = redrawId;

			// если не загружено...
			if (!b.loaded && !b.reading) {
				// ...и не загружается
				// запустить процесс загрузки хранилища полигонов
				LayerLoader.loadBucket(this, b, true);
				// A bucket that starts loading is skipped for this redraw; its contents appear on
				// a later redraw once it is loaded.
				StopWatch.logTime("Bucket loading: " + b.id + "; layer name: " + name + ": ");
				continue;
			}

			// Text layers draw labels right here; any type other than Polygon, Polyline or Text
			// draws nothing.
			if (type != OverlayType.Polygon && type != OverlayType.Polyline) {
				if (type == OverlayType.Text) {
					// для каждой подписи
					ArrayList<Label> labels = b.labels;
					// Reset per bucket and taken from the first visible label only; every later
					// label in the bucket reuses that offset.
					int yAdd = 0;
					for (int i = 0; i < labels.size(); i++) {
						Label lbl = labels.get(i);
						// Only the anchor point is tested, inclusive on all four sides, so a label
						// whose point is just off-screen is not drawn.
						if (lbl.position.getLongitudeE6() <= extents.xMax && lbl.position.getLongitudeE6() >= extents.xMin
								&& lbl.position.getLatitudeE6() <= extents.yMax
								&& lbl.position.getLatitudeE6() >= extents.yMin) {
							// если подпись входит в рамки
							// инициализировать рисование
							if (!init) {
								init(textSize);
								init = true;
							}
							// вычислить вертикальное смещение для центрирования текста
							
							if (yAdd == 0) {
								Rect textRect = new Rect();
								pen.getTextBounds(labels.get(i).text, 0,
										labels.get(i).text.length(), textRect);
								// drawText takes y as the baseline; shifting down by half the text
								// height centres the text on the point, e.g. height 14 gives yAdd
								// 7.
								yAdd = textRect.height() / 2;

							}

							// convert current label's position to screen coordinates
							Point lp = mapView.getProjection().toPixels(lbl.position, null);

							// draw the label's halo first in order to do it look better
							if (AppSettings.get(AppSettings.Enum.Halo)) {
								// The halo goes first so the pen text is painted over it.
								canvas.drawText(labels.get(i).text, lp.x, lp.y + yAdd, halo);
							}

							// then draw the label on top of its halo
							canvas.drawText(labels.get(i).text, lp.x, lp.y + yAdd, pen);

							drawInited = true;
						}
					}
				}
				continue;
			}

			// получить ссылку на список полигонов, которые в данный момент
			// находятся в памяти
			ArrayList<Shape> shp = b.shapes;

			// for each polygon
			for (Shape shape : shp) {
				// Bounding-box overlap test, inclusive, so a shape touching the view edge still
				// counts as visible.
				if (shape.xMin <= extents.xMax
					&&	shape.xMax >= extents.xMin
					&&	shape.yMin <= extents.yMax
					&&	shape.yMax >= extents.yMin) {
					
					// если полигон входит в рамки
					// инициализировать рисование
					if (!init) {
						init(textSize);
						init = true;
					}

					shape.convertPoints();

					Path path = null;
					// In theme mode shapes are grouped by colour, so all shapes of one colour are
					// filled with a single drawPath call.
					if (themeMap) {
						// использовать путь для конкретного значения поля,
						// по которому осуществляется разукраска полигонов
						path = brushes.get(shape.color);
	
						// если такого набора нет, то добавить в таблицу
						if (path == null) {
							path = new Path();
							brushes.put(shape.color, path);
						}
	
					} else {
						// назначить путь для рисования полигона равным общему пути
	
						path = this.path;
	
					}
	
					// fill the path with polygon's boundary
					shape.addToPath(mapView.getProjection(), path);

					// если текущий полигон и есть выделенный полигон
					if (shape == selectedShape) {
						// добавить текущий полигон в соответствующий путь
						selectionPath = new Path();
						// Built from the same shape a second time so the selection can be painted
						// over everything else.
						shape.addToPath(mapView.getProjection(), selectionPath);
					}
					drawInited = true;

				}

			}
		}

		// When nothing is visible, init() never ran and nothing is drawn.
		if (drawInited) {
			/*
			 * текстовый слой уже нарисован выше
			 */
			if (type == OverlayType.Text) {
			} else {

				if (themeMap) {
	
					// get enumeration of brushes
					Enumeration<Integer> keys = brushes.keys();
	
					// Fill is drawn only for polygons with the fill setting on; boundaries are
					// always drawn.
					if (type == OverlayType.Polygon && AppSettings.get(AppSettings.Enum.DrawFill)) {
	
						// Draw polygons' brush colors
						Enumeration<Path> list = brushes.elements();
						while (list.hasMoreElements()) {
	
							Path path = list.nextElement();
	
							// set the fill color for the brush
							int color = keys.nextElement();
							brush.setColor(color | 0xFF000000);
	
							// draw polygon fill
							canvas.drawPath(path, brush);
						}
					}
	
					// Draw polygons boundary
					Enumeration<Path> list = brushes.elements();
					while (list.hasMoreElements()) {
						Path path = list.nextElement();
						canvas.drawPath(path, pen);
	
						// Each path is emptied only after its fill and boundary are drawn, so the
						// fill pass has to come before this loop.
						path.reset();
					}
	
				} else {
	
					// The fill comes before the boundary so the boundary stays visible on top.
					if (type == OverlayType.Polygon)
						canvas.drawPath(path, brush);
	
					canvas.drawPath(path, pen);
				}
			}
		}

		// если текущий полигон выбран
		if (selectionPath != null) {
			// нарисовать выделение
			TextureBrush sel = SelectionBrush.get(context);

			// Drawn last so the selection covers the fill and boundaries.
			canvas.drawPath(selectionPath, sel);
		}

		// Если применяется тематическая карта, то возвращаем кисти основной цвет
		if (themeMap)
			brush.setColor(brushColor);

	}

	/**
	 * Выделенный полигон
	 */
	private Shape selectedShape = null;

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean result = false;

		// если слой не из БД или не полигональный
		if (!database || type != OverlayType.Polygon)
			return false;

		// Below the layer's display scale taps are ignored and passed on to other layers.
		if (mapView.getZoomLevel() < maxScale)
			return false;

		// получить координаты точки, в которой была нажата карта
		int y = p.getLatitudeE6();
		int x = p.getLongitudeE6();

		ArrayList<Shape> sel = new ArrayList<Shape>();

		// for each bucket
		for (Bucket b : buckets) {
			// Only shapes currently held in b.shapes can be hit.
			for (int i = 0; i < b.shapes.size(); i++) {
				Shape shp = b.shapes.get(i);

				// use extents to filter out polygons which definitely can't contain the tapped point
				if (shp.xMin <= x && shp.xMax >= x && shp.yMin <= y && shp.yMax >= y){
					// The exact test runs only after the cheap extent check passes.
					if (shp.contains(p))
						sel.add(shp);
				}
			}
		}

		if (sel.size() > 0) {
			Shape shape;
			// Among overlapping hits the smallest extent wins, so an inner polygon can be picked
			// over one enclosing it; on equal areas the first hit stays.
			if (sel.size() > 1) {
				// выбрать полигон с наименьшей площадью экстента
				double minArea = Double.MAX_VALUE;
				shape = null;

				for (Shape shp : sel) {

					double area = shp.getExtentsArea();

					if (area < minArea) {
	
						minArea = area;
						shape = shp;
					}
				}
			} else
				shape = sel.get(0);

			{
				// если ранее не был выделен полигон
				if (selectedShape == null)
					selectedShape = shape;
				else { // если уже был выделен
					// либо сам себе, либо другой
					// если был выделен другой
					if (selectedShape.id != shape.id) {
						// то в любом случае выделить этот
						selectedShape = shape;
					} else {
						// если был выделен он сам
						// то вывести атрибуты выделенного полигона
						selectedShape = null;
						// A second tap on the selected shape clears the selection and opens its
						// attributes in DbViewActivity.
						Intent viewIntent = new Intent("android.intent.action.VIEW");
						// Required because the context may not be an Activity, and starting an
						// activity from a non-Activity context needs a new task.
						viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						Bundle extras = new Bundle();

						// set the polygon's id
						extras.putInt("id", shape.id);

						viewIntent.setClass(context, DbViewActivity.class);
						viewIntent.putExtras(extras);

						// start the activity
						context.startActivity(viewIntent);
					}
				}
			}

			// A miss clears the selection and returns false, so the next layer in a group can take
			// the tap.
			result = true;
		} else
			selectedShape = null;

		return result;
	}

	@Override
	public void refreshExtents() {
		// get reference to the extents which should be refreshed
		Extents ex = super.extents;

		// Starting from inverted bounds lets the first point replace them; with no data they stay
		// inverted (xMin > xMax).
		ex.xMin = Integer.MAX_VALUE;
		ex.xMax = Integer.MIN_VALUE;

		ex.yMin = Integer.MAX_VALUE;
		ex.yMax = Integer.MIN_VALUE;

		// for each bucket
		for (Bucket b : buckets) {
			// For types other than Polygon, Polyline and Text the extents stay inverted.
			if (this.type == OverlayType.Polygon || this.type == OverlayType.Polyline) {
				for (int i = 0; i < b.shapes.size(); i++) {
					Shape shp = b.shapes.get(i);

					if (shp.xMin < ex.xMin)
						ex.xMin = shp.xMin;
					if (shp.xMax > ex.xMax)
						ex.xMax = shp.xMax;
					if (shp.yMin < ex.yMin)
						ex.yMin = shp.yMin;
					if (shp.yMax > ex.yMax)
						ex.yMax = shp.yMax;
				}
			} else if (type == OverlayType.Text) {
				for (int i = 0; i < b.labels.size(); i++) {
					int x = b.labels.get(i).position.getLongitudeE6();
					int y = b.labels.get(i).position.getLatitudeE6();

					if (x < ex.xMin)
						ex.xMin = x;
					if (x > ex.xMax)
						ex.xMax = x;
					if (y < ex.yMin)
						ex.yMin = y;
					if (y > ex.yMax)
						ex.yMax = y;
				}
			}
		}
	}

	/**
	 * Выгружает корзины из памяти, если количество загруженных корзин стало больше определенного значения
	 */
	public void unloadBuckets(Extents freeBucketsExtents) {
		// только один поток может выгружать корзины из памяти
		synchronized (freeBucketsExtents) {
			// Количество загруженных корзин
			int loaded = 0;

			// для каждой корзины
			Iterator<Bucket> i = buckets.iterator();
			while (i.hasNext()) {
				Bucket b = i.next();

				// если корзина загружена
				if (b.loaded)
					++loaded;
			}

			// если загруженных корзин больше, чем есть разрешено
			if (loaded > MAX_BUCKETS) {
				// высчитываем количество корзин, которое необходимо выгрузить
				int tbd = loaded - MAX_BUCKETS;

				// пытаемся выгрузить это количество
				for (int j = 0; j < tbd; j++) {
					// Each pass unloads the loaded bucket with the smallest redrawId, meaning the
					// one drawn longest ago, e.g. 8 loaded with the limit at 6 unloads 2. This
					// relies on unload() clearing b.loaded so the next pass picks another bucket.
					Bucket bf = null;
					int minRedraw = Integer.MAX_VALUE;

					// т.к. всего нам нужно выгрузить tbd корзин, мы ищем
					// загруженную корзину,
					// которая раньше всех была перерисована, и выгружаем ее
					i = buckets.iterator();
					while (i.hasNext()) {
						Bucket b = i.next();

						if (b.loaded && b.redrawId < minRedraw) {
							minRedraw = b.redrawId;
							bf = b;
						}
					}

					// если такая корзина нашлась
					if (bf != null)
						bf.unload();
				}
			}
		}
	}

	// максимальное количество загруженных в память корзин
	public int MAX_BUCKETS = 6;

}
