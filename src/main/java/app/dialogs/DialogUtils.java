/*
 * Shows simple alert dialogs. showMessage passes an empty title and no listener to showDialog,
 * which builds a cancelable alert with a warning icon and one Ok button; when no listener is
 * given, the shared cancelListener closes the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	public static void showMessage(Context context, String message) {
		showDialog(context, "", message, null);
	}
	
	public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An empty title falls back to the fixed app title.
		builder.setTitle(title.length() == 0 ? "Formap" : title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("Ok", listener == null ? cancelListener : listener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };    
}
