/*
 * Applies a choice picked in a dialog list to one Setting and then redraws the list so that it
 * shows the new value.
 */
package app.util;

import android.content.DialogInterface;
import android.widget.ListView;

import d.b.a.item.BaseItem;
import app.util.Settings2.Setting;
import app.util.Settings2.SettingKey;

public final class SettingChoiceListener implements DialogInterface.OnClickListener {
	public final BaseItem[] choices;
	public final ListView list;
	public final Setting item;
	
	public SettingChoiceListener(BaseItem[] choices, Setting item, ListView listView) {
		this.choices = choices;
		this.item = item;
		this.list = listView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes choices, so the array must match the dialog's item order; each value must
		// be an Integer or the cast throws.
		BaseItem choice = choices[which];
		item.setValue((Integer)choice.value);
		// Choosing an update rate zeroes GpsDistance, so describeGpsInterval then reports time;
		// changing either key restarts location updates.
		if (item.key == SettingKey.GpsUpdateRate) {
		 Settings2.setValue(SettingKey.GpsDistance, 0);
		}
		 if (item.key == SettingKey.GpsDistance || item.key == SettingKey.GpsUpdateRate) {	 
			 AppConfig.trackRecorder.restartLocationUpdates();
		}
		list.invalidateViews();
	}
}
