/*
 * Builds an AlertDialog around an inflated text field, prefilled and with the keyboard up, and
 * hands trimmed, non-empty text to an InputCallback. Empty input shows a toast and keeps the
 * dialog open, because the positive button's click handler is swapped out after the dialog is
 * shown.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrario.formap.R;

/**
 * Single-field text prompt. All state is static, so each show call replaces the previous field,
 * callback and dialog.
 */
public class InputDialog
{
    public static AlertDialog       inputDialog;
    public static EditText          inputField;
    public static InputCallback     callback;
    public static Context context;
    /**
     * Set as the builder's listener for both buttons; the positive button's handler is replaced in
     * onShow below.
     */
    public static ConfirmDialog.ConfirmClickListener buttonListener = new ConfirmDialog.ConfirmClickListener();

    public static void show(Context ctx, String val, String caption, InputCallback callback_)
    {
        callback = callback_;
        context = ctx;
        // The root of the dialog_input layout must be an EditText, since it is cast directly.
        inputField = (EditText) LayoutInflater.from(ctx).inflate(R.layout.dialog_input, null);
        inputField.setText(val);
        // Puts the cursor after the prefilled text; val must not be null.
        inputField.setSelection(val.length());

        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

        alert.setTitle(caption);
        alert.setPositiveButton("Ok", buttonListener);
        alert.setNegativeButton("Отмена", buttonListener);
        inputDialog = alert.create();
        inputDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                inputDialog.getWindow().setAttributes(lp);

                // Setting a View listener on the button replaces AlertDialog's own handler, which
                // would dismiss the dialog on every tap, so dismissal here follows only valid
                // input.
                Button btn = inputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        // Trimming makes whitespace-only input count as empty.
                        String val = inputField.getText().toString().trim();
                        
                        if (val == null || val.equals("") || val.length() == 0)
                        {
                        	Toast.makeText(context, "Значение не введено", Toast.LENGTH_SHORT).show();
                        	return;
                        }
                        
                        callback.onInput(val);
                        inputDialog.dismiss();
                    }
                });
            }
        });

        inputDialog.setView(inputField, 10, 0, 10, 0);
        // Opens the soft keyboard as soon as the dialog appears.
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputDialog.show();
    }

    public static interface InputCallback { void onInput(String value); }
}
