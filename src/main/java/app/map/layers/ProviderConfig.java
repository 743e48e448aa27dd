/*
 * Holds a tile provider's kind and name and turns them into a tile location, choosing the base
 * directory by kind.
 */
package app.map.layers;

import app.util.AppConfig;

public class ProviderConfig {
    public String name;
    public String suffix;
    public TileType type;

    public ProviderConfig(TileType _type, String _name) {
        type = _type;
        name = _name;
        suffix = "";
    }
    
    /**
     * Offline, Online and Mixed all give servicesDir + name + "/" + suffix, where suffix is empty
     * unless reassigned; Raster gives snapshotsDir + name with no slash.
     */
    public String getUrl() {
        switch (type) {
            case Offline : 
            case Online:   return AppConfig.servicesDir + name + "/" + suffix;
            case Raster:   return AppConfig.snapshotsDir + name;
            case Mixed:    return AppConfig.servicesDir + name + "/" + suffix;
            default: 	   return null;
        }
    }
}
