/*
 * Once a color is picked, clicks the style dialog's save view in code, so picking a color also
 * saves; callOnClick needs API 15.
 */
package app.dialogs;

import android.annotation.TargetApi;
import android.view.View;

import com.fenrario.formap.R;

public class SaveShortcutListener implements ColorPickerDialog.ColorPickedListener
{
	public final LayerStyleDialog dialog;

	public SaveShortcutListener(LayerStyleDialog dlg)
	{
		dialog = dlg;
	}

	@TargetApi(15)
	@Override
	public void onColorPicked(int pickedColor)
	{
		View v = dialog.findViewById(R.id.save);
		v.callOnClick();
	}
}
