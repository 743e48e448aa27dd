/*
 * Reads map layer definitions and their feature geometry from the SQLite database that DbAdapter
 * opens. loadOverlays walks the Layers table once. Polygon, polyline and label rows become
 * ShapeOverlay objects carrying style, scale and visibility, while track and point rows only set
 * visibility on the shared Overlays.track and Overlays.point. loadBucket later fills one Bucket of
 * such an overlay from its Features row, splitting an offsets blob into fixed 12-byte records that
 * slice a data blob. A database polygon layer whose theme loaded through the shared
 * Globals.themeMap gets that theme applied to each bucket after its shapes are added.
 */
package com.fenrario.formap.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.drawing.Bucket;
import com.fenrario.formap.drawing.Label;
import com.fenrario.formap.drawing.Shape;
import com.fenrario.formap.overlays.MapOverlay;
import com.fenrario.formap.overlays.MapOverlay.OverlayType;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.overlays.ShapeOverlay;
import com.fenrario.formap.utils.Globals;
import com.fenrario.formap.utils.StopWatch;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LayerLoader {
	
	// Fields for common layer table
	
	private static final int CMN_LAYER_ID = 0;
	private static final int CMN_LAYER_NAME = 1;
	private static final int CMN_LAYER_TYPE = 2;
	private static final int CMN_LAYER_MINSCALE = 3;
	private static final int CMN_LAYER_MAXSCALE = 4;
	private static final int CMN_LAYER_PENSTYLE = 5;
	private static final int CMN_LAYER_PENWIDTH = 6;
	private static final int CMN_LAYER_PENCOLOR = 7;
	private static final int CMN_LAYER_BRUSHSTYLE = 8;
	private static final int CMN_LAYER_BRUSHCOLOR = 9;
	private static final int CMN_LAYER_VISIBLE = 10;
	private static final int CMN_LAYER_DATABASE = 11;
	private static final int CMN_LAYER_THEME_MAP = 12;
	/**
	 * Columns are read by position, so these indexes follow the Layers column order; this one is
	 * read only when the cursor has more than 18 columns.
	 */
	private static final int CMN_LAYER_USE_BLOCKS = 18;
	
	// Fields for feature tables
	
	private static final int FEATURES_OFFSETS = 3;
	/**
	 * Features rows are also read by position: the offsets blob sits in column 3 and the data blob
	 * in column 4.
	 */
	private static final int FEATURES_DATA = 4;
	
	// Internal constants
	
	private static final int RECORD_LENGTH = 12;
	
	/**
	 * Returns shape overlays in table order, or an empty list when the database cannot be opened
	 * or has no rows; track and point rows add nothing to the list but update shared state as a
	 * side effect.
	 */
	public static List<MapOverlay> loadOverlays(Context context) {
		
		List<MapOverlay> result = new ArrayList<MapOverlay>();
		ShapeOverlay overlay;
		
		SQLiteDatabase db = DbAdapter.open();
		
		if (db != null) {
			Cursor cursor = db.query("Layers", null, null, null, null, null, null);
			// Marks the first shape overlay added, not the first row, so a leading track or point
			// row does not take the flag.
			boolean first = true;
			
			if (cursor.moveToFirst()) {
				do {
					
					String layerName = cursor.getString(CMN_LAYER_NAME);
					int layerType = cursor.getInt(CMN_LAYER_TYPE);
					int layerVisible;
					
					switch (layerType) {
					
					case Overlays.POLYGON_OVERLAY_ID:
					case Overlays.POLYLINE_OVERLAY_ID:
					case Overlays.LABEL_OVERLAY_ID:
						
						int pColor, pWidth, pStyle, bColor, bStyle;
						
						int id = cursor.getInt(CMN_LAYER_ID);
						overlay = new ShapeOverlay(context, layerType, layerName, id);
						
						pColor = cursor.getInt(CMN_LAYER_PENCOLOR);
						pWidth = cursor.getInt(CMN_LAYER_PENWIDTH);
						pStyle = cursor.getInt(CMN_LAYER_PENSTYLE);
						bColor = cursor.getInt(CMN_LAYER_BRUSHCOLOR);
						bStyle = cursor.getInt(CMN_LAYER_BRUSHSTYLE);
						overlay.database = cursor.getInt(CMN_LAYER_DATABASE) != 0;
						overlay.maxScale = cursor.getInt(CMN_LAYER_MAXSCALE);
						
						layerVisible = cursor.getInt(CMN_LAYER_VISIBLE);
						overlay.visible = (layerVisible != 0);
						
						// If the column exists but reading it throws, useBlocks keeps its prior
						// value. Without the column, useBlocks is derived from maxScale: 16 gives
						// true, 15 gives false.
						if (cursor.getColumnCount() > CMN_LAYER_USE_BLOCKS) {
							try {
								overlay.useBlocks = cursor.getInt(CMN_LAYER_USE_BLOCKS) != 0;
							} catch (Exception exc) {
							}
						} else {
							overlay.useBlocks = (overlay.maxScale >= 16);
						}
						
						overlay.initDrawing(pColor, pWidth, pStyle, bColor, bStyle);
						
						// Only database polygon layers may carry a theme, and -1 in the theme
						// column means none; themeMap is set only when the shared Globals.themeMap
						// reports a successful load.
						if (overlay.database && overlay.type == OverlayType.Polygon) {
							int themeId = cursor.getInt(CMN_LAYER_THEME_MAP);
							
							if (themeId != -1) {
								if (Globals.themeMap.load(themeId)) {
									overlay.themeMap = true;
								}
							}
						}
						
						if (first) {
							overlay.first = true;
							first = false;
						}
						
						result.add(overlay);
						
						break;
						
					case Overlays.TRACKS_OVERLAY_ID:
						layerVisible = cursor.getInt(CMN_LAYER_VISIBLE);
						Overlays.track.visible = (layerVisible != 0);
						break;
						
					case Overlays.POINTS_OVERLAY_ID:
						layerVisible = cursor.getInt(CMN_LAYER_VISIBLE);
						Overlays.point.visible = (layerVisible != 0);
						break;
						
					default:
						// Unknown layer types are skipped without timing
						continue;
					}
					
					// Runs for shape, track and point rows alike, since only the default branch
					// skips it with continue.
					StopWatch.logTime("Time to load: " + layerName + ": ");
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return result;
	}

	/**
	 * Loads buckets one after another without requesting a redraw.
	 */
	public static void loadBuckets(ShapeOverlay overlay) {
		
		for (Bucket bucket : overlay.buckets) {
			loadBucket(overlay, bucket, false);
		}
	}
	
	/**
	 * Sets bucket.reading while working, then marks the bucket loaded on every path, including
	 * when the database did not open, no row matched or parsing failed. Only the first matching
	 * Features row is used, and invalidate true posts a map redraw at the end.
	 */
	public static void loadBucket(ShapeOverlay overlay, Bucket bucket, boolean invalidate) {
		
		bucket.reading = true;
		SQLiteDatabase db = DbAdapter.open();
		
		if (db != null) {
			String select = "[LayerId] = " + overlay.id + " AND [BucketId] = " + bucket.id;
			Cursor cursor = db.query("Features", null, select, null, null, null, null);
			
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						byte[] blockData = cursor.getBlob(FEATURES_DATA);
						byte[] offsetData = cursor.getBlob(FEATURES_OFFSETS);
						
						if (offsetData != null) {
							DataInputStream offsetStream = new DataInputStream(new ByteArrayInputStream(offsetData));
							DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(blockData));
							
							try {
								if (overlay.type == OverlayType.Polygon || overlay.type == OverlayType.Polyline) {
									
									HashSet<Integer> hashIds = new HashSet<Integer>();
									
									if (blockData != null) {
										// Each 12-byte offset record is three big-endian ints; a
										// 36-byte blob gives 3 records, and trailing bytes short
										// of a full record are ignored.
										int recordCount = offsetData.length / RECORD_LENGTH;
										
										for (int i = 0; i < recordCount; i++) {
											int objectId = offsetStream.readInt();
											int recordLength = offsetStream.readInt();
											int recordFlags = offsetStream.readInt();
											
											// The data stream is consumed sequentially in
											// offset-record order, so each record's bytes follow
											// the previous record's.
											byte[] buffer = new byte[recordLength];
											dataStream.read(buffer);
											
											if (!hashIds.contains(objectId)) {
												hashIds.add(objectId);
											}
											
											Shape shp = new Shape(objectId, buffer, recordFlags, overlay.type == OverlayType.Polygon);
											bucket.addShape(shp);
										}
									}
								} else if (overlay.type == OverlayType.Text) {
									// For label layers a record is length, x, y, and the data blob
									// is one cp1251 string of all label texts joined. With lengths
									// 3 then 5, the labels take characters 0 to 3 and 3 to 8. A
									// zero-length record adds no label and does not advance the
									// offset.
									int textOffset = 0;
									int recordCount = offsetData.length / RECORD_LENGTH;
									String text = new String(blockData, "cp1251");
									
									for (int i = 0; i < recordCount; i++) {
										int labelLength = offsetStream.readInt();
										int labelX = offsetStream.readInt();
										int labelY = offsetStream.readInt();
										
										if (labelLength > 0) {
											Label label = new Label(labelX, labelY, 
													text.substring(textOffset, textOffset + labelLength));
											bucket.addLabel(label);
											
											textOffset += labelLength;
										}
									}
								}
								
								// An exception during reading stops the remaining records, and
								// shapes or labels already added stay in the bucket.
								offsetStream.close();
								
							} catch (Exception exc) {
							}
						}
					}
					
					// The theme is applied, only to the layer that loaded it, even when no Features
					// row matched.
					if (overlay.database && overlay.type == OverlayType.Polygon && overlay.themeMap) {
						if (Globals.themeMap.shapeMap != null) {
							bucket.applyTheme(Globals.themeMap.shapeMap, overlay.brush.getColor());
						}
					}
					
				} finally {
					cursor.close();
				}
			}
		}
		
		bucket.reading = false;
		bucket.loaded = true;
		
		if (invalidate) {
			Globals.postInvalidateMapView();
		}
	}
}
