/*
 * Shows the contents of the folder whose id is held in the shared AppConfig.pointsFolderId as a
 * list: a back row when not at the root, then subfolders, then waypoints, ordered by
 * ItemComparator. Clicking a folder or the back row changes that id and calls refreshItems, which
 * rebuilds the rows and notifies the adapter, and updateControls then syncs the buttons and the
 * empty-list label. In move mode, taps toggle each point's selected flag, and the chosen points
 * are sent to FoldersActivity, which returns a target folder id to onActivityResult. Row check
 * boxes save each point's visibility, first asking to turn on the points layer or the folder if
 * either is hidden.
 */
package com.fenrario.formap.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.support.FormapUtils;

import com.fenrario.formap.R;

import app.dialogs.ConfirmDialog;
import app.dialogs.SortDialog;
import app.dialogs.PointMenuDialog;
import app.map.style.TrackPoint;
import app.map.style.Waypoint;
import d.b.a.item.BaseItem;
import d.b.a.item.ItemAdapter;
import d.b.a.item.ItemBinder;
import app.model.Folder;
import app.model.PointIcon;
import app.util.AppConfig;
import app.util.Settings2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Lists the current folder's subfolders and points. While selectionMode is on, a point's
 * selected flag marks it for moving.
 */
public class PointsActivity extends ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Backing list handed to the adapter; refreshItems clears and refills this same list, then
	 * notifies the adapter. It stays null until onCreate finds a ListView.
	 */
	public ArrayList<BaseItem> items = null;
	public ItemAdapter adapter = null;
	public boolean selectionMode = false;
	
	/**
	 * Set by buildItems to whether the current folder holds any points; onCreate reads it to
	 * decide whether the move and remove-all entries are shown.
	 */
	public boolean hasPoints = false;

	// Set while the row binder updates a check box, so the listener ignores it
	public static boolean ignoreCheckChanges;
	
	/**
	 * Fills one row according to the item's value. A null value is the back row, with a backward
	 * icon and no check box or second line. A Folder shows a gray icon when it is not effectively
	 * visible, plus its item count and creation date. A Waypoint gets a visibility check box, a
	 * description, a time and an icon. Only the Waypoint branch returns early, so back rows and
	 * folder rows fall through to a transparent background.
	 */
	public ItemBinder rowBinder = new ItemBinder() {
		@Override
	    public void bindView(View row, BaseItem item) {
	        ImageView icon = (ImageView) row.findViewById(R.id.imageView1);
	        TextView text1 = (TextView) row.findViewById(R.id.text1);
	        TextView text2 = (TextView) row.findViewById(R.id.text2);
	        TextView text3 = (TextView) row.findViewById(R.id.text3);
	        row.findViewById(R.id.secondLine).setVisibility(item.value == null ? View.GONE : View.VISIBLE);
	        if (item.value == null) {
		        text1.setText(item.title);
	            icon.setImageResource(R.drawable.backward);
	            row.findViewById(R.id.checkBox1).setVisibility(View.GONE);
	        } else if (item.value instanceof Folder) {
	        	Folder folder = (Folder) item.value;
	        	text1.setText(folder.name);
	        	icon.setImageResource(folder.isEffectivelyVisible() ? R.drawable.folder : R.drawable.folder_gray);
	        	text2.setText("Объектов: " + folder.countItems(true));
	            text3.setText(FormapUtils.formatDateTimeShort(folder.creationDate));
	        	CheckBox ch = (CheckBox) row.findViewById(R.id.checkBox1);
	        	ch.setVisibility(View.GONE);
	        } else if (item.value instanceof Waypoint) {
	        	final Waypoint point = (Waypoint) item.value;
	        	text1.setText(point.name);
	        	CheckBox ch = (CheckBox) row.findViewById(R.id.checkBox1);
		        // The listener reads the point back from this tag instead of using the point
		        // captured by this bind.
		        ch.setTag(point);
		        // A box that was bound before still carries its earlier listener, which setChecked
		        // would fire. Without the flag, binding a row would save visibility changes.
		        PointsActivity.ignoreCheckChanges = true;
				ch.setChecked(point.isVisibleNow());
				PointsActivity.ignoreCheckChanges = false;
	        	ch.setVisibility(View.VISIBLE);
		        ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(PointsActivity.ignoreCheckChanges)
							return;
						// If the whole points layer is hidden, the user is asked to show it and
						// the tick is undone. The point's own flag is not changed, and confirming
						// only turns the layer on.
						if(!FormapUtils.pointsOverlay.visible) {
							ConfirmDialog.showConfirm(
									AppConfig.pointsActivity,
									"Включить видимость?",
									"Видимость СЛОЯ точек будет включена. " +
					        			"Для повтороного отключения слоя используйте окно слоев.",
									new ConfirmDialog.ConfirmCallback() {
						                @Override
						                public void onPositive() {
						                	FormapUtils.pointsOverlay.visible = true;
						                	updateControls();
						                }
						                @Override
						    			public void onNegative() {
						    			}
						            });
							// The revert runs under the guard so that it does not re-enter this
							// listener.
							PointsActivity.ignoreCheckChanges = true;
							buttonView.setChecked(false);
							PointsActivity.ignoreCheckChanges = false;
							return;
						}
						// The same pattern is used for the current folder: a point in a hidden
						// folder cannot be shown until the folder itself is shown.
						Folder folder = AppConfig.loadFolders().getById(AppConfig.pointsFolderId);
						if(!folder.isEffectivelyVisible()) {
							ConfirmDialog.showConfirm(
									AppConfig.pointsActivity,
									"Включить видимость?",
									"Видимость ПАПКИ будет включена.",
									new ConfirmDialog.ConfirmCallback() {
						                @Override
						                public void onPositive() {
						                	AppConfig.loadFolders().getById(AppConfig.pointsFolderId).show();
						                	updateControls();
						                }
						    			@Override
						    			public void onNegative() {
						    			}
						            });
							PointsActivity.ignoreCheckChanges = true;
							buttonView.setChecked(false);
							PointsActivity.ignoreCheckChanges = false;
							return;
						}
						Waypoint point = (Waypoint) buttonView.getTag();
						// Nothing is saved when the point's flag already matches the box.
						if(point.visible == isChecked) return;
						point.visible = isChecked;
						point.save();
						updateControls();
					}
		        });
	        	text2.setText(FormapUtils.describePoint(point));
	        	text3.setText(FormapUtils.formatDateTime(point.time));
	        	PointIcon icon1 = AppConfig.getPointIcons().getIconFor(point);
	        	Bitmap bmp;
	        	// Visible points use the normal icon, and hidden ones use a grayscale copy.
	        	if(point.isVisibleNow()) {
	        		bmp = icon1.bitmap;
	        	} else {
	        		// Gray copy of the icon is built once and cached
	        		if(icon1.altBitmap == null) {
	        			Bitmap src = icon1.bitmap;
	        			Bitmap gray;
	        			if(src == null) {
	        				gray = null;
	        			} else {
	        				Paint paint = new Paint();
	        				ColorMatrix matrix = new ColorMatrix();
	        				// A saturation of 0 turns each pixel's color to gray and leaves alpha
	        				// as it is.
	        				matrix.setSaturation(0.0F);
	        				paint.setColorFilter(new ColorMatrixColorFilter(matrix));
	        				gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
	        				new Canvas(gray).drawBitmap(src, 0.0F, 0.0F, paint);
	        			}
	        			// A null source caches null as well, so the check above runs again on
	        			// later binds.
	        			icon1.altBitmap = gray;
	        		}
	        		bmp = icon1.altBitmap;
	        	}
	        	if(bmp != null)
	        		icon.setImageBitmap(bmp);
	        	// Only points that are selected while selectionMode is on are highlighted, so
	        	// selected flags left over from an earlier mode show nothing.
	        	row.setBackgroundColor(!point.selected || !selectionMode ? Color.TRANSPARENT : Color.parseColor("#ADD8E6")); // lightblue
	        	return;
    		}
	        row.setBackgroundColor(Color.TRANSPARENT);
	    }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is in place when the window is created.
		// The instance is also stored in AppConfig.pointsActivity, which the confirm dialogs use
		// as their context.
		AppConfig.applyTheme(this, true, true);
		AppConfig.pointsActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracks);
	    setTitle("Список точек");
		ListView lv = getListView();
		if(lv != null) {
			// buildItems also sets hasPoints, and the button visibility below depends on it, so
			// buildItems must run first.
			items = new ArrayList<BaseItem>(Arrays.asList(buildItems()));
			adapter = new ItemAdapter(this, R.layout.listitem_twolines, items, rowBinder);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
		}
		updateControls();
		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		
		findViewById(R.id.dog_tracking).setVisibility(View.GONE);
		findViewById(R.id.tracking).setVisibility(View.VISIBLE);
		((View)findViewById(R.id.btn_move).getParent()).setVisibility(hasPoints && AppConfig.loadFolders().size() != 0 ? View.VISIBLE : View.GONE);
		((View)findViewById(R.id.btn_remove_all2).getParent()).setVisibility(hasPoints ? View.VISIBLE : View.GONE);
		((View)findViewById(R.id.btn_gallery).getParent()).setVisibility(FormapUtils.pointsOverlay.countPhotos() != 0 ? View.VISIBLE : View.GONE);

		// The sort entry is offered only when there is something to reorder: more than one
		// subfolder or more than one point.
		Folder folder = AppConfig.loadFolders().getById(AppConfig.pointsFolderId);
	    ArrayList<Folder> folders = folder.getChildrenMatching(true);
		ArrayList<Waypoint> points = folder.getPlaces();
		((View)findViewById(R.id.btn_sort).getParent()).setVisibility(folders.size() > 1 || points.size() > 1 ? View.VISIBLE : View.GONE);

		findViewById(R.id.btn_folder).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_move).setOnClickListener(this);
		findViewById(R.id.btn_sort).setOnClickListener(this);
		findViewById(R.id.btn_export).setOnClickListener(this);
		findViewById(R.id.btn_remove_all2).setOnClickListener(this);
	}

	/**
	 * Builds the rows for AppConfig.pointsFolderId: an optional "<Назад>" row, then subfolders,
	 * then points. For example, 2 subfolders and 3 points in a non-root folder give 6 rows.
	 */
	public final BaseItem[] buildItems() {
        final Folder root = AppConfig.loadFolders().getById(AppConfig.pointsFolderId);
		setTitle("Точки: " + root.getPath());
		
		ArrayList<Folder> children = root.getChildrenMatching(true);
		ArrayList<Waypoint> places = root.getPlaces();
		// hasPoints is a side effect of building the rows, which onCreate relies on.
		hasPoints = places.size() > 0;
		BaseItem[] items = new BaseItem[children.size() + places.size() + (!root.isRoot() ? 1 : 0)];
		
		int j = 0;
		if(!root.isRoot())
			items[j++] = new BaseItem("<Назад>", null, -1);
		
		for(Folder tf : children) {
			items[j++] = new BaseItem(tf.name, tf, -1);
		}
		
		for(Waypoint w : places) {
			// Selection flags are cleared on every rebuild, so changing folder or refreshing drops
			// any points picked for moving.
			w.selected = false;
			items[j++] = new BaseItem(w.name, w, -1);
		}
		
		// Sorting starts at index 1 when a back row exists, which keeps that row at the top in
		// either sort order.
		Arrays.sort(items, !root.isRoot() ? 1 : 0, items.length, new ItemComparator());
		return items;
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves selection mode. Next it climbs to the parent folder. The activity
		// closes only when pointsFolderId is -1.
		if(selectionMode) {
			selectionMode = false;
			refreshItems();
			updateControls();
		} else
		if(AppConfig.pointsFolderId != -1) {
			Folder folder = AppConfig.loadFolders().getById(AppConfig.pointsFolderId);
			// If the looked-up folder's id is -1, back does nothing and the activity stays open.
			if(folder.folderId != -1) {
				AppConfig.pointsFolderId = folder.parentId;
				refreshItems();
			}
		}
		else super.onBackPressed();
	}

	// Navigate deeper
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This local uses the clicked view's adapter and hides the field of the same name.
		ItemAdapter adapter = (ItemAdapter) parent.getAdapter();
		BaseItem item = adapter.items.get(position);
		if (item.value instanceof Waypoint) {
			Waypoint point = (Waypoint) item.value;
			// In move mode a tap toggles the point's selection and repaints the list; otherwise it
			// opens the point's menu.
			if (selectionMode) {
				point.selected = !point.selected;
				getListView().invalidateViews();
				updateControls();
			} else {
				PointMenuDialog.createMenu(this, point, adapter.items.get(position), 0).show();
			}
			return;
		}
		// Folder rows and the back row do nothing during selection, because navigating would
		// rebuild the rows and clear every selected flag.
		if(selectionMode) return;

		int folderId;
		// Navigate inside a folder
		if (item.value instanceof Folder)
			folderId = (((Folder) item.value).folderId);
		else {
        final Folder root = AppConfig.loadFolders().getById(AppConfig.pointsFolderId);
			if(root.folderId == -1) return;
			folderId = root.parentId;
		}
		AppConfig.pointsFolderId = folderId;
		refreshItems();
	}
	
	public void setSortOrder(boolean byName) {
        // 0 sorts by name, 1 by date.
        Settings2.sortMode = (byName ? 0 : 1);
		// The rebuild makes ItemComparator apply the new mode.
		refreshItems();
		updateControls();
	}

	/**
	 * Finds the first row whose value is this exact object, comparing references, and removes it
	 * through the adapter. Returns false when the point is not listed or items is null.
	 */
	public boolean removeItem(Waypoint point) {
		if(items != null) {
			for(BaseItem bi : items) {
		        if(bi.value == point) {
		        	((ItemAdapter) getListView().getAdapter()).remove(bi);
		    		updateControls();
		        	return true;
		        }
			}
		}
		return false;
	}

	/**
	 * Collects the points whose selected flag is set, in list order.
	 */
	public final ArrayList<Waypoint> getSelectedPoints() {
		ArrayList<Waypoint> result = new ArrayList<Waypoint>();
		for(BaseItem bi : items) {
	        if((bi.value instanceof Waypoint)) {
	        	Waypoint w1 = (Waypoint)bi.value;
	        	if(w1.selected)
		        	result.add(w1);
	        }
		}
		return result;
	}
	
	/**
	 * Rebuilds the rows for the current folder id and copies them into the existing items list.
	 * The rebuild also clears every point's selection.
	 */
	public void refreshItems() {
		BaseItem[] items = buildItems();
		this.items.clear();
		for(BaseItem item : items)
			this.items.add(item);
		adapter.notifyDataSetChanged();
		updateControls();
	}
	
	public void updateControls() {
		// The move/cancel bar is shown only in selection mode, and its confirm button is enabled
		// only when at least one point is selected.
		findViewById(R.id.buttons).setVisibility(selectionMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn).setEnabled(getSelectedPoints().size() > 0);
	    boolean empty = getListView().getAdapter().getCount() == 0;
	    TextView txt = (TextView) findViewById(R.id.text);
	    txt.setText("Нет сохраненных точек");
		txt.setVisibility(empty ? View.VISIBLE : View.GONE);
		((View)findViewById(R.id.btn_export).getParent()).setVisibility(AppConfig.loadFolders().getById(AppConfig.pointsFolderId).getPlaces().isEmpty() ? View.GONE : View.VISIBLE);
		getListView().invalidateViews();
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Request 1 is the move chooser. Every other request, such as 2 from the folder browser,
		// only resets the mode and refreshes.
		if (requestCode == 1) {
			final ArrayList<Waypoint> toMove = getSelectedPoints();
			if(resultCode == RESULT_OK) {
				// -2 is the value used when the extra is missing. A result of -2, or of the
				// current folder's own id, moves nothing.
				int folderId = data.getIntExtra("folder", -2);
				if(folderId != AppConfig.pointsFolderId && folderId != -2) {
					for(Waypoint w : toMove) {
						w.folderId = folderId;
						w.save();
					}
				}
			}
		}
		// The reset runs for every result, so returning from either chooser leaves move mode. The
		// rebuild drops from the list any points that were moved out.
		selectionMode = false;
		refreshItems();
		updateControls();
    }

	@Override
	public void onClick(View v) {
		// btn confirms a move by opening FoldersActivity in choose mode at the current folder; the
		// chosen folder comes back to onActivityResult with request code 1.
		if (v.getId() == R.id.btn) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(getApplicationContext(), FoldersActivity.class);
			intent.putExtra("choose", true);
			intent.putExtra("folderId", AppConfig.pointsFolderId);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.btnCancel) {
			selectionMode = false;
			refreshItems();
			updateControls();
		}

        // The switch below also runs for btn and btnCancel without matching any case, and the
        // drawer is closed after every click.
        String s;
        Toast t;
		switch (v.getId()) {
		case R.id.btn_export:
		{
			final Folder root = AppConfig.loadFolders().getById(AppConfig.pointsFolderId);
			final ArrayList<Waypoint> pts = root.getPlaces();
			// Only points whose visible flag is set are exported, and the toast reports that count
			// out of all points. The first point's name is passed as the name, whether or not that
			// point is visible.
			ArrayList<TrackPoint> visPts = new ArrayList<TrackPoint>();
			int count = 0;
			for(Waypoint p : pts) {
				if(p.visible) {
					visPts.add(p);
					count++;
				}
			}
			FormapUtils.exportTrack(this, visPts, pts.get(0).name, false);
			s = String.format("Сохранено точек: %d из %d\r\nПапка: Formap\\Точки\\ на карте памяти", count, pts.size());
			t = Toast.makeText(this, s, Toast.LENGTH_LONG);
			t.show();
		}
		break;
		
		case R.id.btn_folder: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("choose", false);
			intent.putExtra("folderId", AppConfig.pointsFolderId);
			intent.setClass(getApplicationContext(), FoldersActivity.class);
			startActivityForResult(intent, 2);
		}
		break;
		
		case R.id.btn_gallery:
			// The gallery opens only when the points overlay reports at least one photo; otherwise
			// a toast is shown.
			if(FormapUtils.pointsOverlay.countPhotos() == 0) {
				s = "Нет сохраненных фотографий";
				t = Toast.makeText(this, s, Toast.LENGTH_LONG);
				t.show();
				break;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(getApplicationContext(), GalleryActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_move:
			// Enters move mode: updateControls shows the bottom bar, and the bar's button is
			// relabelled for moving.
			selectionMode = true;
			updateControls();
			((Button)findViewById(R.id.btn)).setText("Переместить");
			t = Toast.makeText(this, "Выберите точки", Toast.LENGTH_SHORT);
		    t.show();
			break;
		case R.id.btn_remove_all2:
			ConfirmDialog.showConfirm(
				PointsActivity.this,
                "Удалить точки?",
                "ВНИМАНИЕ: все точки в текущей папке будут удалены.",
                new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onPositive() {
            			final Folder root = AppConfig.loadFolders().getById(AppConfig.pointsFolderId);
            			final ArrayList<Waypoint> pts = root.getPlaces();
            			int count = 0;
            			// Each point is deleted and also removed from the overlay's point list
            			// before the rows are rebuilt.
            			for(Waypoint w : pts) {
            				w.delete();
    						FormapUtils.pointsOverlay.points.remove(w);
    						count++;
            			}
            			refreshItems();
            			updateControls();
            			Toast.makeText(AppConfig.pointsActivity, "Удалено точек: "+count,Toast.LENGTH_SHORT).show();
                    }
                    @Override
        			public void onNegative() {
        			}
                });
			break;
		case R.id.btn_sort:
			{
				SortDialog.showSortDialog(this, true);
			}
			break;
		}
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
	}

	// Folders first, then points; by name or by date depending on the sort setting
	public class ItemComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			BaseItem a = (BaseItem) o1;
			BaseItem b = (BaseItem) o2;
			// Any folder sorts before any point, whatever the mode; for example, folder "b" comes
			// before point "a".
			if(a.value instanceof Folder && !(b.value instanceof Folder))
				return -1;
			if(!(a.value instanceof Folder) && b.value instanceof Folder)
				return 1;
			// Within one kind, the default mode compares titles ignoring case. The other mode
			// compares creationDate for folders and time for points, in ascending order.
			if(Settings2.isSortDefault())
				return a.title.compareToIgnoreCase(b.title);
			else
			if(a.value instanceof Folder) {
				Folder f1 = (Folder) a.value;
				Folder f2 = (Folder) b.value;
				if(f1.creationDate < f2.creationDate) return -1;
				if(f1.creationDate > f2.creationDate) return 1;
				return 0;
			} else {
				Waypoint w1 = (Waypoint) a.value;
				Waypoint w2 = (Waypoint) b.value;
				if(w1.time < w2.time) return -1;
				if(w1.time > w2.time) return 1;
				return 0;
			}
		}
	}
}
