/*
 * Lists the tile source kinds with stable integer codes; settings store the code and fromCode maps
 * it back.
 */
package app.map.layers;

public enum TileType {
    Online(0),
    Offline(1),
    Raster(2),
    Mixed(3);
    public final int code;
    
    /**
     * Searches the values one by one; an unknown code falls back to Online, so fromCode(7) returns
     * Online.
     */
    public static TileType fromCode(int code) {
    	for (TileType type: values()) {
    		if (type.code == code) {
    			return type;
    		}
    	}
    	return Online;
    }
    private TileType(int code) {
        this.code = code;
    }
}
