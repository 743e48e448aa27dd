/*
 * Receives the code of an item picked from a ListDialogHelper list and keeps it in the static
 * Settings2.cursorPos, which the rest of the app shares.
 */
package app.dialogs;

import app.util.AppConfig;
import app.util.Settings2;

public final class PositionMarkerListener implements ListDialogHelper.ItemSelectListener {

    @Override
    public void onSelected(int id)
    {
        // The picked id goes into Settings2.cursorPos, and the map redraws only when it changes.
        if(id != Settings2.cursorPos) 
        {
        	Settings2.cursorPos = id;
        	AppConfig.refreshMap();
        }
    }

}
