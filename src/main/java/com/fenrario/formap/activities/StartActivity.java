/*
 * Start screen of the map app: once every requested runtime permission is granted, it builds the
 * static Settings2 list, fills it from a settings.fmp file on first run or from "SECURE" shared
 * preferences afterwards, starts GPS status monitoring and shows the database files under
 * AppConfig.formapDir as a browsable list. Bundled databases are copied in through a ProgressTask
 * when one is absent, and the list loads when that copy finishes. Picking a file opens it via
 * MapDatabase, resets the FieldLookup caches and starts MapViewActivity. Background tasks check
 * device activation against a stored hash and fetch an update notice, and onDestroy saves settings
 * and releases the GPS listener, database and track recorder.
 */
package com.fenrario.formap.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.support.FormapUtils;
import app.mapdata.MapDatabase;
import app.mapdata.FieldLookup;
import app.dialogs.DialogUtils;
import app.dialogs.ProgressTask;
import app.dialogs.DownloadClickListener;
import app.dialogs.DismissClickListener;
import app.map.layers.ProviderConfig;
import app.map.layers.TileType;
import app.map.layers.TileManager;
import d.b.a.item.FileItem;
import d.b.a.item.ItemKind;
import d.b.a.item.BaseItem;
import d.b.a.item.ItemAdapter;
import d.b.a.item.ItemBinder;
import app.util.Settings2;
import app.util.Settings2.SettingKey;
import app.util.FileUtils;
import app.util.AppConfig;
import app.util.PrefsJsonIo;
import app.util.NoticeLoader;
import app.gps.GpsStatusMonitor;

import com.fenrario.formap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class StartActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Static, so it outlives this instance within the process; set at the end of setupScreen, and
	 * onResume only touches the registration banner once it is true.
	 */
	public static boolean initialized;

	/**
	 * True when the listed directory equals formapDir (case-insensitive); onBackPressed then
	 * finishes the activity instead of listing the parent directory.
	 */
	public boolean atRoot = true;
	/**
	 * Set by listEntries and always ends with "/" there; onBackPressed takes its parent to go up
	 * one level.
	 */
	public String currentPath = "";
	
	/**
	 * Read from "db_val" in SECURE preferences; a value above zero triggers the activation check
	 * and is passed to FormapUtils.activateDevice.
	 */
	public int dbVersion;
	
	/**
	 * Every item given to this binder comes from listEntries, which only creates FileItem objects,
	 * so the cast holds. The else branch clears the icon because rows are recycled and a reused
	 * row would otherwise keep a folder or back arrow.
	 */
	public ItemBinder entryRenderer = new ItemBinder () {

		@Override
		public void bindView(View view, BaseItem item) {
			TextView tv = (TextView)view.findViewById(R.id.text);
			tv.setText(item.title);
			FileItem fsIfo = (FileItem)item;
			if (fsIfo.kind == ItemKind.Folder) {
				tv.setCompoundDrawablePadding(10);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder, 0, 0, 0);
			}
			else if (fsIfo.kind == ItemKind.Backward) {
				tv.setCompoundDrawablePadding(10);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
			}
			else
			{
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		
	};

	public @Override void onCreate (Bundle savedInstanceState)
	{
		// Applied before super.onCreate so the theme is in place when the window and content view
		// are created.
		AppConfig.applyTheme(this, true, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		
		// Returns true when it had to ask for permissions; setupScreen is then deferred to
		// onRequestPermissionsResult. When every permission is already granted it returns false
		// and the screen is set up right away.
		if (!requestMissingPermissions(0,
				Manifest.permission.ACCESS_FINE_LOCATION,
		        Manifest.permission.ACCESS_COARSE_LOCATION,
		        Manifest.permission.WRITE_EXTERNAL_STORAGE,
		        Manifest.permission.ACCESS_NETWORK_STATE,
		        Manifest.permission.ACCESS_WIFI_STATE,
		        Manifest.permission.CHANGE_WIFI_STATE,
		        Manifest.permission.READ_PHONE_STATE,
		        Manifest.permission.RECEIVE_SMS,
		        Manifest.permission.INTERNET,
		        Manifest.permission.CALL_PHONE,
		        Manifest.permission.READ_SMS,
		        Manifest.permission.READ_CONTACTS,
		        Manifest.permission.SEND_SMS,
		        Manifest.permission.READ_CALL_LOG)) {
			
			setupScreen();
		}


	}

	public final void setupScreen()
	{
		findViewById(R.id.btn_registration).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);
		
		// -1 is the value passed for group header rows and the Hunting entry, 1 for most toggle
		// rows; numeric entries such as GpsUpdateRate and GpsDistance pass their own numbers (30,
		// 10).
		int groupId = -1;
		int boolId = 1;
        
        SharedPreferences _prefs = getSharedPreferences("SECURE", Context.MODE_PRIVATE);
        		
		// The list is static, so it is cleared first to avoid duplicate rows when setupScreen runs
		// again. The order of the adds below is the order the loading loops walk and assign
		// values.
		Settings2.settingList.clear();
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Group, groupId, "Растровая подложка и отображение", ""));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.TileSource, 1, "Выбор подложки", "Отображает список возможных вариантов растровой подложки."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.TilesVisible, boolId, "Использовать подложку", "Отображает топокарту или спутниковые снимки, загружаемые онлайн или из памяти устройства."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.OnlineTiles, 0, "Онлайн загрузка", "Растровая подложка загружается в онлайн режиме. Внимание: загрузка снимков расходует средства вашего счета."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.DrawFill, boolId, "Заливать полигоны", "Включает заливку для векторных слоев.Опция должна быть включена для отображения тематических карт."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Halo, boolId, "Подсветка подписей", "Включает подсветку подписей на карте.Делает подписи более контрастными на фоне спутниковых снимков."));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Group, groupId, "GPS и местоположение", ""));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Gps, boolId, "Включить GPS", "Определение местоположения с помощью GPS может занять несколько минут. Для съемки координат дождитесь сообщения о нахождении местоположения в текущем сеансе работы."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.WiFi, 0, "Беспроводные сети", "Определяет положение с невысокой точностью при помощи сети мобильного оператора или сети Wi-Fi. Используйте этот режим только если на Вашем устройстве нет GPS. "));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Position, boolId, "Показывать положение", "Показывает Ваше текущее местоположение в виде стрелки на карте."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Accuracy, boolId, "Отображать точность", "Рисует круг, показывающий в каких пределах может находиться Ваше местоположение."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.GpsUpdateRate, 30, "Частота обновления", "Частота записи координат при съемке трека."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.GpsDistance, 10, "Мин. расстояние", "Минимальное расстояние между двум точками при записи трека."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Hunting, groupId, "Настройки модуля загонной охоты", "Открывает окно модуля загонной охоты"));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Group, groupId, "Инструменты", ""));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Compass, boolId, "Компас", "Отображает компас на карте."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Scalebar, boolId, "Масштабная линейка", "Отображает масштабную линейку на карте."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Toolbar, boolId, "Панель инструментов", "Показывает верхнюю панель инструментов при работе с картой."));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Group, groupId, "Дополнительно", ""));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Labels, 0, "Выводить подписи", "Включает отображение подписей для точек и треков на карте."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.TapCoordinates, 0, "Координаты при нажатии", "Показывает координаты при нажатии на любой точке карты. Внимание: данная опция блокирует доступ к другой информации (например, таксационной базе данных)."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.RotatePhoto, boolId, "Поворачивать фото", "Поворачивает фото в галерее в зависимости от ориентации устройства."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.GpsState, boolId, "Выводить сообщения GPS", "Выводит сообщения о потере и восстановлении GPS сигнала."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.ShowMoneyWarning, boolId, "Показывать предупреждения", "Показывает предупреждения о расходе денежных средств при включенном режиме онлайн загрузки."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Tips, boolId, "Выводить подсказки", "Включает подсказки для настроек."));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.Group, groupId, "Отладка", ""));
        
        Settings2.settingList.add (new Settings2.Setting(SettingKey.WriteLog, 0, "Вести журнал", "В провессе работы записывает отладочные сообщения в файл."));
        Settings2.settingList.add (new Settings2.Setting(SettingKey.ShowTileIndex, 0, "Выводить номер плитки", "Выводит номер плитки в растровой подложке по нажатию на карте."));
        
        _prefs.getAll();

		// Same "SECURE" preferences that the else branch reads.
		boolean firstRun = _prefs.getBoolean("first_run", true);

		// First run is marked done and committed before the import, so a failing import is not
		// retried on the next launch.
		if (firstRun) {
			// import settings from settings.fmp
			SharedPreferences.Editor editor = _prefs.edit();
			editor.putBoolean("first_run", false);
			editor.commit();

			try {
				// Every value is cast from Double, so numbers in the map must be Double. A missing
				// key gives a null and a NullPointerException, which ends the import at that
				// setting; settings already assigned keep their imported values.
				Map<String, ?> prefs = PrefsJsonIo.loadPrefsMap(AppConfig.formapDir + "settings.fmp");
				for (Settings2.Setting setting : Settings2.settingList) {
					if (setting.key == Settings2.SettingKey.Group) {
						Settings2.setValue(setting.key, -1);
					} else {
						// Preference keys are "_" followed by the enum name, the same form the
						// else branch reads with getInt.
						int val = ((Double) prefs.get("_" + setting.key.toString())).intValue();
						Settings2.setValue(setting.key, val);
					}
				}

				Settings2.cursorPos = ((Double)prefs.get("cursor")).intValue();
				Settings2.sortMode = ((Double)prefs.get("sort")).intValue();

				String name = (String)prefs.get("tilename");
				int tiletype = ((Double)prefs.get("tiletype")).intValue();
                TileManager.setProvider(new ProviderConfig(TileType.fromCode(tiletype), name));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs whether or not the import succeeded, so whatever values are set at this point
			// get persisted.
			Settings2.save(this);

		} else {
			SharedPreferences settings = getSharedPreferences("SECURE", Context.MODE_PRIVATE);
			// Group rows always get -1; any other key missing from preferences gets 0, so an
			// absent "_Gps" entry leaves GPS switched off.
			for (Settings2.Setting setting : Settings2.settingList) {
				if (setting.key == Settings2.SettingKey.Group) {
					Settings2.setValue(setting.key, -1);
				} else {
					int val = settings.getInt("_" + setting.key.toString(), 0);
					Settings2.setValue(setting.key, val);
				}
			}

			Settings2.cursorPos = settings.getInt("cursor", 0);
			Settings2.sortMode = settings.getInt("sort", 0);
            
            // Without stored values the provider falls back to "GoogleMaps" with the Online tile
            // type.
            String name = settings.getString("tilename", "GoogleMaps");
            int tiletype = settings.getInt("tiletype", TileType.Online.code);
            TileManager.setProvider(new ProviderConfig(TileType.fromCode(tiletype), name));
		}
		
		// Stored statically so code outside this activity can reach a Context.
		AppConfig.appContext = this;
		
		// The " (профессиональная)" suffix is added only when accessLevel is Full.
		setTitle("ГИС Formap " + AppConfig.getAppVersion(this) + (AppConfig.accessLevel == AppConfig.AccessLevel.Full ? " (профессиональная)" : ""));
		
		// A new monitor is created on each setupScreen; onDestroy removes the same listener from
		// the same location manager.
		AppConfig.gpsStatusMonitor = new GpsStatusMonitor(this);
		GpsStatusMonitor monitor = AppConfig.gpsStatusMonitor;
		monitor.locationManager.addGpsStatusListener(monitor.gpsStatusListener);
		
		String externalStorageState = Environment.getExternalStorageState();
		// A read-only mount also passes this check, and ensureDirectory then decides whether
		// listing continues.
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState))
		{
			// If the data directory cannot be ensured, no list is shown at all.
			if (FileUtils.ensureDirectory(this, AppConfig.formapDir)) {
				// install the bundled databases if any of them is missing
				String path = AppConfig.formapDir;
				String[] dbNames = MapDatabase.getMapFileNames();
				File[] dbFiles = new File[dbNames.length];
				boolean missingDb = false;
				// The scan stops at the first missing file; the copy task itself then copies every
				// missing database, and its onFinished loads the list instead of the direct
				// reloadList call.
				for (int i = 0; i < dbFiles.length; ++i) {
					dbFiles[i] = new File(path + dbNames[i]);
					if (!dbFiles[i].exists()) {
						missingDb = true;
						break;
					}
				}

				if (missingDb) {
					new ProgressTask(this, dbCopyCallback, "", "Установка баз данных...").execute();
				}
				else {
					reloadList();
				}
			}

			// Any leftover temporary file is removed at startup; a failing delete is ignored.
			File tempStorage = new File(FormapUtils.getTempFilePath());
			if (tempStorage.exists())
			{
				try {
					tempStorage.delete();
				}
				catch (Exception e)
				{
					
				}
			}
				
		}
		else
		{
	     	DialogUtils.showMessage(this, "Не найдена карта памяти");  
		}
		
		SharedPreferences settings = getSharedPreferences("SECURE", 0);
		
		dbVersion = settings.getInt("db_val", 0);
		String dbHash = settings.getString("db_val_h", ""); 
		
		
		// Activation is checked only when a database version is stored and the stored hash does
		// not verify. An empty hash starts activation in the background; a non-empty hash that
		// fails verification clears both values, so the next start treats the device as
		// unregistered.
		if (dbVersion > 0 && !FormapUtils.verifySerialNumber(this, dbHash)) {
			if (dbHash.equals(""))
			{
				
				final Activity activity = this;
				
				new AsyncTask() {
		        	@Override 
		        	public Object doInBackground(Object[] params) {
						
		        		try {
		        			FormapUtils.activateDevice(activity, dbVersion);
		        			
		        			if (activity != null)
		        			{
		        				
		        				// Views may only be touched on the UI thread, so the hash is
		        				// re-read and the banner updated there after activation returns.
		        				activity.runOnUiThread(() -> {
									SharedPreferences settings = activity.getSharedPreferences("SECURE", 0);
	
									String dbHash = settings.getString("db_val_h", "");
									
									View editreg = activity.findViewById(R.id.lt_notregistered);
									if (editreg != null) {
										editreg.setVisibility(FormapUtils.verifySerialNumber(activity, dbHash) ? View.GONE : View.VISIBLE);
									}
								});
		        			}
						}
		        		catch (Exception exception)
		        		{
		        			exception.printStackTrace();
		        		}
		        		
		        		return null;
	        		}
	            }.execute();
	        	
			}
			else
			{
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("db_val", 0);
				editor.putString("db_val_h", "");
				
				editor.commit();
			}
		}
		else
		{
			// Reached when no version is stored or the hash verifies; onResume recomputes
			// visibility from the hash alone right after.
			View editreg = this.findViewById(R.id.lt_notregistered);
			editreg.setVisibility(View.GONE);
		}
		
		
		final Activity activity = this;
			
		new AsyncTask() {
        	@Override 
        	public Object doInBackground(Object[] params) {
        		try {
        			// The network fetch runs off the UI thread; a null result means there is no
        			// notice to show.
        			final String notice = NoticeLoader.fetchAndCheckNotice(); 
        			if (notice != null)
        			{
        				activity.runOnUiThread(() -> {
							Dialog dialog = new Dialog(activity);
							
					    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					    	lp.copyFrom(dialog.getWindow().getAttributes());
					    	// Sizes come from the system display metrics: a 1080×1920 px screen
					    	// gives a 972×1536 px dialog.
					    	lp.width = (int) (0.9 * Resources.getSystem().getDisplayMetrics().widthPixels);
					    	lp.height = (int) (0.8 * Resources.getSystem().getDisplayMetrics().heightPixels);
					    	
					    	dialog.setTitle("Доступно обновление");
					        dialog.setContentView(R.layout.update_dialog);
					        
					        TextView noticeText = (TextView) dialog.findViewById(R.id.message);
					        noticeText.setText(notice);
					        noticeText.setMovementMethod(new ScrollingMovementMethod());
					        
					        Button button = (Button) dialog.findViewById(R.id.btn_update);
					        button.setText("Скачать");
					        // "Скачать" hands the dialog to DownloadClickListener, while "Скачать
					        // позже" only dismisses it.
					        button.setOnClickListener(new DownloadClickListener(activity, dialog));

					        button = (Button) dialog.findViewById(R.id.btn_cancel);
					        button.setText("Скачать позже");
					        button.setOnClickListener(new DismissClickListener(dialog));		        
					        
					        dialog.show();
					        
					        // Applied after show() so the computed size replaces the window layout
					        // the dialog gets when shown.
					        dialog.getWindow().setAttributes(lp);
						});
        			}
				}
        		catch (Exception exception)
        		{
        			exception.printStackTrace();
        		}
        		return null;
			}
        }.execute();
		
		// Set only when setupScreen has run to the end, which is what onResume checks.
		initialized = true;
	}
	
	public @Override void 	onDestroy () 
	{
		super.onDestroy();
		
		try 
		{
			// All release steps share one try block with an empty catch, so an exception in any
			// step skips the steps after it.
			Settings2.save(this);
			
			GpsStatusMonitor monitor = AppConfig.gpsStatusMonitor;
			monitor.locationManager.removeGpsStatusListener(monitor.gpsStatusListener);
			
			MapDatabase.close();
			
			if (AppConfig.trackRecorder != null)
			{
				AppConfig.trackRecorder.stopLocationUpdates();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Created with this activity, which ProgressTask passes back as this.activity; doWork copies
	 * the files and onFinished then rebuilds the list.
	 */
	public final ProgressTask.TaskCallback dbCopyCallback = new ProgressTask.TaskCallback(this) {

		@Override
		public void onFinished() {
			((StartActivity)this.activity).reloadList();
		}

		@Override
		public void doWork() {
			String path = AppConfig.formapDir;
			
			String[] dbSrcNames = MapDatabase.getMapFileNames();
			File[] files = new File[dbSrcNames.length];
			
			for (int i = 0; i < files.length; ++i)
			{
				files[i] = new File(path + dbSrcNames[i]);
			    if (!files[i].exists())
			    {
			        Context ctx = this.activity;
			        String dstDbName = dbSrcNames[i];
			        try{
						// The demo name at index i is paired with the map file name at the same
						// index, so both arrays must stay in the same order and length.
						String dbName = MapDatabase.getDemoDbNames()[i];
						int resourceId = ctx.getResources().getIdentifier("com.fenrario.formap:raw/" + dbName, null, null);
			            InputStream myInput = ctx.getResources().openRawResource(resourceId);
			            if (myInput != null)
			            {
			            	dstDbName = AppConfig.formapDir + dstDbName;
							Log.e("db","About to copy db: " + dstDbName);
			            	OutputStream myOutput = new FileOutputStream(dstDbName);
			            	// Streams the resource in 1 KB chunks until read returns no more
			            	// bytes.
			            	byte[] buffer = new byte[1024];   
			            	int length;
			            	while ((length = myInput.read(buffer, 0, buffer.length)) > 0) {
			            		myOutput.write(buffer, 0, length);
			            	}
			    
			            	myOutput.flush();
			            	myOutput.close();
			            	myInput.close();
			            }
					}
					catch (IOException e)
					{
						Log.e("db","Error copying db: " + e.getMessage());
					}
			    }
			      
			}
			
			FileUtils.copyAssets(this.activity);
		}
		
	};

	
	/**
	 * Returns null when the directory does not exist; otherwise the rows to show, or a single
	 * "<нет базы данных>" placeholder when nothing is found. It also updates currentPath and
	 * atRoot as a side effect.
	 */
	public final BaseItem[] listEntries(String path) {
		BaseItem[] listEntries = null;
		
		// Adds the trailing slash so the comparison with formapDir and the file paths built from
		// path below match.
		if (!path.endsWith("/")) {
			path += "/";
		}

		currentPath = path;
		
		boolean dataRoot = path.toLowerCase().compareTo(AppConfig.formapDir.toLowerCase()) == 0;

		File parentDir = new File(path);
		atRoot = dataRoot;

		if (parentDir.exists()) {
			// With the secure key present, database files and subdirectories that contain a
			// database are listed; without it only the demo database names are checked.
			if (AppConfig.hasSecureDbKey(this)) {
				File[] dbs = parentDir.listFiles(FileUtils.db3Filter);

				ArrayList<File> subdirs = new ArrayList<File>();
				ArrayList<File> subdirList = FileUtils.listSubdirectories(parentDir);

				for (File sd : subdirList) {
					// A subdirectory named "мозаика" (any case) is never shown, even if it holds a
					// database.
					if (!sd.getName().equalsIgnoreCase("мозаика")) // skip the mosaic directory
					{
						if (FileUtils.hasDatabase(sd)) {
							subdirs.add(sd);
						}
					}
				}

				if (dbs.length == 0 && subdirs.size() == 0) {
					listEntries = new FileItem[] { new FileItem("<нет базы данных>", "", ItemKind.None) };
				} else {

					// Outside the data root one extra slot holds the "<Назад>" row at index 0,
					// pointing to the parent directory.
					listEntries = new FileItem[dataRoot ? subdirs.size() + dbs.length : subdirs.size() + dbs.length + 1];

					int iter = 0;
					if (!dataRoot) {
						listEntries[iter] = new FileItem("<Назад>", new File(path).getParent(), ItemKind.Backward);
						++iter;
					}

					for (int i = 0; i < subdirs.size(); ++i, ++iter) {
						listEntries[iter] = new FileItem(subdirs.get(i).getName(), subdirs.get(i).getPath(), ItemKind.Folder);
					}

					for (int i = 0; i < dbs.length; ++i, ++iter) {
						String fileName = dbs[i].getName();
						// Drops the last four characters of the file name, so "forest.db3" is
						// shown as "forest".
						fileName = fileName.substring(0, fileName.length() - 4);
						listEntries[iter] = new FileItem(fileName, dbs[i].getPath(), ItemKind.File);
					}

					// Sorting starts at index 1 outside the root so the back row stays first.
					Arrays.sort(listEntries, dataRoot ? 0 : 1, listEntries.length, new EntryComparator());
				}
			} else {
				// check only existence of at least one demo db

				String[] dbNames = MapDatabase.getMapFileNames();
				File[] dbs = new File[dbNames.length];

				boolean found = false;

				// The loop does not stop at the first hit; found only needs one of the demo files
				// to exist.
				for (int i = 0; i < dbs.length; ++i) {
					dbs[i] = new File(path + dbNames[i]);
					if (dbs[i].exists()) {
						found = true;
					}
				}

				if (!found)
				{
					listEntries = new FileItem[] { new FileItem("<нет базы данных>", "", ItemKind.None) };
					
					// The message names only the first demo database file.
					Toast.makeText(this, "Не найдена демонстрационная база данных: " + dbNames[0], Toast.LENGTH_LONG).show();
				}
				else {
					// list the demo databases
					listEntries = new FileItem[dbNames.length];

					for (int i = 0; i < dbs.length; ++i) {
						String fileName = dbs[i].getName();
						fileName = fileName.substring(0, fileName.length() - 4);
						listEntries[i] = new FileItem(fileName, dbs[i].getPath(), ItemKind.File);
					}

				}

			}
		}

		return listEntries;
	}

	/**
	 * Folders sort before all other kinds; within the same group titles compare
	 * case-insensitively, so "Bravo" comes before "alpha"? No: "alpha" before "Bravo", and folder
	 * "zeta" before file "alpha".
	 */
	public class EntryComparator implements Comparator {
	    public int compare(Object d1, Object d2) {
	    	FileItem f1 = (FileItem)d1;
	    	FileItem f2 = (FileItem)d2;
	    	
	        if (f1.kind == ItemKind.Folder && f2.kind != ItemKind.Folder) {
	            return -1;
	        }
	        else if (f1.kind != ItemKind.Folder && f2.kind == ItemKind.Folder) {
	            return +1;
	        }
	        else {
	            return f1.title.compareToIgnoreCase(f2.title);
	        }
	    }
	}

	/**
	 * Acts on a tapped row by its kind: back and folder rows relist, file rows open the map, and
	 * placeholder rows do nothing.
	 */
	public class FileItemClickListener implements AdapterView.OnItemClickListener {

		public Context context;

		public FileItemClickListener(Context context) {
			this.context = context;
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			ItemAdapter adapter = (ItemAdapter) parent.getAdapter();
			if (adapter != null)
			{
				FileItem item = (FileItem)adapter.getItem(position);
				String path = (String) item.value;
				
				if (item.kind == ItemKind.Backward)
				{	
					// Relists without replacing, since the listener installed by reloadList stays
					// on the ListView across adapter changes.
					BaseItem[] doclibItems = listEntries(path);	
					showEntries(context, doclibItems, false);
				}
				else if (item.kind == ItemKind.Folder)
				{
					BaseItem[] doclibItems = listEntries(path);	
					showEntries(context, doclibItems, false);
				}
				else if (item.kind == ItemKind.File) {
					
					// The title is the file name without its last four characters, while dbPath
					// keeps the full path of the file.
					MapDatabase.dbFileName = item.title;
					MapDatabase.dbPath = path;
					// A null result is taken as a database that does not match the app version,
					// and the map is not opened.
					if (MapDatabase.openDatabase() == null)
					{
						DialogUtils.showDialog(context, "Formap", "База данных не соответствуют версии программы.", null);
					}
					else
					{
						// Lookup tables belong to the previously opened database; clearing them
						// and setting loaded to false makes the next use load them for the newly
						// selected file.
						FieldLookup.fieldCodes.clear();
						FieldLookup.fieldDescriptions.clear();
						FieldLookup.fieldNames.clear();
						FieldLookup.lookupNames.clear();
						FieldLookup.lookupTexts.clear();
						
						FieldLookup.shortNames.clear();
						FieldLookup.longNames.clear();
						FieldLookup.indexNames.clear();
						FieldLookup.loaded = false;
						
						Intent intent = new Intent (Intent.ACTION_VIEW);
						intent.setClass(getApplicationContext(), MapViewActivity.class);
						
						startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * A new adapter is set every time; the click listener is installed only when replace is true,
	 * which only reloadList passes.
	 */
	public final void showEntries(Context context, BaseItem[] items, boolean replace) {
		ListView listView = getListView();
		if (listView != null) {
			listView.setAdapter(new ItemAdapter(context, R.layout.listitem, items, entryRenderer));
			if (replace) {
				listView.setOnItemClickListener(new FileItemClickListener(this));
			}
		}
	}

	/**
	 * Returns true only when a request was issued; the result arrives in
	 * onRequestPermissionsResult with the same requestCode.
	 */
	public boolean requestMissingPermissions(int requestCode, String... permissions) {
		ArrayList<String> missing = new ArrayList<String>();

		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
				missing.add(perm);
		}

		if (!missing.isEmpty()) {
			String[] array = new String[missing.size()];
			missing.toArray(array);

			ActivityCompat.requestPermissions(this, array, requestCode);
			return true;
		}

		return false;
	}

	/**
	 * Lists the data root and makes sure the snapshots directory exists.
	 */
	public void reloadList () 
	{
		showEntries (this, listEntries(AppConfig.formapDir), true);
		
		FileUtils.ensureDirectory(this, AppConfig.snapshotsDir);
	}
	
	public @Override void onBackPressed() {
		if (atRoot) {
			finish();
		}
		else
		{
			// Lists the parent of currentPath, for example "/x/formap/sub/" goes to "/x/formap",
			// which listEntries extends with "/" and marks as root when it equals formapDir.
			BaseItem[] doclibItems = listEntries((new File(currentPath)).getParent());	
			showEntries(this, doclibItems, false);
		}
	}

	/**
	 * Both buttons start their target activity with an ACTION_VIEW intent; other views are
	 * ignored.
	 */
	public void onClick(View view) {
		Intent intent = new Intent (Intent.ACTION_VIEW);
		
		switch (view.getId())
		{
		case R.id.btn_about:
		{  
			intent.setClass(getApplicationContext(), AboutActivity.class);			    
		    startActivity(intent);
		}
		break;
		
		case R.id.btn_registration:
		{
			intent.setClass(getApplicationContext(), RegistrationActivity.class);			    
		    startActivity(intent);
		}
		break;

		default:
		    break;
		  }
		
	}

	public @Override void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
		// One denied permission returns without setting up the screen; an empty grantResults array
		// passes the loop and still runs setupScreen.
		for (int res : grantResults)
		{
			if (res != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
		}
		setupScreen();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	
	@Override
	public void onResume() {

		super.onResume();

		// Refreshes the banner each time the activity returns, such as after RegistrationActivity,
		// but only once setupScreen has completed.
		if (initialized) {

			SharedPreferences settings = getSharedPreferences("SECURE", 0);

			String dbHash = settings.getString("db_val_h", "");

			View editreg = this.findViewById(R.id.lt_notregistered);
			editreg.setVisibility(FormapUtils.verifySerialNumber(this, dbHash) ? View.GONE : View.VISIBLE);
		}

	}


}
