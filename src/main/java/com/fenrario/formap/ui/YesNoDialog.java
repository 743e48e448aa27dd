/*
 * Shows a two-button confirmation dialog and passes the pressed button to a caller-supplied
 * YesNoDialogListener. A single static DialogListener serves every dialog and forwards each press
 * to the handler stored by the most recent show call.
 */
package com.fenrario.formap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class YesNoDialog {
    /**
     * Replaced on each show, so the buttons of any open dialog report to the handler from the
     * latest call.
     */
    private static YesNoDialogListener dialogHandler = null;
    private static DialogListener listener = new DialogListener();
    
	public static void show(Context context, String title, String message, YesNoDialogListener handler){
		dialogHandler = handler;
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setPositiveButton("Да", listener);
    	builder.setNegativeButton("Отмена", listener);
    	builder.show();	
	}
    
    public static class DialogListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
        	// Nothing happens when no handler is set or when the button is neither positive nor
        	// negative.
        	if(dialogHandler != null){
        		switch(which){
        		case DialogInterface.BUTTON_POSITIVE:
        			dialogHandler.onConfirm();
        			break;
        		case DialogInterface.BUTTON_NEGATIVE:
        			dialogHandler.onCancel();
        			break;
        		}
        	}
		}
    }
    
    public interface YesNoDialogListener{
    	void onConfirm();
    	void onCancel();
    }
}
