/*
 * Runs the main map screen. onCreate sets up the osmdroid MapView, registers this activity as the
 * listener for every toolbar, tracking-panel and drawer button, and publishes the view, the
 * activity and three overlay singletons through AppConfig and FormapUtils. It then starts a
 * ProgressTask. Its doWork step runs loadLayers, and its onFinished step adds the loaded layers
 * and the fixed overlays to the map, restores a saved extent, and scans the SMS inbox for tracker
 * and "fmp" location messages to offer them for import. The settings drawer is an OptionsAdapter
 * over Settings2.settingList; onItemClick edits those settings and saves them. onDestroy saves the
 * visible extent and clears the shared static state the other methods rely on.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.formap.R;
import com.fenrario.formap.utils.SmsReceiver;

import app.activity.CompatActivity;
import app.screen.MapScreen;
import app.support.FormapUtils;
import app.text.TextUtil;
import app.dialogs.ProgressTask;
import app.dialogs.SearchClickListener;
import app.dialogs.TreeAddClickListener;
import app.dialogs.DamagedTreesDialog;
import app.dialogs.ListDialogHelper;
import app.dialogs.InputDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.RenameListener;
import app.dialogs.DialogUtils;
import app.map.style.Bucket;
import app.map.style.BucketLoader;
import app.map.style.Extents;
import app.map.style.TrackPoint;
import app.map.style.Waypoint;
import app.map.layer.DatabaseLayer;
import app.map.layer.LineLayer;
import app.map.layer.MeasureOverlay;
import app.map.layer.OverlayLayer;
import app.map.layer.PointsOverlay;
import app.map.layer.PositionLayer;
import app.map.layer.ScaleBarOverlay;
import app.map.layer.DamagedTreesLayer;
import app.map.layer.TreeLayer;
import app.gps.MapHelper;
import app.gps.OrientationListener;
import app.gps.TrackRecorder;
import app.map.layers.ProviderConfig;
import app.map.layers.TileManager;
import app.map.layers.TileType;
import app.tree.cache.DailyCache;
import app.tree.cache.TreeCatalog;
import app.tree.cache.TreeRecord;
import app.tree.cache.TreeRecorder;
import app.mapdata.MapDatabase;
import app.model.PointGroup;
import app.model.Tracker;
import app.util.AppConfig;
import app.util.FileUtils;
import app.util.MapRedrawListener;
import app.util.LocationParser;
import app.util.Settings2;
import app.util.SmsImportListener;
import d.b.a.item.BaseItem;

import org.osmdroid.views.overlay.Overlay;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.osmdroid.views.MapView;

/**
 * One onClick(View) dispatches on view id for every button wired in onCreate. The DialogInterface
 * onClick overload only dismisses. The drawer, dismiss and item-click callbacks keep the settings
 * list and the map view up to date.
 */
public class MapViewActivity extends CompatActivity implements
        View.OnClickListener, MapScreen, DrawerLayout.DrawerListener,
        DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	/**
	 * Holds the "SECURE" preferences, opened in onCreate. Only the show_info_drawers flag is read
	 * or written here.
	 */
	public SharedPreferences prefs;
	/**
	 * Static, so other screens can reach it. It stays null until loadLayers first finishes, and
	 * each run replaces it with a new list instead of changing it in place.
	 */
	public static List<DatabaseLayer> layers;

	/**
	 * The play and pause icons alternate on the tracking start button in onClick. The point and
	 * camera icons alternate on the capture button in refreshControls. All four are decoded once
	 * in onCreate.
	 */
	public Bitmap pauseBitmap = null;
	public Bitmap playBitmap = null;
	public Bitmap pointBitmap = null;
	public Bitmap cameraBitmap = null;
	/**
	 * Holds the first-run info dialog built in onCreate. It stays null when show_info_drawers is
	 * false, so the btn_ok and option branches of onClick rely on that dialog being open.
	 * onDestroy dismisses it if it is showing.
	 */
	public Dialog dialog;

	/**
	 * onClick closes this drawer after every click, whichever branch ran.
	 */
	public DrawerLayout drawerLayout;
	/**
	 * Always this activity, assigned in onCreate before super.onCreate. Anonymous callbacks and
	 * dialogs use it where "this" would mean the inner class.
	 */
	public Activity activity;
	public ListView listView;

	/**
	 * Each value is a distance in metres. describeSetting maps a stored GpsDistance value back to
	 * its title through findLabel, and onItemClick offers these items when GpsDistance is tapped.
	 */
	public BaseItem[] distanceOptions = new BaseItem[] {
			new BaseItem("5 метров", Integer.valueOf(5), -1),
			new BaseItem("10 метров", Integer.valueOf(10), -1),
			new BaseItem("25 метров", Integer.valueOf(25), -1),
			new BaseItem("50 метров", Integer.valueOf(50), -1),
			new BaseItem("100 метров", Integer.valueOf(100), -1) };

	/**
	 * Each value is a period in seconds; for example the "1 минута" entry holds 60. These are the
	 * choices for GpsUpdateRate.
	 */
	public BaseItem[] intervalOptions = new BaseItem[] {
			new BaseItem("15 секунд", Integer.valueOf(15), -1),
			new BaseItem("30 секунд", Integer.valueOf(30), -1),
			new BaseItem("1 минута", Integer.valueOf(60), -1),
			new BaseItem("3 минуты", Integer.valueOf(180), -1),
			new BaseItem("5 минут", Integer.valueOf(300), -1) 
			};

	/**
	 * The task callback receives this activity when the field is initialised. Its onFinished step
	 * therefore reads the state that onCreate publishes before it starts the task, such as
	 * AppConfig.mapView, AppConfig.mapActivity and the FormapUtils overlays.
	 */
	public final ProgressTask.TaskCallback loadCallback = new ProgressTask.TaskCallback(
			this) {
		@Override
		public void onFinished() {
			List<Overlay> overlays = FormapUtils.getMapOverlays();

			// onCreate disabled tiles on the view before loading. Switching to TileManager.current
			// here applies the selected tile provider again once the layers are ready.
			TileManager.switchProvider(TileManager.current);

			// Database layers are added first and the fixed overlays after them. osmdroid draws
			// overlays in list order, so the measure, tree, track, point and position overlays
			// appear above the data layers.
			Iterator<DatabaseLayer> layerIterator = layers.iterator();
			while (layerIterator.hasNext()) {
				DatabaseLayer layer = layerIterator.next();
				layer.updateBounds();
				overlays.add(layer);
			}
			// The saved extent in bucket -2 is tried first, then bucket -1. Any exception counts
			// as having no saved extent.
			Extents ext = null;
			try {
				ext = MapHelper.loadBucket(-2);
				if (ext == null)
					ext = MapHelper.loadBucket(-1);
			} catch (Exception e) {
				ext = null;
			}
			if (ext != null) {
				MapView mapView = AppConfig.mapView;
				if (mapView != null) {
					org.osmdroid.api.IMapController controller = mapView.getController();

					// The zoom is first fitted to the extent and the map is centred on it. A
					// stored index other than -1 then overrides that zoom with the exact saved
					// level.
					MapHelper.zoomToFit(ext.height(), ext.width(), true);
					org.osmdroid.util.GeoPoint center = ext.center();
					controller.setCenter(center);
					if (ext.index != -1) {
						controller.setZoom(ext.index);
					}
					Extents visibleBounds = MapHelper.getVisibleBounds();
					if (visibleBounds.width() >= ext.width()) {
						visibleBounds.height();
						ext.height();
					}
				}
			} else
				MapHelper.zoomToBucket(MapHelper.getOverlayBounds());

			overlays.add(new MeasureOverlay(AppConfig.mapActivity));
			overlays.add(new ScaleBarOverlay(AppConfig.mapActivity));
			overlays.add(new DamagedTreesLayer(AppConfig.mapActivity));
			overlays.add(new TreeLayer(AppConfig.mapActivity));
			overlays.add(FormapUtils.lineLayer);
			overlays.add(FormapUtils.pointsOverlay);
			overlays.add(FormapUtils.positionLayer);

			// *****************************
			final Activity ctx = AppConfig.mapActivity;
			// Both pending lists are static, so they are emptied here. Otherwise a second load
			// would import the same messages twice.
			LocationParser.pendingPoints.clear();
			LocationParser.pendingSmsIds.clear();
			// собираем из входящих сообщения SMS трекеров, которых ещё нет в треках
			try {
				// Sorting oldest first means each sender's points are added to its group in time
				// order.
				Cursor inbox = ctx.getContentResolver().query(
						Uri.parse("content://sms/inbox"), null, null, null, "date ASC");
				ctx.startManagingCursor(inbox);
				if (inbox.moveToFirst()) {
					// Exactly one moveToNext runs per row: either on the skip path for a known
					// point or at the end of the loop body. The row counter and the cursor
					// position therefore stay in step.
					for (int row = 0; row < inbox.getCount(); row++) {
						String body = inbox.getString(inbox.getColumnIndexOrThrow("body")).toString();
						if (LocationParser.isLocationMessage(body)) {
							String address = inbox.getString(inbox.getColumnIndexOrThrow("address"));
							long date = inbox.getLong(inbox.getColumnIndexOrThrow("date"));
							// parseLocation may return null. In that case the message time is not
							// set and the duplicate check below is skipped.
							TrackPoint point = LocationParser.parseLocation(body);
							if (point != null)
								point.time = date;
							// A Tracker is looked up by sender address, or created for it. Its id
							// and name choose the track that is checked for duplicates.
							Tracker tracker = AppConfig.loadTrackers().getOrCreate(address);
							// точка уже есть в треке
							boolean known = false;
							if (point != null)
							for (TrackPoint stored : FormapUtils.lineLayer.tracks.getOrCreateTrack(tracker.id, point.time, tracker.name)) {
								if (stored.getLatitude() == point.getLatitude() && stored.getLongitude() == point.getLongitude()
										&& stored.time == point.time) {
									known = true;
									break;
								}
							}
							// A known message is neither grouped nor has its id recorded.
							if (known) {
								inbox.moveToNext();
								continue;
							}
							// Finds this sender's pending group, or creates one on first sight.
							PointGroup track = null;
							for (PointGroup pending : LocationParser.pendingPoints) {
								// Messages are grouped into one PointGroup per sender address,
								// compared without regard to case.
								if (pending.name.compareToIgnoreCase(address) == 0) {
									track = pending;
									break;
								}
							}
							if (track == null) {
								track = new PointGroup(address);
								LocationParser.pendingPoints.add(track);
							}
							track.points.add(point);
							// The SMS _id is recorded in pendingSmsIds alongside the point, so the
							// import listener gets both lists.
							LocationParser.pendingSmsIds.add(Integer.valueOf(inbox.getInt(inbox.getColumnIndexOrThrow("_id"))));
						}
						inbox.moveToNext();
					}
				}
				ctx.stopManagingCursor(inbox);
				inbox.close();
			} catch (Exception e) {
			}
			// Counts points across all sender groups. For example, groups of 3 and 2 messages give
			// 5 in the prompt text.
			int pointCount = 0;
			for (PointGroup track : LocationParser.pendingPoints) {
				pointCount += track.points.size();
			}
			if (LocationParser.pendingPoints.size()>0){
				// Without the secure database key only an informational message appears. With it,
				// the user confirms the import through SmsImportListener, after
				// LocationParser.activity has been set for it to use.
				if (!AppConfig.hasSecureDbKey(ctx)){
					DialogUtils.showMessage(ctx, "Имеются сообщения с SMS трекера.\n\n"+
							"Отображение местоположения объекта на карте в демо версии невозможно.");
						
				}else{
				String message = String.format("Имеются сообщения с SMS трекера (%s). Добавить точки на карту?",
						Integer.valueOf(pointCount));
				LocationParser.activity = ctx;
				ConfirmDialog.showConfirm(ctx, "Обновить треки", message, new SmsImportListener());
				}
			}
			
			 {
				// This second pass reads the same inbox newest first to find today's location
				// messages for the hunting module.
				final MapViewActivity a = AppConfig.mapActivity;
				try {
					boolean newSMS = false;
					Cursor mSmsinboxQueryTable = a.getContentResolver().query(
						    Uri.parse("content://sms/inbox"), null, null,null,  "date DESC");
					a.startManagingCursor(mSmsinboxQueryTable);
					// выбираем только сообщения сегодняшнего дня
					while (mSmsinboxQueryTable.moveToNext()) {
							String smsBody = mSmsinboxQueryTable.getString(mSmsinboxQueryTable.getColumnIndexOrThrow("body"));
							String smsAddr = mSmsinboxQueryTable.getString(mSmsinboxQueryTable.getColumnIndexOrThrow("address"));
							// The sender's contact display name is looked up for each row; it is
							// null when there is no contact or no match.
							Cursor contact = a.getContentResolver().query(
									Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(smsAddr)),
									new String[] { "display_name" }, null, null, null);
							String smsTname;
							if (contact == null) {
								smsTname = null;
							} else {
								smsTname = contact.moveToFirst() ? contact.getString(contact.getColumnIndex("display_name")) : null;
								if (!contact.isClosed())
									contact.close();
							}
							// The cursor is sorted by descending date, so the first message that
							// is not from today ends the loop. No older row is read.
							long smsDate = mSmsinboxQueryTable.getLong(mSmsinboxQueryTable.getColumnIndexOrThrow("date"));
						if (!DateUtils.isToday(smsDate)) {
							break; // все сообщения за сегодня перебраны
						}
						// When the cache already has this sender, newSMS is set either way. If the
						// cached timestamp is at least this message's date, the row is skipped;
						// otherwise processing continues. For example, a cache entry at time 1000
						// skips a message at 900 but lets one at 1200 through.
						if (DailyCache.getInstance(a).entries.containsKey(smsAddr)) {
							// в кэше уже есть более свежая запись
							if (DailyCache.getInstance(a).entries.get(smsAddr).timestamp >= smsDate) {
								newSMS = true;
								continue;
							}
							newSMS = true;
						}
							// пришло сообщение FMP
						if (smsBody.startsWith("fmp")){
							// The coordinates are the text between the first and the last '&'; for
							// example "fmp&55.1,37.2&x" gives "55.1,37.2". With a single '&',
							// start is greater than end, so substring throws. The outer catch then
							// ends the scan silently.
							int start=smsBody.indexOf("&")+1;
							int end =smsBody.lastIndexOf("&");
							String coords = smsBody.substring(start, end);
							DailyCache.getInstance(AppConfig.appContext).put(smsAddr, smsTname, coords, smsDate);
							newSMS = true;
						}
					}
					a.stopManagingCursor(mSmsinboxQueryTable);
					mSmsinboxQueryTable.close();
					// The prompt appears only when today's data was found and location sharing is
					// not already on.
					if(newSMS && !SmsLocationShareActivity.trackingEnabled){
						String message="Получены координаты от охотников запустить модуль загонной охоты ?";
						ConfirmDialog.showConfirm(a, "Получены координаты", message,new MapRedrawListener());
						
					}
				} catch (Exception e) {
				}
			}
			//***************************
			Log.i("my", new StringBuilder().append("online tiles: ").append(Settings2.isEnabled(Settings2.SettingKey.OnlineTiles)).toString());
			Log.i("my", new StringBuilder().append("ShowMoneyWarning: ").append(Settings2.isEnabled(Settings2.SettingKey.ShowMoneyWarning)).toString());
			Log.i("my", new StringBuilder().append("Network: ").append(Settings2.isEnabled(Settings2.SettingKey.Network)).toString());
			boolean net=AppConfig.isNetworkAvailable(AppConfig.mapActivity, false);
			// The cost warning appears only when online tiles, the warning setting and a network
			// connection are all present.
			if (Settings2.isEnabled(Settings2.SettingKey.OnlineTiles) && Settings2.isEnabled(Settings2.SettingKey.ShowMoneyWarning)&&net) {
				final Activity ctx2 = AppConfig.mapActivity;
				// The callback is a static slot on ConfirmDialog and is assigned just before the
				// dialog is built. Its positive answer turns OnlineTiles off, and the negative
				// answer does nothing.
				ConfirmDialog.callback=new ConfirmDialog.ConfirmCallback(){
					@Override
					public void onPositive() {
						Settings2.setValue(Settings2.SettingKey.OnlineTiles, 0);
						}
					@Override
					public void onNegative(){;}
				};
				 {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx2);
				builder.setTitle("Выключить онлайн загрузку?");
				// Both buttons use the shared ConfirmDialog.clickListener, which is why the static
				// callback above is set first.
				builder.setPositiveButton("Да", ConfirmDialog.clickListener);
				builder.setNegativeButton("Нет", ConfirmDialog.clickListener);
				LayoutInflater inflater = LayoutInflater.from(ctx2);
				View view=inflater.inflate(R.layout.skip_layout, null);// вьюшка с текстовым полем для сообщения
                ((TextView)view.findViewById(R.id.txtMessage)).setText("Внимание: онлайн загрузка снимков расходует средства вашего счета.");
                builder.setView(view);
                // The skip checkbox always starts unchecked. Its changes go to
                // ConfirmDialog.onMoneyWarningToggled, not to this activity.
                CheckBox ck=(CheckBox)view.findViewById(R.id.skip);
                ck.setChecked(false);
    			ck.setOnCheckedChangeListener(ConfirmDialog::onMoneyWarningToggled);
                builder.show();
				}
			}
		}

		@Override
		public void doWork() {
			// This is the task's work step; onFinished runs after it and relies on the static
			// layers list being set.
			loadLayers();
		}
	};

	public MapViewActivity() {
		new Handler();
	}
	
	/**
	 * Builds the value text shown under an integer setting in the drawer. GpsDistance 0 shows
	 * "выключено"; otherwise it shows the matching distance label, for example 25 gives "25
	 * метров". GpsUpdateRate shows "выключено" whenever GpsDistance is above 0, because the two
	 * modes exclude each other; otherwise it shows the interval label, for example 60 gives "1
	 * минута". TileSource shows the current provider's name. Any other key gives "не определено".
	 */
	public final String describeSetting(Settings2.Setting setting) { 
		String result = "";
		if (setting.key == Settings2.SettingKey.GpsDistance) {
			int dist = setting.getValue();
			if (dist == 0)
				result = "выключено";
			else
				result = findLabel(distanceOptions, dist);
		} else if (setting.key == Settings2.SettingKey.GpsUpdateRate) {
			if (Settings2.getValue(Settings2.SettingKey.GpsDistance) > 0)
				result = "выключено";
			else
				result = findLabel(intervalOptions, setting.getValue());
		} else if(setting.key == Settings2.SettingKey.TileSource)
			result= TileManager.current.name;
		else
			result="не определено";
		return result;
	}
	/**
	 * Scans the items in order and returns the title of the first item whose Integer value equals
	 * i. It returns "" when nothing matches, for example a stored 20 that is not among the
	 * options. Every value is cast to Integer.
	 */
	public final String findLabel(BaseItem[] items, int i) {
		for (int k = 0; k < items.length; k++) {
			BaseItem item = items[k];
			if (((Integer) item.value).intValue() == i) {
				return item.title;
			}
		}
		return "";

	}
	
	/**
	 * Works in two passes over the map database. The Buckets table fills BucketLoader.buckets, and
	 * the Layers table builds the overlay layers and sets the visibility of the line and point
	 * overlays. It then assigns buckets to the layers, loads features, and publishes the result as
	 * the static layers list.
	 */
	public final void loadLayers() {
		FormapUtils.lastUpdateTime = System.currentTimeMillis();
		// Buckets are cleared first so that a reload does not keep entries from a previous
		// database.
		BucketLoader.buckets.clear();

		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db != null) {
			// Column 0 is the bucket id and columns 1 to 4 are minX, maxX, minY and maxY.
			Cursor cursor = db.query("Buckets", null, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							Extents bounds = new Extents();
							bounds.minX = cursor.getInt(1);
							bounds.maxX = cursor.getInt(2);
							bounds.minY = cursor.getInt(3);
							bounds.maxY = cursor.getInt(4);
							int bucketId = cursor.getInt(0);
							// Only ids of -1 and above are kept, so a saved extent such as bucket
							// -2 never becomes a layer bucket. Because entries are keyed by id, a
							// repeated id replaces the earlier one.
							if (bucketId >= -1) {
								Bucket bucket = new Bucket(cursor.getInt(0), bounds);
								BucketLoader.buckets.put(bucket.bucketId, bucket);
							}
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		}

		Context appContext = getApplicationContext();

		List<DatabaseLayer> result = new ArrayList<DatabaseLayer>();
		SQLiteDatabase db0 = MapDatabase.openDatabase();
		if (db0 != null) {
			// Column 0 is the source id, column 1 the layer name and column 2 the type id. The
			// type chooses the branch below.
			Cursor cursor = db0.query("Layers", null, null, null, null, null, null);

			if (cursor.moveToFirst()) {
				// Only the first overlay layer read gets labels.
				boolean isFirstLayer = true;
				do {
					String layerName = cursor.getString(1);
					int layerTypeId = cursor.getInt(2);
					int sourceId = cursor.getInt(0);

					switch (layerTypeId) {
						case 0:
						case 1:
						case 4: {
							OverlayLayer l = new OverlayLayer(appContext,
									layerName, layerTypeId, sourceId);
							// The style comes from columns 5 to 9; l.minZoom is read from column 4.
							int lineColor = cursor.getInt(7);
							int lineWidth = cursor.getInt(6);
							int lineStyle = cursor.getInt(5);
							int fillColor = cursor.getInt(9);
							// For source ids 0, 1 and 2, one specific stored fill value is swapped
							// for another. Other values and other sources keep the colour from
							// column 9.
							switch(sourceId){
							case 0: if (fillColor==32768) fillColor=0xC800; break;
							case 1: if (fillColor==8388672) fillColor=0x9E5000; break;
							case 2: if (fillColor==255) fillColor=0x82C8; break;
							}
							int hatchStyle = cursor.getInt(8);
							l.useDbView = cursor.getInt(11) != 0;
							l.minZoom = cursor.getInt(4);
							l.visible = cursor.getInt(10) != 0;
							// Column 18 gives the enabled flag when the table has it. Otherwise
							// the flag comes from minZoom; for example, minZoom 16 or higher
							// enables the layer and 14 does not. A read failure leaves enabled as
							// it was.
							if (cursor.getColumnCount() > 18) {
								try {
									l.enabled = cursor.getInt(18) != 0;
								} catch (Exception ignored) {
									// ignored
								}
							} else l.enabled = l.minZoom >= 16;
							l.setStyle(lineColor, lineWidth, lineStyle, fillColor, hatchStyle);
				
							// A polygon layer is clickable only when it uses the database view and
							// its bucket id (column 12) is not -1 and is known to AppConfig.theme.
							if (l.useDbView && l.type == DatabaseLayer.ShapeType.Polygon) {
								int bucketId = cursor.getInt(12);
								if (bucketId != -1 && AppConfig.theme.load(bucketId)) {
									l.clickable = true;
								}
							}
							if (isFirstLayer) {
								l.labelled = true;
								isFirstLayer = false;
							}
							result.add(l);
							break;
						}
						case 256: {
							// Type 256 sets only the line layer's visibility from column 10; type
							// 257 below does the same for the points overlay. Neither adds a layer
							// to the result.
							FormapUtils.lineLayer.visible = (cursor.getInt(10) != 0);
							break;
						}
						case 257: {
							FormapUtils.pointsOverlay.visible = (cursor.getInt(10) != 0);
							break;
						}
						default:
							// Inside a do-while, continue jumps to the loop test, so moveToNext
							// still runs and unknown types are simply skipped.
							continue;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		synchronized (result) {
			// Buckets are assigned to the new layers. Every layer that is not enabled then has the
			// features of all its buckets loaded now, before publication.
			BucketLoader.loadBuckets(result);

			for (DatabaseLayer l : result) {
				if (!l.enabled && l instanceof OverlayLayer) {
					OverlayLayer overlay = (OverlayLayer) l;
					for (Bucket bucket : overlay.buckets) {
						FormapUtils.loadBucketFeatures(overlay, bucket, false);
					}
				}
			}

			// The static list is replaced only after everything above is done, so readers never
			// see a partly built list.
			layers = result;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1025: {
				try {
					File file = new File(AppConfig.pendingUri.getPath());
					if (file.exists()) {
						Waypoint waypoint = new Waypoint(AppConfig.getLocationTracker().lastLocation, "");
						waypoint.name = "Фото " + FormapUtils.formatTime(System.currentTimeMillis());
						PointsOverlay.applyPointName(this, waypoint, file.getPath(),true);
					}
				} catch (Exception e) {
					Toast.makeText(this, TextUtil.newBuilder("Ошибка при возврате результата: ").append(e.getMessage())
							.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		TrackRecorder recorder = AppConfig.trackRecorder;
		if (recorder.recording) {
			recorder.confirmStop(this);
		}else if(AppConfig.treeRecorder.isRecording()){
			AppConfig.treeRecorder.confirmStop(this);
		} else if (FormapUtils.findMeasureOverlay().measuring) {
			FormapUtils.findMeasureOverlay().confirmFinishMeasure();
		} else if (FormapUtils.findMeasureOverlay().isNavigating()) {
			FormapUtils.findMeasureOverlay().confirmDisableNavigation();
		} else if (FormapUtils.pointsOverlay.crosshairActive) {
			ConfirmDialog.ConfirmCallback callback=new ConfirmDialog.ConfirmCallback(){
				@Override
				public void onPositive() {
			    	FormapUtils.pointsOverlay.crosshairActive=false;
			    	AppConfig.refreshMap();
				}
				@Override
				public void onNegative() {;
				}
			};
			ConfirmDialog.showConfirm(AppConfig.mapActivity, 
					"Отменить ввод точки?", 
					"Режим ввода положения точки будет закрыт.", callback);
		}else {
			ConfirmDialog.ConfirmCallback callback=new ConfirmDialog.ConfirmCallback(){
					@Override
					public void onPositive() {
						activity.finish();
					}
					@Override
					public void onNegative() {;
					}
			   };
			ConfirmDialog.showConfirm(this, 
					"Закрыть карту?", 
					"При утвердительном ответе работа с базой данных будет закончена", callback);
		}
	}

	@Override
	public void onClick(View view) {
		// Any branch can leave a message in data; it is shown as one toast after the dispatch.
		String data = "";
		if (view.getId() == R.id.menu_tracking_start) {
			TrackRecorder recorder = AppConfig.trackRecorder;
			if (recorder.recording) {
				// Pressing start while a track is recording flips the saving flag. After the flip,
				// true shows the play icon with the paused message, and false shows the pause icon
				// with the resumed message.
				recorder.saving ^= true;
				ImageButton button = (ImageButton) view;
				button.setImageBitmap(recorder.saving ? this.playBitmap : this.pauseBitmap);
				button.setScaleType(ImageView.ScaleType.FIT_CENTER);
				button.invalidate();
				DialogUtils.showMessage(this, AppConfig.trackRecorder.saving
						? "Запись трека приостановлена."
						: "Запись трека продолжена.");
			}
			else
				data="Трек не находится в режиме записи";
		} else if (view.getId() == R.id.menu_tracking_stop) {
			AppConfig.trackRecorder.confirmStop(activity);
		} else if (view.getId() == R.id.menu_tracking_snap) {
			TrackRecorder recorder = AppConfig.trackRecorder;
			// The snap button toggles a pending photo. Cancelling always works, but arming needs a
			// fixed location. Without one only a toast appears and the flag stays false.
			if (recorder.pendingRestart) {
				recorder.pendingRestart = false;
				refreshControls();
				data="Съемка фото отменена";
			} else if (AppConfig.getLocationTracker().getFixedLocation() != null) {
				AppConfig.trackRecorder.pendingRestart = true;
				refreshControls();
				data="Ожидаю координаты для фото";
			} else {
				Toast.makeText(this, "GPS координаты не определены", Toast.LENGTH_LONG)
						.show();
			}
		} else if (view.getId() == R.id.menu_tracking_capture) {
			// Capture needs a fixed location. In tree mode it opens the damaged-tree dialog for a
			// new record at the last location, with the add button hidden and saving done by
			// TreeAddClickListener. In manual track mode it takes a photo or asks for a point
			// name, then stops recording. Otherwise it adds the point to the track, first making
			// the recorder visible and saving it when the track is still empty.
			Location info = AppConfig.getLocationTracker().getFixedLocation();
			if (info != null) {
				TrackPoint point = new TrackPoint(info);
				point.manual = true;
				if(AppConfig.treeRecorder.isRecording()){
					Location location = AppConfig.getLocationTracker().lastLocation;
					TreeRecord item =new TreeRecord ();
					item.latitude =location.getLatitude();
					item.longitude=location.getLongitude();
					// Вызвать окно записи местоположения
					TreeCatalog catalog = AppConfig.treeRecorder.catalog;
					DamagedTreesDialog dialog = new DamagedTreesDialog(this, catalog, false, item);
					dialog.addButton.setVisibility(View.GONE);
					dialog.saveButton.setOnClickListener(new TreeAddClickListener(dialog, catalog, item));
					dialog.show();
				}else {
					TrackRecorder recorder = AppConfig.trackRecorder;
					if (recorder.manualMode) {
						// записываем точку или сделаем фото
						if (recorder.pendingRestart)
							capturePhoto();
						else
							promptPointName();
						recorder.stopRecording(this);
					} else {
						if (recorder.size() == 0) {
							recorder.visible = true;
							recorder.save();
						}
						recorder.addPoint(point);
					}
				}
				refreshControls();
				AppConfig.refreshMap();
			} else
				Toast.makeText(this, "GPS координаты не определены", Toast.LENGTH_SHORT).show();
		} else if (view.getId() == R.id.btn_ok) {
			dialog.dismiss();
		} else if (view.getId() == R.id.option) {
			// The checkbox means "don't show again", so the stored flag is its negation. Checking
			// it writes false and stops the info dialog on later launches.
			CheckedTextView ctv = (CheckedTextView) dialog.findViewById(R.id.option);
			ctv.toggle();
			prefs.edit().putBoolean("show_info_drawers", !ctv.isChecked()).commit();
		} else if (view.getId() == R.id.top_menu_zoom_in) {
			// получаем экземпляр контроллера 
            // для взаимодействия с картой
			org.osmdroid.api.IMapController mapController = AppConfig.mapView.getController();
			// Zooming is one level up or down from the current level; the map controller handles
			// the limits.
			int zl=AppConfig.mapView.getZoomLevel();
			mapController.setZoom(zl+1);
			
		} else if (view.getId() == R.id.top_menu_zoom_out) {
			// получаем экземпляр контроллера 
            // для взаимодействия с картой
			org.osmdroid.api.IMapController mapController = AppConfig.mapView.getController();
			int zl=AppConfig.mapView.getZoomLevel();
			mapController.setZoom(zl-1);
		} else if (view.getId() == R.id.top_menu_search) {
			   String [] levels;
			   // The block search choice is offered only with Full access when the database has a
			   // Blocks table. SearchClickListener receives the chosen index among these entries.
			   if (AppConfig.accessLevel == AppConfig.AccessLevel.Full){
				   SQLiteDatabase db = MapDatabase.openDatabase();
				   if (db != null ? MapDatabase.tableExists(db,"Blocks") : false)
				   {
					   levels=new String[] {"Вся карта", 
								"Сохраненная область",
								"Поиск квартала",  
								};
					   
				   }else{
					   levels=new String[] {"Вся карта", 
								"Сохраненная область",
								};
					   
				   }
			   } else {
				   levels=new String[] {"Вся карта", 
							"Сохраненная область",
							};
			   }
				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
					// Заголовок диалога
				adb.setTitle("Выберите масштаб");
			   // устанавливаем список
				adb.setItems(levels, new SearchClickListener(activity));
				adb.create().show();
				
		} else if (view.getId() == R.id.top_menu_location) {
			// With no location yet, the message depends on whether GPS or the network provider is
			// both enabled on the device and enabled in the settings. Otherwise the map centres on
			// the position, with a warning if GPS has had no fix this session. The Position
			// setting is set to 1 in either case.
			if(AppConfig.getLocationTracker().lastLocation==null){
				boolean gpsOn = AppConfig.gpsStatusMonitor.isGpsProviderEnabled()
						&& Settings2.isEnabled(Settings2.SettingKey.Gps);
				boolean wifiOn = AppConfig.gpsStatusMonitor.isNetworkProviderEnabled()
						&& Settings2.isEnabled(Settings2.SettingKey.WiFi);
				if (!(gpsOn || wifiOn)) {
					DialogUtils
							.showMessage(
									this,
									"Для определения местоположения включите GPS или беспроводные сети в настройках программы.");
				} else {
					final String message = "Данные о местоположении отсутствуют.\n\n"
							+ "Состояние провайдеров: \n"
							+ "GPS: "
							+ (gpsOn ? "включен" : "выключен")
							+ "\n"
							+ "Беспроводные сети: "
							+ (wifiOn ? "включен" : "выключен");
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
			} else {
				if(!AppConfig.getLocationTracker().hasGpsFix)
					Toast.makeText(this, "Текущее местоположении не обновлялось в этом сеансе работы.", Toast.LENGTH_LONG).show();
				FormapUtils.positionLayer.centerOnPosition();
			}
			Settings2.setValue(Settings2.SettingKey.Position, 1);
			AppConfig.refreshMap();
		} else if (view.getId() == R.id.top_menu_savepoint) {
			// Opens dialog 0, the action list built in onCreateDialog.
			showDialog(0);
		} else if (view.getId() == R.id.top_menu_hide) {
			Settings2.setValue(Settings2.SettingKey.Toolbar, 0);
			refreshControls();
		} else if (view.getId() == R.id.top_menu_show) {
			Settings2.setValue(Settings2.SettingKey.Toolbar, 1);
			refreshControls();
		} else if (view.getId() == R.id.btn_layers) {
			// These screens are started through the application context, and Android requires
			// FLAG_ACTIVITY_NEW_TASK for a start from a non-activity context.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(),
					LegendActivity.class);
			getApplicationContext().startActivity(intent);

		} else if (view.getId() == R.id.btn_theme_map) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(),
					ThemesActivity.class);
			getApplicationContext().startActivity(intent);
		} else if (view.getId() == R.id.btn_gallery) {
			// The gallery opens only when at least one stored point has a photo.
			if (FormapUtils.pointsOverlay.countPhotos() == 0) {
				data = "Нет сохраненных фотографий";
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getApplicationContext(),
						GalleryActivity.class);
				getApplicationContext().startActivity(intent);
			}
		} else if (view.getId() == R.id.btn_hunting) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(),
					SmsLocationShareActivity.class);
			getApplicationContext().startActivity(intent);
		} else if (view.getId() == R.id.btn_dog) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(),
					TrackersActivity.class);
			getApplicationContext().startActivity(intent);
		} else if (view.getId() == R.id.btn_tracking) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(),
					PointsActivity.class);
			getApplicationContext().startActivity(intent);

		} else if (view.getId() == R.id.btn_coordinates) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(),
					TracksActivity.class);
			getApplicationContext().startActivity(intent);
		}  else if (view.getId() == R.id.location_share) {
			// сброс сохраненных местоположений
			SmsLocationShareActivity.trackingEnabled = false;
			DailyCache.getInstance(AppConfig.appContext).entries.clear();
			DailyCache.getInstance(AppConfig.appContext).store.save();
			if (AppConfig.getDefaultRingtone().isPlaying())
				AppConfig.getDefaultRingtone().stop();
			Toast.makeText(AppConfig.appContext, 
					"Местоположения сброшены", Toast.LENGTH_SHORT).show();
			view.setVisibility(View.GONE);
		}
		
		if (data.length() > 0) {
			Toast.makeText(this, data, Toast.LENGTH_LONG).show();
		}
		drawerLayout.closeDrawer(Gravity.START);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Button visibility and panel margins depend on orientation, so they are recomputed here.
		super.onConfigurationChanged(newConfig);
		refreshControls();
		 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Hardware acceleration is turned off before the layout with the MapView is inflated. The
		// theme and currentMapActivity are set before super.onCreate.
		org.osmdroid.config.Configuration.getInstance().setMapViewHardwareAccelerated(false);
		AppConfig.currentMapActivity = this;
		AppConfig.applyTheme(this, false, true);
		activity = this;
		super.onCreate(savedInstanceState);
		setTitle(MapDatabase.dbFileName);
		setContentView(R.layout.activity_mapview);
		MapView mapView = (MapView) findViewById(R.id.mapview);
		// Tiles stay disabled until the load task's onFinished switches the provider back on.
		TileManager.disableTiles(mapView);
	    

		findViewById(R.id.top_menu_zoom_in).setOnClickListener(this);
		findViewById(R.id.top_menu_zoom_out).setOnClickListener(this);
		findViewById(R.id.top_menu_search).setOnClickListener(this);
		findViewById(R.id.top_menu_location).setOnClickListener(this);
		findViewById(R.id.top_menu_savepoint).setOnClickListener(this);
		findViewById(R.id.top_menu_hide).setOnClickListener(this);
        findViewById(R.id.top_menu_show).setOnClickListener(this);

		findViewById(R.id.menu_tracking_start).setOnClickListener(this);
		findViewById(R.id.menu_tracking_stop).setOnClickListener(this);
		findViewById(R.id.menu_tracking_capture).setOnClickListener(this);
		findViewById(R.id.menu_tracking_snap).setOnClickListener(this);

		findViewById(R.id.btn_layers).setOnClickListener(this);
		findViewById(R.id.btn_theme_map).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_hunting).setOnClickListener(this);
		findViewById(R.id.btn_dog).setOnClickListener(this);
		findViewById(R.id.btn_tracking).setOnClickListener(this);
		findViewById(R.id.btn_coordinates).setOnClickListener(this);
		findViewById(R.id.location_share)
				.setOnClickListener(this);

		((View) findViewById(R.id.btn_theme_map)
				.getParent())
				.setVisibility((AppConfig.accessLevel == AppConfig.AccessLevel.Full) ? View.VISIBLE
						: View.GONE);

		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawerLayout.addDrawerListener(this);
		OptionsAdapter adapter = new OptionsAdapter(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		this.playBitmap = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_media_play);
		this.pauseBitmap = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_media_pause);
		this.pointBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_menu_myplaces);
		this.cameraBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_menu_camera);

		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setAlwaysDrawnWithCacheEnabled(true);
		mapView.setDrawingCacheEnabled(true);
		
		
		// These static fields and the three overlay singletons must be set before the task starts,
		// because onFinished and loadLayers read them.
		AppConfig.mapView = mapView;
		AppConfig.mapActivity =this ;
		mapView.setBuiltInZoomControls(false);
		mapView.setMultiTouchControls(true);
		FormapUtils.positionLayer = new PositionLayer(this);
		FormapUtils.lineLayer = new LineLayer(this);
		FormapUtils.pointsOverlay = new PointsOverlay(this);

		AppConfig.targetWaypoint = null;
		AppConfig.targetTrack = null;
        AppConfig.treeRecorder= TreeRecorder.getInstance(this);
		// refreshControls returns at once while AppConfig.trackRecorder is null.
		refreshControls();

		ProgressTask.TaskCallback callback = loadCallback;
		ProgressTask task = new ProgressTask(this, callback, "",
				"Загрузка карты...");
		task.execute(new Void[0]);

		this.prefs = getSharedPreferences("SECURE", MODE_PRIVATE);
		// The flag defaults to true on first run. It only becomes false through the "don't show
		// again" option handled in onClick.
		if (prefs.getBoolean("show_info_drawers", true)) {
			String message1 = "1. Для открытия \"Главного меню\", \"Меню второго уровня\" проведите пальцем от левого края экрана телефона к центру. Что бы скрыть, \"Главное меню\", \"Меню второго уровня\" сделайте обратное действие от центра  проведите пальцем к левому краю экрана телефона – \"Главное меню\", \"Меню второго уровня\" свернётся. \n2. Для открытия настроек приложения проведите пальцем от правого края телефона к центру. Что бы скрыть, настройки приложения, сделайте обратное действие от центра проведите пальцем к правому краю экрана телефона – настройки приложения свернутся. ";
			String message2 = "Больше не показывать";

			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("show_info_drawers", true);
			edit.commit();

			dialog = FormapUtils.createInfoDialog(this, "Formap", message1,
					message2, this);

		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: {
			Resources resources = getResources();
			ListDialogHelper helper = new ListDialogHelper(this);
			helper.addItem(resources, "Фото", R.drawable.ic_menu_camera, 7);
			helper.addItem(resources, "Указать точку", R.drawable.ic_menu_pinpoint, 0);
			helper.addItem(resources, "Записать точку", R.drawable.ic_menu_mylocation, 1);
			helper.addItem(resources, "Записать трек", R.drawable.ic_menu_trackrounded, 2);
			helper.addItem(resources, "Записать трек вручную", R.drawable.ic_menu_coordinates, 8);
			helper.addItem(resources, "Линейка", R.drawable.ic_menu_measure, 6);
			helper.addItem(resources, "Статус GPS", R.drawable.ic_menu_satellite, 4);
			helper.addItem(resources, "Поврежденные деревья", R.drawable.ic_damaged_tree, 9);
			helper.listener = item -> FormapUtils.onActionSelected(this, item);
			return helper.createDialog("Выберите действие:");
		}
		case 1: return FormapUtils.createFormapDialog(this,false,null);
		case 2: return FormapUtils.createFormapDialog(this,true,this);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Builds one row per setting from Settings2.settingList and inflates a new view on each call.
	 * The setting is stored as the row's tag, and onItemClick reads it back from there.
	 */
	public class OptionsAdapter extends ArrayAdapter<Settings2.Setting> {
		public Context context;

		public OptionsAdapter(Context context) {
			super(context, android.R.id.text1, Settings2.settingList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Settings2.Setting setting = Settings2.settingList.get(position);
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// An integer is a dropdown with its value, a bool a checkbox, an action a link to
			// another screen and a group a header; any other type gives no view.
			switch (setting.type) {
			case integer: {
				View view = inflater.inflate(R.layout.listitem_dropdown, null);
				view.setTag(setting);

				TextView text = (TextView) view.findViewById(R.id.text);
				TextView text2 = (TextView) view.findViewById(R.id.text2);
				text.setText(setting.title);

				String value = describeSetting(setting);

				text2.setText(Settings2.isEnabled(Settings2.SettingKey.Tips).booleanValue() ? TextUtil.concat(value, "\n\n") + setting.summary : value);
				// Distance and interval exclude each other. Distance is greyed out when it is 0,
				// and interval is greyed out when distance is not 0.
				if (setting.key == Settings2.SettingKey.GpsDistance) {
					boolean enabled = Settings2.getValue(Settings2.SettingKey.GpsDistance).intValue() != 0;

					text.setTextColor(enabled ? Color.BLACK : Color.GRAY);
					text2.setTextColor(enabled ? Color.BLACK : Color.GRAY);
				}
				if (setting.key == Settings2.SettingKey.GpsUpdateRate) {
					boolean enabled = Settings2.getValue(Settings2.SettingKey.GpsDistance).intValue() == 0;

					text.setTextColor(enabled ? Color.BLACK : Color.GRAY);
					text2.setTextColor(enabled ? Color.BLACK : Color.GRAY);
				}

				return view;
			}
			case bool: {
				// Before drawing, GPS, WiFi and OnlineTiles are forced off when their provider or
				// a network connection is not available. The checkbox therefore never shows an
				// option that cannot work.
				if ((setting.key == Settings2.SettingKey.Gps)	&& !AppConfig.gpsStatusMonitor.isGpsProviderEnabled())
					setting.setEnabled(Boolean.valueOf(false));
				if (setting.key == Settings2.SettingKey.WiFi
						&& (!AppConfig.gpsStatusMonitor.isNetworkProviderEnabled() 
						|| !AppConfig.isNetworkAvailable(this.context, true))) {
					setting.setEnabled(Boolean.valueOf(false));
				}
				if (setting.key == Settings2.SettingKey.OnlineTiles
						&& ((!AppConfig.isNetworkAvailable(this.context, true)))) {
					setting.setEnabled(Boolean.valueOf(false));
				}

				View view = inflater.inflate(R.layout.listitem_checked, null);
				view.setTag(setting);

				TextView text = (TextView) view.findViewById(R.id.text);
				TextView text2 = (TextView) view.findViewById(R.id.text2);
				text.setText(setting.title);
				text2.setText(setting.summary);
				text2.setVisibility(Settings2
						.isEnabled(Settings2.SettingKey.Tips).booleanValue() ? View.VISIBLE
						: View.GONE);

				ImageView enabledImage = (ImageView) view
						.findViewById(R.id.image);
				enabledImage
						.setImageResource(setting.isEnabled().booleanValue() ? R.drawable.btn_check_buttonless_on
								: R.drawable.btn_check_buttonless_off);

				return view;
			}
			case action: {
				View view = inflater
						.inflate(R.layout.listitem_dropdown, null);
				view.setTag(setting);

				TextView text = (TextView) view.findViewById(R.id.text);
				TextView text2 = (TextView) view.findViewById(R.id.text2);
				text.setText(setting.title);
				text2.setText(Settings2.isEnabled(Settings2.SettingKey.Tips).booleanValue() ? TextUtil.concat("", "\n") + setting.summary : "");

				return view;
			}
			// A group header's tag is set on the header TextView, not on the inflated row.
			case group: {
				View view = inflater.inflate(R.layout.listitem_header, null);
				TextView header = (TextView) view.findViewById(R.id.text);
				header.setText(setting.title);
				header.setTag(setting);

				return view;
			}
			}
			// Only the four setting types above get a row.
			return null;
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		
		// The map is redrawn once the drawer closes so that changed settings take effect.
		AppConfig.mapView.invalidate();
		
	}

	@Override
	public void onDrawerOpened(View drawerView) {

	}
	@Override
	public void onDestroy() {
		try {
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
			MapHelper.saveBucket(MapHelper.getVisibleBounds(),
					AppConfig.mapView.getZoomLevel());
			AppConfig.theme.save();

			MapDatabase.close();

			// An orientation listener is created if none exists so that the unregister call has an
			// object.
			if (AppConfig.orientationListener == null) AppConfig.orientationListener = new OrientationListener();
			OrientationListener orientationListener = AppConfig.orientationListener;
			orientationListener.sensorManager.unregisterListener(orientationListener);
			AppConfig.trackerStore = null;
			AppConfig.folderStore = null;
			TrackRecorder recorder = AppConfig.trackRecorder;
	        if (recorder != null) {
	        	AppConfig.gpsStatusMonitor.locationManager.removeUpdates(recorder.locationListener);
	        }
			 
			FormapUtils.getMapOverlays().clear();
			AppConfig.theme.colors=null;
			MapDatabase.dbPath="";
			MapDatabase.dbFileName="";
			AppConfig.mapActivity=null;
		    
		} catch (Exception ex) {
		} finally {
			super.onDestroy();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		String hint = "Необходимо подключиться к сети передачи данных. "+
				"В зависимости от модели устройства и Вашего выбора это могут быть сети 3G,"+ 
				" GPRS, Wi-Fi.\n\nВнимание: В большинстве случаев использование сетей передачи"+
				" данных расходует средства Вашего счета.";
		Settings2.Setting setting = (Settings2.Setting) view.getTag();

		switch (setting.type) {
		case integer: {
			if (setting.key == Settings2.SettingKey.GpsDistance)
				FormapUtils.showOptionsDialog(this, distanceOptions, setting,"Выберите расстояние: ", this.listView);
			else if (setting.key == Settings2.SettingKey.GpsUpdateRate)
				FormapUtils.showOptionsDialog(this, intervalOptions, setting,"Выберите частоту: ", this.listView);
			else if (setting.key == Settings2.SettingKey.TileSource)
				showDialog(2);
			break;
		}
		case action: {
			startActivity(new Intent(this,SmsLocationShareSettingsActivity.class));
			break;
		}
		case bool: {
			if (setting.key == Settings2.SettingKey.OnlineTiles){
				// проверим выбранную подложку если она не может быть онлайн то выходим
				ProviderConfig source= TileManager.current;
				// Turning online tiles on is refused while the current provider is offline or
				// raster. Turning them off is always allowed here.
				if (!setting.isEnabled()&&(source.type==TileType.Offline||(source.type==TileType.Raster))){
					Toast.makeText(AppConfig.currentMapActivity, "Выбранная подложка не доступна в режиме онлайн.", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a network connection the user is offered the wireless settings, and the
				// toggle is left unchanged.
				if(!AppConfig.isNetworkAvailable(this, true)){
						ConfirmDialog.ConfirmCallback callback=new ConfirmDialog.ConfirmCallback(){
							@Override
							public void onPositive() {
								Intent intent= new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								startActivityForResult(intent,9998);
							}
							@Override
							public void onNegative() {;
							}
					   };
						ConfirmDialog.showConfirm(this, 
								"Подключиться к сети?", 
								hint,
								callback);
						return;
				}
			}
			else if (setting.key == Settings2.SettingKey.Gps
					&& !AppConfig.gpsStatusMonitor.isGpsProviderEnabled()) {
				AppConfig.gpsStatusMonitor.requestGpsEnable(this, 
						"Включить GPS?", 
						"После утвердительного ответа будет отображен соответствующий раздел системных настроек.");
				return;
			}
			// WiFi needs both the network location provider and a connection. When the provider is
			// off it asks to enable it, and when it is on but there is no connection it offers the
			// wireless settings.
			if(setting.key == Settings2.SettingKey.WiFi) {
				if((!AppConfig.gpsStatusMonitor.isNetworkProviderEnabled() 
							|| !AppConfig.isNetworkAvailable(this, true))){
					if(!AppConfig.gpsStatusMonitor.isNetworkProviderEnabled()){
						AppConfig.gpsStatusMonitor.requestGpsEnable(this, 
								"Включить доступ к сети?", 
								"Необходимо включить определение координат с использованием беспроводных сетей.\n\n"+
										"После утвердительного ответа будет отображен соответствующий раздел системных настроек.\n\n"+
								"Внимание: В большинстве случаев использование сетей передачи данных расходует средства Вашего счета.");
					} else if (!AppConfig.isNetworkAvailable(this, true))
					{
						ConfirmDialog.ConfirmCallback callback=new ConfirmDialog.ConfirmCallback(){
							@Override
							public void onPositive() {
								Intent intent= new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								startActivityForResult(intent,9998);
							}
							@Override
							public void onNegative() {;
							}
					   };
						ConfirmDialog.showConfirm(this, 
								"Подключиться к сети?", 
								hint, callback);
					}
					return;
				}
				
			}
			if (view.getTag() != null) {
				Settings2.Setting toggled = (Settings2.Setting) view.getTag();
				ImageView enabledImage = (ImageView) view.findViewById(R.id.image);

				// The flag is inverted and the checkbox image is updated. Tips changes every row's
				// summary, so all views are redrawn.
				toggled.setEnabled(Boolean.valueOf(!toggled.isEnabled().booleanValue()));
				enabledImage.setImageResource(toggled.isEnabled().booleanValue() ? R.drawable.btn_check_buttonless_on
								: R.drawable.btn_check_buttonless_off);
				if (toggled.key == Settings2.SettingKey.Tips) {
					this.listView.invalidateViews();
				}
			}
			// Turning GPS on sets WiFi to 0. Turning WiFi on does not change GPS; it only redraws
			// the list.
			if ((setting.key == Settings2.SettingKey.Gps)
					&& (setting.isEnabled().booleanValue())) {
				Settings2.setValue(Settings2.SettingKey.WiFi, 0);
				this.listView.invalidateViews();
			}
			if ((setting.key == Settings2.SettingKey.WiFi)
					&& (setting.isEnabled().booleanValue())) {
				this.listView.invalidateViews();
			}

			break;
		}
		}

		// Reached after any change that was applied, so each accepted edit is saved at once.
		Settings2.save(this);
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			
			AppConfig.getLocationTracker().requestUpdates();
					
			if (AppConfig.orientationListener == null) AppConfig.orientationListener = new OrientationListener();
			OrientationListener orientationListener = AppConfig.orientationListener;
			orientationListener.sensorManager.unregisterListener(orientationListener);
			SensorManager sensorManager = orientationListener.sensorManager;
			sensorManager.registerListener(orientationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);

			refreshControls();
			AppConfig.refreshMap();

		} catch (Exception e) {
	    }
	}
	@Override
	public void onStop() {
	        super.onStop();
	        AppConfig.gpsStatusMonitor.locationManager.removeUpdates(AppConfig.getLocationTracker());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			AppConfig.mapReady = hasFocus;

			if (hasFocus && AppConfig.loggedIn) {
				SmsReceiver.notifyTrackerResult(this);
			}
		} catch (Exception e) {
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		((OptionsAdapter) this.listView.getAdapter()).notifyDataSetChanged();
	}

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

	/**
	 * Derives every panel, button and label state from the recorder flags and settings. There are
	 * two try blocks, so a failure in the tracking part does not skip the orientation layout. For
	 * example, manual mode with a pending photo labels the button "Сделать фото" and hides the
	 * stop and snap buttons.
	 */
	public void refreshControls() {
		if(AppConfig.trackRecorder==null)
			return ;
		//toggle tracking panel
		try {
			findViewById(R.id.location_share).setVisibility( (SmsLocationShareActivity.trackingEnabled)?
					View.VISIBLE:View.GONE );

			findViewById(R.id.top_panel).setVisibility(Settings2.isEnabled(Settings2.SettingKey.Toolbar) ? View.VISIBLE : View.GONE);
			LinearLayout panel = (LinearLayout) findViewById(R.id.panel_tracking);
			// панель записи трека
			panel.setVisibility((AppConfig.trackRecorder.recording||AppConfig.treeRecorder.isRecording()) ? View.VISIBLE : View.GONE);

			findViewById(R.id.menu_tracking_start).setVisibility((AppConfig.treeRecorder.isRecording()||AppConfig.trackRecorder.paused) ? View.GONE : View.VISIBLE);
			
			findViewById(R.id.menu_tracking_stop).setVisibility((AppConfig.trackRecorder.manualMode||AppConfig.treeRecorder.isRecording()) ? View.GONE : View.VISIBLE);
			findViewById(R.id.menu_tracking_snap).setVisibility((AppConfig.trackRecorder.manualMode||AppConfig.treeRecorder.isRecording()) ? View.GONE : View.VISIBLE);

			ImageButton capture = (ImageButton) findViewById(R.id.menu_tracking_capture);
			capture.setImageBitmap(AppConfig.trackRecorder.pendingRestart&&!AppConfig.treeRecorder.isRecording() ? this.cameraBitmap
							: this.pointBitmap);
			capture.setScaleType(ImageView.ScaleType.FIT_CENTER);
			capture.invalidate();

			TextView text = (TextView) findViewById(R.id.txtTrackInterval);
			
			text.setText(AppConfig.trackRecorder.manualMode ? (AppConfig.trackRecorder.pendingRestart 
					? "Сделать фото": "Записать точку") 
					: AppConfig.trackRecorder.paused? "Запись в ручном режиме" :
							("Интервал: " + Settings2.describeGpsInterval()));
			text.setVisibility((AppConfig.treeRecorder.isRecording()) ? View.GONE : View.VISIBLE);

			text = (TextView) findViewById(R.id.txtPhotoWaiting);
			text.setText("Ожидаю координаты для фото");
			text.setVisibility((AppConfig.trackRecorder.pendingRestart
							&& !AppConfig.trackRecorder.manualMode && !AppConfig.treeRecorder.isRecording()) ? View.VISIBLE
							: View.GONE);
			
			if (AppConfig.trackRecorder != null) {
				text = (TextView) findViewById(R.id.txtTrackPointCount);
				text.setVisibility((AppConfig.trackRecorder.manualMode||AppConfig.treeRecorder.isRecording()) ? View.GONE : View.VISIBLE);
				text.setText("Записано точек: "+ AppConfig.trackRecorder.size());
			}

				
			boolean isRecording =AppConfig.trackRecorder.recording||AppConfig.treeRecorder.isRecording();
			text = (TextView) findViewById(R.id.txtAccuracy);
			text.setVisibility((isRecording) ? View.VISIBLE : View.GONE);
			
			if (isRecording) {
				// These are raw pixel margins: 5 with the toolbar shown and 40 with it hidden, so
				// the accuracy label clears the top panel.
				int offset = Settings2.isEnabled(Settings2.SettingKey.Toolbar)? 5 : 40;
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) text.getLayoutParams();
				params.setMargins(0, offset, 5, 0);
				text.setLayoutParams(params);
			}
		} catch (Exception e) {
	    }
		try {
			Configuration config = getResources().getConfiguration();

			// The hide button appears only outside portrait with the toolbar on. The show button
			// appears whenever the toolbar is off, in any orientation.
			boolean isLandscape = config.orientation != Configuration.ORIENTATION_PORTRAIT
					&& Settings2.isEnabled(Settings2.SettingKey.Toolbar);

			findViewById(R.id.top_menu_hide)
					.setVisibility(isLandscape ? View.VISIBLE : View.GONE);

			isLandscape = !Settings2.isEnabled(Settings2.SettingKey.Toolbar);

			findViewById(R.id.top_menu_show)
					.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
						
			LinearLayout panel = (LinearLayout) findViewById(R.id.panel_tracking);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel
					.getLayoutParams();
			// The bottom margin is 40dp in portrait and 12dp otherwise, converted to pixels; for
			// example, at density 2.0 that gives 80 and 24.
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
				params.setMargins(
						0,
						0,
						0,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 40.0F,
								getResources().getDisplayMetrics()));
			else
				params.setMargins(
						0,
						0,
						0,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 12.0F,
								getResources().getDisplayMetrics()));
			panel.setLayoutParams(params);
			
		} catch (Exception ex) {
		}

	}
	
	
	/**
	 * Asks for a name for a waypoint at the last known location. RenameListener receives the
	 * waypoint when the input dialog closes.
	 */
	public void promptPointName() {
			Waypoint waypoint = new Waypoint(AppConfig.getLocationTracker().lastLocation, "");
			InputDialog.show(activity, "", "Введите имя точки:",
					new RenameListener(AppConfig.mapActivity, waypoint,true));
	}
	/**
	 * The label shows one decimal, for example "±3.5 м", only when a location exists and GPS is
	 * fixed; otherwise it shows "±? м". Errors are swallowed.
	 */
	public void updateAccuracy() {
		try {
			TextView text = (TextView) findViewById(R.id.txtAccuracy);

			Location location = AppConfig.getLocationTracker().lastLocation;
			boolean gpsFixed = AppConfig.getLocationTracker().gpsFixed;

			text.setText((location != null) && gpsFixed ? String.format(
							"±%.1f м", Float.valueOf(location.getAccuracy()))
							: "±? м");
		} catch (Exception e) {
		}
	}
    /**
     * The compass view is optional in the layout, so it is redrawn only when it is present.
     */
    public void invalidateCompass() {
    	View v= findViewById(R.id.cmpss);
    	if (v!=null)
    		v.invalidate();
   
    }
	public void capturePhoto() {
		// Photos go to photosDir, where the points look them up, then the database file name and
		// "/", as a random UUID with ".jpg".
		String d=TextUtil.appendBoth(new StringBuilder().append(AppConfig.photosDir), MapDatabase.dbFileName, "/");
		// The camera is launched only when the directory exists or could be created.
		// refreshControls runs in both cases.
		if (FileUtils.ensureDirectory(activity, d)) {
			// pendingUri is kept in AppConfig so onActivityResult can find the file once the camera
			// returns with 1025.
			AppConfig.pendingUri = Uri.fromFile(new File(TextUtil.newBuilder(d).append(UUID.randomUUID()).append(".jpg").toString()));
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("output", AppConfig.pendingUri);
			startActivityForResult(intent, 1025);
		}
		refreshControls();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss(); 
		
	}
	

}
