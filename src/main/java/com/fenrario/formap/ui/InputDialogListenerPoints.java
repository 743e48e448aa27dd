/*
 * Rename callback for a point: it stores the confirmed name on the point and saves it through
 * PointOverlay.SavePoint. The save uses the point's image name and the addToOverlay flag given at
 * construction.
 */
package com.fenrario.formap.ui;

import android.app.Activity;

import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.overlays.PointOverlay;

public class InputDialogListenerPoints implements InputDialog.InputDialogListener {
    boolean addToOverlay = false;
    Activity context;
    GeoPointSingle point;

    public InputDialogListenerPoints(Activity context, GeoPointSingle pnt, boolean addToOverlay) {
        this.context = context;
        this.point = pnt;
        this.addToOverlay = addToOverlay;
    }

    @Override
    public void onConfirm(String name) {
        point.name = name;
        PointOverlay.SavePoint(context, point, point.imageName, addToOverlay);
    }
}
