/*
 * Shows a one-line text prompt and passes non-blank input to a listener. The entry view, dialog,
 * listener and context are static, so only one prompt is live at a time, and a new show call
 * replaces the state that the previous prompt's buttons read. The positive button's click handler
 * is replaced once the dialog is shown, which keeps the dialog open when the input is empty.
 */
package com.fenrario.formap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrario.formap.R;

public class InputDialog {
	
	static EditText textEntryView;
	static AlertDialog dialog = null;
	static InputDialogListener listener = null;
	public static Context context = null;
	
	public static void show(Context context, String defaultText, final String message, InputDialogListener l){
		listener = l;
		InputDialog.context = context;
		LayoutInflater factory = LayoutInflater.from(context);
		textEntryView = (EditText) factory.inflate(R.layout.dialog_input, null);
		textEntryView.setText(defaultText);
		// Puts the cursor after the default text. defaultText must not be null, because length()
		// is called on it.
		textEntryView.setSelection(defaultText.length());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(message);
		builder.setPositiveButton("Ok", localListener);
		builder.setNegativeButton("Отмена", localListener);
		dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface diag) {
				// The window and its buttons can only be reached after show, which is why the
				// width and the Ok handler are set here and not on the builder.
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = WindowManager.LayoutParams.FILL_PARENT;				
				dialog.getWindow().setAttributes(params);
		        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		        b.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		            	// Trimming makes input of only spaces count as empty, so it produces the
		            	// toast instead of reaching the listener.
		            	String name = textEntryView.getText().toString().trim();
						if (name != null && !name.equals("") && !(name.length() == 0)){
							listener.onConfirm(name);
							dialog.dismiss();
						}
				    	else{
				    		Toast.makeText(InputDialog.context, "Значение не введено", Toast.LENGTH_SHORT).show();
						}

		            }
		        });
			}
		});
		dialog.setView(textEntryView, 10, 0, 10,0);
		// Asks for the soft keyboard to be shown as soon as the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}
	
	
	public interface InputDialogListener{
		public void onConfirm(String name);
	}
	
	static YesNoDialog.DialogListener localListener = new YesNoDialog.DialogListener();
}
