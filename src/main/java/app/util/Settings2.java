/*
 * Holds all app settings as an in-memory list of integer-valued Setting entries, looked up by key
 * with a linear scan. Setting.setValue applies side effects at once: the tile keys refresh the
 * map's tile overlay, and Toolbar shows or hides the top panel. save writes every value, the
 * cursor, the sort mode and the current tile provider to shared preferences, then exports them to
 * a settings file. Lookups for keys absent from the list return false or 0 instead of failing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.map.layers.TileManager;

import com.fenrario.formap.R;

import java.io.IOException;
import java.util.ArrayList;

public class Settings2 {
   public enum SettingKey {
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
      Hunting,
      Labels,
      Halo,
      WiFi,
      RotatePhoto,
	  /**
	   * save stores each key under its constant name, so renaming a constant loses its stored
	   * value, while reordering the constants does not.
	   */
	  Cursor, GpsState, TilesVisible, OnlineTiles, TileSource,
	  ShowMoneyWarning, ShowTileIndex, WriteLog,DangerDistance 
    };

    public enum SettingType {
      bool, integer, group, string, action
    }

   public static class Setting {
      public SettingKey key;
      public SettingType type;
      public Integer value;
      public String title;
      public String summary = "";

      /**
       * The type depends only on the key and defaults to bool; for example, Tips becomes bool and
       * GpsDistance becomes integer.
       */
      public Setting(SettingKey key, Integer defval, String title, String summary) {
    	 this.key = key; 
         this.value = defval;
         this.title = title;
         this.summary = summary;
         
         switch (key) {
         case GpsDistance:
         case GpsUpdateRate:
        	 this.type = SettingType.integer;
        	 break;
         case TileSource: 
        	 this.type = SettingType.integer;
        	 break;
         case Hunting:
        	 this.type = SettingType.action;
        	 break;
         case Group:
            this.type = SettingType.group;
            break;
         default:
        	 this.type = SettingType.bool;
        	 break;
         }
         
      }

      public Integer getValue() {
    	  // An update rate of 0 is read as 30, and the 30 is written back, so save persists 30.
    	  // The static getValue reads the field directly and can still see 0 until this getter has
    	  // run.
    	  if(key == SettingKey.GpsUpdateRate 
    			  && value == 0) {
    		  value = 30;
    		  }
          return value;
      }

      public void setEnabled(Boolean value) {
         // true is stored as 1 and false as 0.
         setValue((value ? 1 : 0));
      }
      
      
      public void setValue(Integer newValue) {
           this.value = newValue;
           
           if (key == SettingKey.TilesVisible
        		   || key == SettingKey.OnlineTiles) {
        	   // Skipped while no map activity exists; refreshTileSettings itself also does
        	   // nothing without AppConfig.mapView.
        	   if (AppConfig.mapActivity != null) {
        		   TileManager.refreshTileSettings();
        	   }
           }
           
           if (key == SettingKey.Toolbar) {
               Activity activity = AppConfig.mapActivity;
               if (activity != null) {
               View top_panel = activity.findViewById(R.id.top_panel);
               // 0 hides the panel and frees its space; any other value shows it.
               top_panel.setVisibility(newValue == 0 ? View.GONE : View.VISIBLE);
               }
            }
      }

      public Boolean isEnabled() {
         // Any nonzero value counts as enabled, such as 30 for GpsUpdateRate.
         return (value != 0);
      }
      
      public String toString() {
    	  return this.title;
      }
   }

   public static ArrayList<Setting> settingList = new ArrayList<Setting>();

   /**
    * The first entry with the key wins; a key absent from the list reads as false.
    */
   public static Boolean isEnabled(SettingKey key) {
      for (Setting setting : settingList) {
         if (setting.key == key) {
            return setting.isEnabled();
         }
      }
      return false;
   }

   /**
    * Reads the raw field, bypassing the 30-for-0 substitution in Setting.getValue; a key absent
    * from the list gives 0.
    */
   public static Integer getValue(SettingKey key) {
	  for (Setting setting : settingList) {
         if (setting.key == key) {
            return setting.value;
         }
      }
	  return 0;
   }

   /**
    * Saved under "cursor" and "sort"; a sortMode of 0 counts as the default order.
    */
   public static int cursorPos = 0,
		   			   sortMode = 0;
   
   public static void save(Context ctx) {
      // Each value is stored as an int under "_" plus the key name, for example "_Gps".
      SharedPreferences set = ctx.getSharedPreferences("SECURE",
		Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = set.edit();
      for (Setting setting : settingList) {
          editor.putInt(new StringBuilder().append("_").append(setting.key.toString())
        		          .toString(), setting.getValue());
      }
      editor.putInt("cursor", cursorPos);
      editor.putInt("sort", sortMode);
      editor.putString("tilename", TileManager.current.name);
      editor.putInt("tiletype", TileManager.current.type.code);
      // commit writes synchronously, so the file export below reads the values just saved.
      editor.commit();
      
      try {
		// A failed export is ignored; the preferences are already committed at this point.
		PrefsJsonIo.savePrefs(set, AppConfig.formapDir + "settings.fmp");
      } catch (IOException e) {
      }
   }

   public static void setValue(SettingKey key, int value) {
		  // Updates every entry with the key, unlike the lookups, which stop at the first; a key
		  // absent from the list changes nothing.
		  for (Setting setting : settingList) {
	         if (setting.key == key) {
	            setting.setValue(value);
	         }
	      }
   }
   
   public static boolean isSortDefault() {
	   return sortMode == 0;
   }

   /**
    * A nonzero GpsDistance wins and is reported in meters. Otherwise the update rate is shown in
    * whole minutes when it divides by 60, and in seconds when it does not. For example, a distance
    * of 0 with a rate of 120 gives "2 минут", a rate of 45 gives "45 секунд", and a distance of 50
    * gives "50 метров".
    */
   public static String describeGpsInterval() {
		int interval = getValue(SettingKey.GpsDistance);
		if (interval == 0) {
			interval = getValue(SettingKey.GpsUpdateRate);
			if (interval > 0 && interval % 60 == 0) {
				return interval/60 + " минут";
			}
		return interval + " секунд";
		}
		return interval + " метров"; 
	}
}
