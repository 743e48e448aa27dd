/*
 * Holds the features and point labels of one numbered map area, together with its extents and
 * drawing flags. setFeatureLevels recolours each feature from a map of feature index to fill
 * colour, using a default for any index not in the map.
 */
package app.map.style;

import java.util.ArrayList;
import java.util.HashMap;

public class Bucket {
	
	public Extents extents;
	public int drawnFrame;
	public org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay labelOverlay;
	public boolean filled, dirty;	
	public int bucketId;
	public ArrayList<MapFeature> features;
	public ArrayList<PointLabel> labels;
	
	public Bucket(int bucketId, Extents extents) {		
		
		this.bucketId = bucketId;
		this.extents = extents;
		
		filled = false;
		dirty = false;

		features = new ArrayList<MapFeature>();
		labels = new ArrayList<PointLabel>();
	}
	
	/**
	 * A null map leaves every feature's fill colour unchanged.
	 */
	public void setFeatureLevels(HashMap<Integer, Integer> map, int defaultFeatureFillColor) {
		if(map == null)
			return;
		
		for(MapFeature feature : features) {
			if(map.containsKey(feature.index))
				feature.fillColor = map.get(feature.index);
			else
				feature.fillColor = defaultFeatureFillColor;
			// a fill already drawn takes the new colour
			feature.getFill(true);
		}
	}
}
