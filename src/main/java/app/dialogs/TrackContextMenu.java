/*
 * Builds a list dialog of actions for one track and performs the chosen action. show() stores the
 * track, its list entry and the host activity in static fields, then adds items whose keys the
 * listener's switch dispatches on. The static deleteListener and renameListener read those same
 * fields, so show() must run before either fires. Which items appear depends on the track's
 * visibility and on whether the host is a CompatActivity.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;

import app.activity.CompatActivity;
import app.gps.MapHelper;
import app.gps.Track;
import d.b.a.item.BaseItem;
import d.b.a.item.ItemAdapter;
import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.Callback;

import com.fenrario.formap.R;
import com.fenrario.formap.activities.CalculateActivity;

import org.osmdroid.api.IGeoPoint;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class TrackContextMenu {

	/**
	 * Each call to show() overwrites these, so every callback acts on the most recently shown
	 * track.
	 */
	public static Track currentTrack;
	public static BaseItem currentEntry;
	public static Activity activity;

	public static Dialog show(Activity act, final Track track, BaseItem entry, int zoomlevel) {
		TrackContextMenu.currentTrack = track;
		TrackContextMenu.currentEntry = entry;
		TrackContextMenu.activity = act;

		final Resources resources = activity.getResources();
		final ListDialogHelper dlgHelper = new ListDialogHelper(activity);

		// Case 0 finishes the activity after zooming, so this item is offered only outside
		// CompatActivity and only for a visible track.
		if (!(activity instanceof CompatActivity) && TrackContextMenu.currentTrack.isVisible()) {
			dlgHelper.addItem(
					resources,
					"Показать на карте",
					R.drawable.ic_menu_search, 0);
		}
		// Both this check and the one above call isVisible(), while the hide item below reads the
		// visible field directly.
		if (TrackContextMenu.currentTrack.isVisible())
		dlgHelper.addItem(
				resources,
				"Показать последнюю точку",
				R.drawable.ic_menu_goto, 7);

		// The navigation item appears only when trackerId is not -1. Its label and icon use the
		// same targetTrack test as case 5, so the text always matches what the click will do.
		if (TrackContextMenu.currentTrack.trackerId!=-1)
		dlgHelper.addItem(
				resources,
				TrackContextMenu.currentTrack == AppConfig.targetTrack ? "Выключить навигацию" : "Навигация на точку",
				TrackContextMenu.currentTrack == AppConfig.targetTrack ? R.drawable.ic_menu_block : R.drawable.ic_menu_goto, 5);



		dlgHelper.addItem(resources, "Расчет длины и площади",
				R.drawable.ic_menu_calculate, 4);

		dlgHelper.addItem(
				resources,
				"Выбор цвета",
				R.drawable.ic_menu_brush, 2);

		if (!(activity instanceof CompatActivity)) {
			dlgHelper.addItem(
					resources,
					"Переименовать",
					android.R.drawable.ic_menu_edit, 3);
		}

		// Hiding is offered only inside CompatActivity and only while the visible field is set.
		// Case 6 clears that field and then falls through to refreshMap.
		if (TrackContextMenu.currentTrack.visible && activity instanceof CompatActivity) {
			dlgHelper.addItem(
					resources,
					"Скрыть",
					R.drawable.ic_menu_stop, 6);
		}

		dlgHelper.addItem(
				resources,
				"Удалить",
				android.R.drawable.ic_delete, 1);

		dlgHelper.listener = new ListDialogHelper.ItemSelectListener() {
			@Override
			public void onSelected(int pItemKey) {
				// Cases that end in break reach the refreshMap call below. Cases that return skip
				// it because they hand off to another dialog, activity or overlay. The colour
				// picker, for example, refreshes the map itself.
				switch (pItemKey) {
				case 0: // показать на карте
					MapHelper.zoomToBucket(currentTrack.getBounds());
					FormapUtils.lineLayer.visible = true;
					currentTrack.visible = true;
					activity.finish();
					break;
				case 7: // показать последнюю точку
					// On an empty track centering is skipped, but outside CompatActivity the
					// activity is still finished.
					if (currentTrack.size()>0) {
						IGeoPoint p = currentTrack.get(currentTrack.size()-1);
						AppConfig.mapView.getController().setCenter(p);
						// Zoom is only ever raised to 13, never lowered: zoom 10 becomes 13, while
						// zoom 15 stays at 15.
						if (AppConfig.mapView.getZoomLevel()<13) AppConfig.mapView.getController().setZoom(13);
						FormapUtils.lineLayer.visible = true;
						currentTrack.visible = true;
					}
					if (!(activity instanceof CompatActivity))
					activity.finish();
					break;
				case 1: // удалить
					ConfirmDialog.showConfirm(activity,
							"Удалить трек?",
							"Выбранный трек будет удален из базы данных",
							deleteListener);
					return;
				case 2:
					new ColorPickerDialog(activity, new ColorPickerDialog.ColorPickedListener() {
						@Override
						public void onColorPicked(int pColor) {
							// The colour is persisted through update() before a Callback host is
							// notified and the map is redrawn.
							currentTrack.color = pColor;
							currentTrack.update();
							if (activity instanceof Callback) {
								((Callback) activity).onDone();
							}
							AppConfig.refreshMap();
						}
					}, currentTrack.color).show();
					return;
				case 3: // редактировать
					InputDialog.show(activity, currentTrack.name,
							"Введите новое имя", renameListener);
					return;
				case 4:
					Intent calculateIntent = new Intent(Intent.ACTION_VIEW );
					calculateIntent.setClass(activity, CalculateActivity.class);

					Bundle param = new Bundle();
					// CalculateActivity gets only the track id, under the key "id", and is started
					// with request code 0.
					param.putInt("id", currentTrack.id);
					calculateIntent.putExtras(param);

					activity.startActivityForResult(calculateIntent,0);
					return;
				case 5: // toggle navigation
					// This is a reference comparison, the same test used for the item's label and
					// icon.
					if (AppConfig.targetTrack==currentTrack) {
					FormapUtils.findMeasureOverlay().confirmDisableNavigation();
					} else {
						FormapUtils.findMeasureOverlay().startTrackNavigation(activity, currentTrack);
					} return;
					case 6:
						currentTrack.visible = false;
						break;
					default:
						return;
				}

				AppConfig.refreshMap();
			}
		};
		// The \r\n puts the track name on its own line above the prompt.
		final Dialog dialog = dlgHelper.createDialog(String.format(
				"Выбран трек: %s\r\nВыберите действие:", currentTrack.name));
		return dialog;
	}

	public static ConfirmDialog.ConfirmCallback deleteListener = new ConfirmDialog.ConfirmCallback() {
		@Override
		public void onNegative() {
			// nothing happens
		}

		@Override
		public void onPositive() {
			try {
				// The list and map are changed only when delete() returns true. The adapter cast
				// expects an ItemAdapter behind the ListActivity's list.
				if (currentTrack.delete()) {
					if (activity instanceof ListActivity) {
						ListView listView = ((ListActivity)activity).getListView();
						ItemAdapter itemAdapter = (ItemAdapter) listView.getAdapter();
						itemAdapter.remove(currentEntry);
					}

					FormapUtils.lineLayer.tracks.remove(currentTrack);
					AppConfig.refreshMap();
					if (activity instanceof Callback) {
						((Callback)activity).onDone();
					}
				}
			} catch (Exception err) {
			}
		}
	};

	@SuppressWarnings("unused")
	public static InputDialog.InputCallback renameListener = new InputDialog.InputCallback() {
		@Override
		public void onInput(String pInputText) {
			// The new name is persisted through update(). invalidateViews then redraws the list
			// rows, so the name shows without rebuilding the adapter.
			currentTrack.name = pInputText;
			currentTrack.update();
			if (activity instanceof ListActivity) {
				((ListActivity)activity).getListView().invalidateViews();
			}
		}
	};
}
