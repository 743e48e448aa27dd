/*
 * Keeps the app's settings as a static list of Items, each keyed by an Enum code and holding an
 * Integer value, plus a persisted cursor id and sort flag. loadSettings fills the list with
 * grouped defaults and their Russian labels. restoreSettings then overwrites those items from the
 * "SECURE" SharedPreferences, and saveSettings writes them back. Both persist only items already
 * in the list, so loadSettings must run first. Lookups scan the list by code; a code not in the
 * list reads as 0 or false.
 */
package com.fenrario.formap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.fenrario.formap.R;

import java.util.ArrayList;

public class AppSettings {
	
	/**
	 * Persisted under the "cursor" key alongside the item list.
	 */
	public static int cursorId = 0;
	private static final String CURSOR_ID = "cursor";


	private static final String SORT_ID = "sort";
	/**
	 * 0 means alphabetical; any other value stored in preferences reads as non-alphabetical.
	 */
	private static int sort = 0;
	
	public static boolean alphaSort() {
		return sort == 0;
	}
	
	public static void setSort(boolean value) {
		sort = value ? 0 : 1;
	}
	
	public enum Enum {
		Gps,
		Compass,
		Scalebar,
		Position,
		Accuracy,
		DrawFill,		
		Toolbar, 
		Group, 
		Network,
		Satelite, 
		SmsTracking,
		TapCoordinates,
		Tips, 
		GpsUpdateRate, 
		GpsDistance, 
		Labels, 
		Halo,
		WiFi,
		RotatePhoto,
		Cursor,		
		GpsState
	}
	
	public enum ItemType {
		bool, integer, group
	}
	
	public static class Item {
		public Item(Enum settings, Integer value, String name, String description) {
			code = settings;
			this.value = value;			
			this.name = name;
			this.description = description;
			
			// Group codes become section headers and the two GPS track values become numbers;
			// every other code is treated as an on/off switch.
			switch (settings) {
				case Group:
					type = ItemType.group;
					break;
				case GpsDistance:
				case GpsUpdateRate:
					type = ItemType.integer;
					break;
				default:
					type = ItemType.bool;
					break;
			}
		}
		
		public ItemType getItemType() {
			return  type;
		}
		
		private ItemType type;
		public Item(Enum settings, Integer value, String name) {
			this (settings, value, name, "");
		}
		
		public Enum code;
		private Integer value;
		public String name;
		public String description = "";
		
		/**
		 * Toolbar changes take effect immediately by showing or hiding the map's top panel,
		 * including when restoreSettings applies stored values.
		 */
		public void setValue(Integer val) {
			value = val;
			switch (code) {
			case Toolbar:
				if (Globals.mapActivity != null) {
					View view = Globals.mapActivity.findViewById(R.id.top_panel);
					view.setVisibility(val != 0 ? View.VISIBLE : View.GONE);
				}
				break;
			}
		}
		
		public void setValue(Boolean val) {
			this.setValue(val ? 1 : 0);			 
		}
		
		/**
		 * Any nonzero value counts as true, so a Group header at -1 or an update rate of 30 both
		 * read as true.
		 */
		public Boolean getValue() {			
			return value != 0 ? true : false;			
		}

		public Integer getIntValue() {
			
			// An update rate of zero falls back to 30
			if (code == Enum.GpsUpdateRate && value == 0) {
				// This writes into the stored field, so saveSettings, which reads through this
				// method, persists 30 rather than 0.
				value = 30;
			}
			
			return value;
		}
		
		@Override
		public String toString() {			
			return name;
		}
		
	}
	
	public static ArrayList<Item> list = new ArrayList<Item>();
	
	/**
	 * Clearing first makes repeated calls reset to defaults instead of appending duplicates.
	 */
	public static void loadSettings() {
		list.clear();
		
		//GPS
		list.add(new Item(Enum.Group, -1, "GPS и местоположение")); 
		list.add(new Item(Enum.Gps, 1, "Включить GPS", "Определение местоположения с помощью GPS может занять несколько минут. Для съемки координат дождитесь сообщения о нахождении местоположения в текущем сеансе работы."));
		list.add(new Item(Enum.WiFi, 0, "Беспроводные сети", "Определяет положение с невысокой точностью при помощи сети мобильного оператора или сети Wi-Fi. Используйте этот режим только если на Вашем устройстве нет GPS. "));
		list.add(new Item(Enum.Position, 1, "Показывать положение", "Показывает Ваше текущее местоположение в виде стрелки на карте."));
		list.add(new Item(Enum.Accuracy, 1, "Отображать точность", "Рисует круг, показывающий в каких пределах может находиться Ваше местоположение."));
		list.add(new Item(Enum.GpsUpdateRate, 30, "Частота обновления", "Частота записи координат при съемке трека."));
		list.add(new Item(Enum.GpsDistance, 10, "Мин. расстояние", "Минимальное расстояние между двум точками при записи трека."));
		
		// GOOGLE MAPS
		list.add(new Item(Enum.Group, -1, "Карты Google Maps и отображение")); 
		list.add(new Item(Enum.Network, 0, "Карты Google Maps", "Для загрузки снимков необходимо включить сеть передачи данных. Внимание: загрузка снимков расходует средства вашего счета."));
		list.add(new Item(Enum.Satelite, 1, "Спутниковые снимки", "Переключение между режимом карты и спутниковых снимков для карт Google Maps."));
		list.add(new Item(Enum.DrawFill, 1, "Заливать полигоны", "Включает заливку для векторных слоев.Опция должна быть включена для отображения тематических карт."));
		list.add(new Item(Enum.Halo, 1, "Подсветка подписей", "Включает подсветку подписей на карте.Делает подписи более контрастными на фоне спутниковых снимков."));		
		
		// SERVICE
		list.add(new Item(Enum.Group, -1, "Инструменты")); 
		list.add(new Item(Enum.Compass, 1, "Компас", "Отображает компас на карте."));
		list.add(new Item(Enum.Scalebar, 1, "Масштабная линейка", "Отображает масштабную линейку на карте."));		
		list.add(new Item(Enum.Toolbar, 1, "Панель инструментов", "Показывает верхнюю панель инструментов при работе с картой."));
		
		// ADDITIONAL
		list.add(new Item(Enum.Group, -1, "Дополнительно"));
		list.add(new Item(Enum.Labels, 0, "Выводить подписи", "Включает отображение подписей для точек и треков на карте."));
		list.add(new Item(Enum.TapCoordinates, 0, "Координаты при нажатии", "Показывает координаты при нажатии на любой точке карты. Внимание: данная опция блокирует доступ к другой информации (например, таксационной базе данных)."));
		list.add(new Item(Enum.RotatePhoto, 1, "Поворачивать фото", "Поворачивает фото в галерее в зависимости от ориентации устройства."));
		list.add(new Item(Enum.GpsState, 1, "Выводить сообщения GPS", "Выводит сообщения о потере и восстановлении GPS сигнала."));
		list.add(new Item(Enum.Tips, 1, "Выводить подсказки", "Включает подсказки для настроек."));		 
	}
	
	
	/**
	 * A nonzero distance wins: distance 10 gives "10 метров". With distance 0, time 120 gives "2
	 * минут" and time 90 gives "90 секунд". getInt bypasses the 30 fallback, so time 0 gives "0
	 * секунд".
	 */
	public static String getTrackInterval() {
		
		int distance = getInt(Enum.GpsDistance);
		int time = getInt(Enum.GpsUpdateRate);
		
		return	distance == 0
				? time > 0 && time % 60 == 0
				? (time / 60) +" минут"
				: time + " секунд"
				: distance + " метров";
	}
	
	/**
	 * Reads the field directly rather than through getIntValue and returns the first match. For
	 * Group this is the first header's -1.
	 */
	public static Integer getInt(Enum setting) {
		for (Item val : list) {
			if (val.code == setting)
				return val.value;
		}			
		return 0;  
	}
	
	public static Boolean get(Enum setting) {
		for (Item val : list) {
			if (val.code == setting)				
				return val.getValue() ;				 
		}			
		return false;  
	}
	
	public static void set(Enum setting, boolean value ) {
		set(setting, value ? 1 : 0);
	}
	
	/**
	 * Every matching item is updated, so setting Group changes all four headers at once.
	 */
	public static void set(Enum setting, int value) {				
		for (Item val : list) {
			if (val.code == setting)				
				val.setValue(value);				 
		}			
	}
	
	public static void restoreSettings(Context context) {
		
		SharedPreferences preferences = context.getSharedPreferences("SECURE",  Context.MODE_PRIVATE);
		
		for (Item item : list) {
			// Headers are reset to -1 rather than read, although saveSettings still writes a value
			// under their key.
			if (item.code == Enum.Group) {
				set(item.code, -1);
				continue;
			}
			
			// The key is the enum name with a leading underscore, such as "_GpsUpdateRate". A key
			// that was never saved restores as 0, replacing the default set by loadSettings.
			int val = preferences.getInt("_" + item.code.toString(), 0);
			set(item.code, val);
		}
		cursorId = preferences.getInt(CURSOR_ID, 0);
		sort = preferences.getInt(SORT_ID, 0);
	}
	
	public static void saveSettings(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("SECURE",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		for (Item item : list) {  
			editor.putInt("_" + item.code.toString(), item.getIntValue());
		}
		editor.putInt(CURSOR_ID, cursorId);
		editor.putInt(SORT_ID, sort);
		
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
}
