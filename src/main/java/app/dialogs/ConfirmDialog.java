/*
 * Shows a yes/cancel AlertDialog and routes the answer to a ConfirmCallback kept in a static
 * field. Because the field is overwritten on each showConfirm, only the most recently shown
 * confirmation gets answered. The single shared ConfirmClickListener reads that field at click
 * time. Separately, the money-warning checkbox state is written to Settings2.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.CompoundButton;

import app.util.Settings2;

public class ConfirmDialog
{

    public static ConfirmClickListener clickListener = new ConfirmClickListener();
    public static ConfirmCallback callback;

    public static void onMoneyWarningToggled(CompoundButton buttonView, boolean isChecked)
    {
        Log.i("my", "show money warning: " + isChecked);
        // Stores 0 when the box is checked and 1 when it is unchecked.
        Settings2.setValue(Settings2.SettingKey.ShowMoneyWarning, !isChecked?1 : 0);
    }

    public static void showConfirm(Context ctx, String title, String msg, ConfirmCallback cb)
    {
        callback = cb;
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton("Да", clickListener);
        alert.setNegativeButton("Отмена", clickListener);
        alert.show();
    }

    public static class ConfirmClickListener implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int which) {
            // Clicks are dropped while no callback has been set, and any button other than
            // positive or negative is ignored.
            if(callback == null)
                return;

            switch (which)
            {
                case DialogInterface.BUTTON_NEGATIVE:
                    callback.onNegative();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    callback.onPositive();
                    break;
            }
        }
    }

    
    public static interface ConfirmCallback
    {
        void onPositive();

        void onNegative();
    }
}
