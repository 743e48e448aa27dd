/*
 * Keeps a static registry of tiles keyed by id, filled by load from the Buckets table.
 * assignToLayers reads every Features row to learn which layers own features in which tile, then
 * gives each shape layer new Bucket objects built from registry bounds, so load must run first.
 */
package com.fenrario.formap.drawing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.overlays.MapOverlay;
import com.fenrario.formap.overlays.ShapeOverlay;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Buckets 
{
	/**
	 * Positions within the two-column projection requested in assignToLayers.
	 */
	private static final int CMN_BUCKET_ID = 0;
    private static final int CMN_LAYER_ID = 1;
    
    /**
     * Positions assumed for the Buckets table, since load requests all columns: id, x min, x max,
     * y min, y max.
     */
    private static final int BUCKET_ID = 0;
    private static final int BUCKET_XMIN = 1;
    private static final int BUCKET_XMAX = 2;
    private static final int BUCKET_YMIN = 3;
    private static final int BUCKET_YMAX = 4;
	
	private static Hashtable<Integer, Bucket> list = new Hashtable<Integer, Bucket>();
	
	public static Extents getBucketExtents(int bucketId)
	{
		Bucket bkt = list.get(bucketId);
		if (bkt != null) {
			return bkt.bounds;
		}
		return null;
	}
	
	public static void add(Bucket bucket) {
		list.put(bucket.id, bucket);
	}
	
	public static void clear() {
		list.clear();
	}
	
	public static void load() {
		// Emptied before the database is opened, so a failed open leaves the registry empty rather
		// than stale.
		list.clear();
		SQLiteDatabase db = DbAdapter.open();
		if (db == null) return;
		Cursor cursor = db.query("Buckets", null, null, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do 
					{
						Extents ext = new Extents();
						ext.xMin = cursor.getInt(BUCKET_XMIN);
						ext.xMax = cursor.getInt(BUCKET_XMAX);
						ext.yMin = cursor.getInt(BUCKET_YMIN);
						ext.yMax = cursor.getInt(BUCKET_YMAX);
						// Only rows with id -1 or above enter the registry.
						if (cursor.getInt(BUCKET_ID) >= -1) {
							Bucket bucket = new Bucket(cursor.getInt(BUCKET_ID), ext);
							list.put(bucket.id, bucket);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Распределить бакеты по слоям, к которым относятся их объекты
	 * @param layers Отображаемые слои
	 */
	public static void assignToLayers(List<MapOverlay> layers)
	{
		// This local map, keyed by layer id, shadows the static registry, which is why the lookup
		// below names Buckets.list explicitly.
		Hashtable<Integer, ArrayList<Integer>> list = new Hashtable<Integer, ArrayList<Integer>>();
		for (MapOverlay ov : layers) {
			list.put(ov.getId(),  new ArrayList<Integer>());
		}
		SQLiteDatabase db = DbAdapter.open();
		if (db == null) return;
		String[] columns = new String[] { "BucketId", "LayerId" };
		Cursor cursor = db.query("Features", columns, null, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do
				{
					int bucketId = cursor.getInt(CMN_BUCKET_ID);
					int layerId = cursor.getInt(CMN_LAYER_ID);
					ArrayList<Integer> arr = list.get(layerId);
					// Rows for layers not in the given list are dropped; a tile id is added once
					// per feature row, so a tile with three features of one layer appears three
					// times.
					if (arr != null) arr.add(bucketId);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		for (MapOverlay layer : layers)
		{
			if (layer instanceof ShapeOverlay) {
				ShapeOverlay ov = (ShapeOverlay)layer;
				ArrayList<Integer> arr = list.get(ov.id);
				if (arr != null) {
					for (Integer bucketId : arr)
					{
						// Each new Bucket's bounds refers to the same Extents object as the
						// registry entry.
						Bucket bucket = new Bucket(bucketId, Buckets.list.get(bucketId).bounds);
						ov.buckets.add(bucket);
					}
				}				
			}
		}
	}
}
