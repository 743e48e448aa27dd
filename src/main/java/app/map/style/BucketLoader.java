/*
 * Attaches buckets to overlay layers from the Features table. loadBuckets collects the BucketId of
 * each Features row whose LayerId belongs to a given layer. It then adds a new Bucket per
 * collected id to each OverlayLayer, copying the extents from the shared buckets table, which must
 * already hold every id referenced.
 */
package app.map.style;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.map.layer.DatabaseLayer;
import app.map.layer.OverlayLayer;
import app.mapdata.MapDatabase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BucketLoader {
	
	/**
	 * Shared buckets keyed by id; loadBuckets reads extents from it but never adds to it.
	 */
	public static Hashtable<Integer, Bucket> buckets = new Hashtable<Integer, Bucket>();
	
	public static void loadBuckets(List<DatabaseLayer> layers) {

		Hashtable<Integer, ArrayList<Integer>> tmpBucketMap = new Hashtable<Integer, ArrayList<Integer>>();
		ArrayList<Integer> layerBuckets;
		
		for(DatabaseLayer layer : layers)
			tmpBucketMap.put(layer.getId(), new ArrayList<Integer>());
			
		SQLiteDatabase db = MapDatabase.openDatabase();

		if(db == null)
			return;
		
		Cursor cursor = db.query("Features", new String[] {"BucketId", "LayerId"}, null, null, null, null, null);
		try {
	        if (cursor.moveToFirst()) {
	        	
	        	do {
		        	int bucketId = cursor.getInt(0);
		        	layerBuckets = tmpBucketMap.get(cursor.getInt(1));
		        	// Rows for layers not passed in are skipped.
		        	if(layerBuckets == null)
		        		continue;
		        	layerBuckets.add(bucketId);
	        	} while (cursor.moveToNext());	           
	        }
		} finally {
			cursor.close();
		}
		
		for(DatabaseLayer layer : layers) {
			if(!(layer instanceof OverlayLayer))
				continue;
			
			OverlayLayer overlayLayer = (OverlayLayer)layer;
			layerBuckets = tmpBucketMap.get(overlayLayer.layerId);
			
			if(layerBuckets == null)
				continue;
			
	    	Bucket bucket;
	    	
	    	for(Integer bucketId : layerBuckets) {
	    		// A BucketId that appears in several rows for one layer yields one Bucket per row.
	    		bucket = new Bucket(bucketId, buckets.get(bucketId).extents);
	    		overlayLayer.buckets.add(bucket);
	    	}
		}
	}
}
