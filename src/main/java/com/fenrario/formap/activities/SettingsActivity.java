/*
 * Shows the app's settings as a list built from the shared Settings2.settingList, drawing each
 * entry by its type: group header, checkbox, value chooser or action row. Clicks go to
 * onItemClick, which opens option dialogs for GPS distance and update rate, dialog 0 for the tile
 * source, and the hunting settings screen for action rows. Boolean toggles first check that GPS or
 * the network is available and otherwise offer the system settings instead of changing anything.
 * Gps and WiFi exclude each other: turning one on sets the other to 0.
 */
package com.fenrario.formap.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.ConfirmDialog;
import d.b.a.item.BaseItem;
import app.map.layers.ProviderConfig;
import app.map.layers.TileManager;
import app.map.layers.TileType;
import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.Setting;
import app.util.Settings2.SettingKey;
import app.support.FormapUtils;

import com.fenrario.formap.R;

public class SettingsActivity extends ListActivity implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

	public SettingsActivity() {
		super();
		new Handler();
	}
	
	// Список распространенных настроек расстояния определения позиции
	public BaseItem[] distanceOptions = new BaseItem[] {
		new BaseItem("5 метров", 5, UNDEFINED),
		new BaseItem("10 метров", 10, UNDEFINED),
		new BaseItem("25 метров", 25, UNDEFINED),
		new BaseItem("50 метров", 50, UNDEFINED),
		new BaseItem("100 метров", 100, UNDEFINED),
	};
	
	// Список распространенных настроек частоты определения позиции
	public BaseItem[] updateRateOptions = new BaseItem[] {
		new BaseItem("15 секунд", 15, UNDEFINED),
		new BaseItem("30 секунд", 30, UNDEFINED),
		new BaseItem("1 минута", 60, UNDEFINED),
		new BaseItem("3 минуты", 180, UNDEFINED),
		new BaseItem("5 минут", 300, UNDEFINED),
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, and the theme is applied
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		AppConfig.applyTheme(this, true, false);
		super.onCreate(savedInstanceState);
		setTitle("Настройки");
		setContentView(R.layout.activity_settings);
	
		// The adapter is backed by Settings2.settingList itself, so notifyDataSetChanged or
		// invalidateViews is enough to show changed values.
		SettingsAdapter adapter = new SettingsAdapter(this);
		ListView listView = getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
			// Dialog 0 is the tile-source chooser opened from onItemClick; this activity is passed
			// as its dismiss listener so onDismiss can refresh the list.
			case 0: return FormapUtils.createFormapDialog(this, true, this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Refreshes the GPS state every time this screen is paused.
		AppConfig.getLocationTracker().updateGpsStatus();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Redraws the rows so the TileSource summary shows the newly chosen TileManager.current
		// name.
		SettingsAdapter adapter = (SettingsAdapter)getListView().getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 *	Класс-адаптер, отвечает за отображения списка настроек
	 */
	public class SettingsAdapter extends ArrayAdapter<Settings2.Setting> {
		public Context context;
	
		// конструктор
		public SettingsAdapter(Context context) {
			// getView inflates every row itself, so this resource id is not used to build the list
			// rows.
			super(context, android.R.id.text1, Settings2.settingList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored; checkbox, value
			// and action rows carry their Setting as the row tag, which onItemClick reads back.
			View view = null;
			Settings2.Setting setting = Settings2.settingList.get(position);

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch(setting.type) {
				case group:
					view = inflater.inflate(R.layout.listitem_header, null);
					TextView textView = (TextView)view.findViewById(R.id.text);
					textView.setText(setting.title);
					textView.setTag(setting);
					break;
				case bool:
					// Drawing a row also writes the setting: Gps is switched off while the GPS
					// provider is disabled.
					if(setting.key == SettingKey.Gps)
						if(!AppConfig.gpsStatusMonitor.isGpsProviderEnabled())
							setting.setEnabled(false);
					
					// WiFi is switched off without the network provider or a network connection,
					// OnlineTiles without a connection.
					if((setting.key == SettingKey.WiFi && (!AppConfig.gpsStatusMonitor.isNetworkProviderEnabled() || !AppConfig.isNetworkAvailable(context, true))) ||
						(setting.key == SettingKey.OnlineTiles && (!AppConfig.isNetworkAvailable(context, true)))) {
						setting.setEnabled(false);
					}
					
					view = inflater.inflate(R.layout.listitem_checked, null);
					view.setTag(setting);
					
					TextView text1 = (TextView)view.findViewById(R.id.text);
					TextView text2 = (TextView)view.findViewById(R.id.text2);
					text1.setText(setting.title);
					text2.setText(setting.summary);
					// The description line is shown only while Tips is on.
					text2.setVisibility(!Settings2.isEnabled(SettingKey.Tips) ? View.GONE : View.VISIBLE);
					
					ImageView img = (ImageView)view.findViewById(R.id.image);
					img.setImageResource(setting.isEnabled() ? R.drawable.btn_check_buttonless_on : R.drawable.btn_check_buttonless_off);
					break;
				case integer:
					view = inflater.inflate(R.layout.listitem_dropdown, null);
					view.setTag(setting);
					
					TextView ddText1 = (TextView)view.findViewById(R.id.text);
					TextView ddText2 = (TextView)view.findViewById(R.id.text2);
					
					ddText1.setText(setting.title);
					// The second line holds the current value label, followed by the description
					// after a blank line when Tips is on, e.g. "10 метров\n\n" plus the summary.
					String summary = getSummary(setting); 
					
					if(Settings2.isEnabled(SettingKey.Tips))
				    	summary = summary + "\n\n" + setting.summary;
					
					ddText2.setText(summary);

					// Distance is drawn black only when non-zero; the rate row below is the
					// reverse, matching getSummary, which shows a rate only while distance is 0 or
					// less.
					if(setting.key == SettingKey.GpsDistance) {
						boolean enabled =  Settings2.getValue(SettingKey.GpsDistance) != 0;
						ddText1.setTextColor(enabled ? Color.BLACK : Color.GRAY);
						ddText2.setTextColor(enabled ? Color.BLACK : Color.GRAY);
					}
					
					if(setting.key == SettingKey.GpsUpdateRate) {
						boolean disabled = Settings2.getValue(SettingKey.GpsDistance) == 0;
						ddText1.setTextColor(disabled ? Color.BLACK : Color.GRAY);
						ddText2.setTextColor(disabled ? Color.BLACK : Color.GRAY);
					}
					
				    break;
				case action:
					// as in the map's settings drawer: the title, and the summary with Tips on
					view = inflater.inflate(R.layout.listitem_dropdown, null);
					view.setTag(setting);
					((TextView)view.findViewById(R.id.text)).setText(setting.title);
					((TextView)view.findViewById(R.id.text2)).setText(Settings2.isEnabled(SettingKey.Tips) ? setting.summary : "");
					break;
			}
	
			return view;
		}
	}
	
	/**
	 * Возвращает подпись текущего значения для выпадающей настройки
	 */
	public final String getSummary(Settings2.Setting setting) {
		// Example: GpsDistance 25 gives "25 метров", 0 gives "выключено", and a value missing from
		// distanceOptions gives "". GpsUpdateRate 60 gives "1 минута" only while distance is 0 or
		// less. TileSource gives the current provider name; any other key "не определено".
		SettingKey key = setting.key;
		String summary = "выключено";
		
		if(key == SettingKey.GpsDistance) {
			int value = setting.getValue();
			if(value != 0)
				summary = labelFor(distanceOptions, value);
		}
		else if(key == SettingKey.GpsUpdateRate) {
			// Частота используется только при выключенном расстоянии
			if(Settings2.getValue(SettingKey.GpsDistance) <= 0)
				summary = labelFor(updateRateOptions, setting.getValue());
		}
		else {
			summary = key == SettingKey.TileSource ? TileManager.current.name : "не определено";
		}
		
		return summary;
	}
	
	/**
	 * Passed as the third argument of every BaseItem in the distance and rate option arrays.
	 */
	private static final int UNDEFINED = -1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shared by the two confirm dialogs that offer to open the wireless settings.
		String message = "Необходимо подключиться к сети передачи данных. " +
				"В зависимости от модели устройства и Вашего выбора это могут быть сети 3G, GPRS, Wi-Fi.\n\n" +
				"Внимание: В большинстве случаев использование сетей передачи данных расходует средства Вашего счета.";
		
		Setting setting = (Setting)view.getTag();
	
		switch(setting.type) {
			case integer: {
				if(setting.key == SettingKey.GpsDistance) {
					FormapUtils.showOptionsDialog(this, distanceOptions, setting, "Выберите расстояние: ", getListView());
				}
				else if(setting.key == SettingKey.GpsUpdateRate) {
					FormapUtils.showOptionsDialog(this, updateRateOptions, setting, "Выберите частоту: ", getListView());
				}
				else if(setting.key == SettingKey.TileSource) {
					showDialog(0);
				}
				
				break;
			}
			case bool: {
				if(setting.key == SettingKey.OnlineTiles) {
					ProviderConfig provider = TileManager.current;
					// Only when OnlineTiles is being turned on: an Offline or Raster provider
					// refuses the toggle with a toast shown on AppConfig.currentMapActivity.
					if(setting.isEnabled() == false) {
						if(provider.type == TileType.Offline || provider.type == TileType.Raster) {
							Toast.makeText(AppConfig.currentMapActivity, "Выбранная подложка не доступна в режиме онлайн.", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					// The network check applies whether OnlineTiles is being turned on or off;
					// without a connection the user is offered the wireless settings and the value
					// is left unchanged.
					if(!AppConfig.isNetworkAvailable(this, true)) {
			    		ConfirmDialog.showConfirm(this, "Подключиться к сети?", message, new ConfirmDialog.ConfirmCallback() {
							@Override
							public void onPositive() {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			            		// onActivityResult below only passes this request code on to
			            		// super.
			            		startActivityForResult(intent, 9998);
							}
							@Override
							public void onNegative() {}});
			    		return;
					}
				}

				if(setting.key == SettingKey.Gps) {
					// With the GPS provider off, the user is asked to enable it and the checkbox
					// stays as it is.
					if(!AppConfig.gpsStatusMonitor.isGpsProviderEnabled()) {
						AppConfig.gpsStatusMonitor.requestGpsEnable(this, "Включить GPS?",
								"После утвердительного ответа будет отображен соответствующий раздел системных настроек.");
						return;
					}
				}
				
				if(setting.key == SettingKey.WiFi) {
					// The location provider is checked before the network connection, so each case
					// gets its own prompt.
					if(!AppConfig.gpsStatusMonitor.isNetworkProviderEnabled() || !AppConfig.isNetworkAvailable(this, true)) {
						if(!AppConfig.gpsStatusMonitor.isNetworkProviderEnabled()) {
				    		AppConfig.gpsStatusMonitor.requestGpsEnable(this,
				    			"Включить доступ к сети?",
				    			"Необходимо включить определение координат с использованием беспроводных сетей.\n\n"+
				    			"После утвердительного ответа будет отображен соответствующий раздел системных настроек.\n\n" +
				    			"Внимание: В большинстве случаев использование сетей передачи данных расходует средства Вашего счета.");
				    		return;
						}
						else if(!AppConfig.isNetworkAvailable(this, true)) {
				    		ConfirmDialog.showConfirm(this, "Подключиться к сети?", message, new ConfirmDialog.ConfirmCallback() {
								@Override
								public void onPositive() {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				            		startActivityForResult(intent, 9998);
								}
								@Override
								public void onNegative() {}});
				    		return;
						}
					}
				}
				
				// Flips the value and swaps the check image in place without rebuilding the row.
				if(view.getTag() != null) {
					Setting setting2 = (Setting)view.getTag();
					ImageView img = (ImageView)view.findViewById(R.id.image);
					
					boolean enabled = setting2.isEnabled();  
					setting2.setEnabled(!enabled);
					img.setImageResource(setting2.isEnabled() ? R.drawable.btn_check_buttonless_on : R.drawable.btn_check_buttonless_off);
					
					// Для подсказок
					if(setting2.key == SettingKey.Tips)
						getListView().invalidateViews();
				}
				
				// Turning Gps on clears WiFi and redraws the list; the next block does the reverse
				// for WiFi.
				if(setting.key == SettingKey.Gps && setting.isEnabled()) {
					Settings2.setValue(SettingKey.WiFi, 0);
					getListView().invalidateViews();
				}
				
				if(setting.key == SettingKey.WiFi && setting.isEnabled()) {
					Settings2.setValue(SettingKey.Gps, 0);
					getListView().invalidateViews();
				}
				
				break;
			}
			case action: {
				// The only action row, Hunting, opens the settings of the hunting module.
				startActivity(new Intent(this, SmsLocationShareSettingsActivity.class));
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Ищет подпись для заданного набора вариантов по значению
	 * @param options - набор вариантов, среди которых ищется подпись
	 * @param value - проверяемое значение
	 * @return - подпись, соответствующая значению. В случае, если значение не найдено - возвращается "", то есть пустая строка.
	 */
	public final String labelFor(BaseItem[] options, int value) {
		// Linear scan returning the first item whose value equals the argument, e.g.
		// updateRateOptions with 180 gives "3 минуты".
		for(int n=0; n<options.length; n++) {
			if(((Integer)options[n].value).intValue() == value)
				return options[n].title;
		}
		
		return "";
	}
}
