/*
 * Lists the subfolders and tracks of the folder whose id is held in the static
 * AppConfig.tracksFolderId, and lets the user move between folders, switch track visibility, and
 * move, export, delete or sort tracks. buildRows turns the current folder into row items.
 * reloadList copies those rows into the shared items list behind the adapter. onDone then
 * refreshes the selection bar, the empty-list text and the drawn rows. Selection mode is kept in
 * inSelectionMode together with each Track's selected flag. Moving tracks goes through
 * FoldersActivity and returns in onActivityResult.
 */
package com.fenrario.formap.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.support.FormapUtils;

import com.fenrario.formap.R;

import app.model.Folder;
import app.dialogs.ConfirmDialog;
import app.dialogs.ConfirmDialog.ConfirmCallback;
import app.dialogs.SortDialog;
import app.dialogs.TrackContextMenu;
import app.gps.MapHelper;
import app.gps.Track;
import d.b.a.item.BaseItem;
import d.b.a.item.ItemAdapter;
import d.b.a.item.ItemBinder;
import app.util.AppConfig;
import app.util.Callback;
import app.util.Settings2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Serves as its own list click listener, button click listener and Callback, so onDone doubles as
 * the refresh hook that dialogs call back into.
 */
public class TracksActivity extends ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener, Callback
{
	/**
	 * The adapter holds this same list object, so reloadList refills it in place instead of
	 * replacing it.
	 */
	public ArrayList<BaseItem> items = null;
	public ItemAdapter adapter = null;
	
	@Override
	public void onBackPressed()
	{
		// Back first leaves selection mode; otherwise it moves to the parent folder, and only when
		// tracksFolderId is -1 does it close the activity.
		if (inSelectionMode)
		{
			inSelectionMode = false;
			// Rebuilding clears every track's selected flag, because buildRows resets them.
			reloadList();
			onDone();
		}
		else if (AppConfig.tracksFolderId != -1)
		{
			Folder folder = AppConfig.loadFolders().getById(AppConfig.tracksFolderId);
			// If the looked-up folder reports id -1, nothing changes and the back press is
			// consumed without closing the activity.
			if (folder.folderId != -1)
			{
				AppConfig.tracksFolderId = folder.parentId;
				reloadList();
			}
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// pick it up.
		AppConfig.applyTheme(this, true, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracks);
		// Anonymous callbacks in this class reach the activity through this static reference.
		AppConfig.tracksActivity = this;
		setTitle("Список треков");
		// buildRows also sets hasTracks, which the button visibility lines below read, so it must
		// run first.
		items = new ArrayList<BaseItem>(Arrays.asList(buildRows()));
		adapter = new ItemAdapter(this, R.layout.listitem_twolines, items, rowBinder);
		ListView listView = getListView();
		if (listView != null)
		{
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			
		}
		// Runs after setAdapter because onDone reads the list view's adapter count.
		onDone();
		
		findViewById(R.id.dog_tracking).setVisibility(View.GONE);
		findViewById(R.id.tracking).setVisibility(View.VISIBLE);
		
		
		((View)findViewById(R.id.btn_move).getParent()).setVisibility(hasTracks && AppConfig.loadFolders().size() != 0 ? View.VISIBLE : View.GONE);
		((View)findViewById(R.id.btn_remove_all2).getParent()).setVisibility(hasTracks ? View.VISIBLE : View.GONE);
		((View)findViewById(R.id.btn_export).getParent()).setVisibility(hasTracks ? View.VISIBLE : View.GONE);
		((View)findViewById(R.id.btn_gallery).getParent()).setVisibility(View.GONE);
		// Sort is offered only when there is more than one subfolder or more than one track to
		// order.
		Folder folder = AppConfig.loadFolders().getById(AppConfig.tracksFolderId);
		ArrayList<Folder> folders = folder.getChildrenMatching(false);
		ArrayList<Track> tracks = folder.getTracks();
		((View)findViewById(R.id.btn_sort).getParent()).setVisibility(folders.size() > 1 || tracks.size() > 1 ? View.VISIBLE : View.GONE);
		
		findViewById(R.id.btn_folder).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_move).setOnClickListener(this);
		findViewById(R.id.btn_sort).setOnClickListener(this);
		findViewById(R.id.btn_export).setOnClickListener(this);
		findViewById(R.id.btn_remove_all2).setOnClickListener(this);
		
		
		// btn and btnCancel belong to the selection bar that onDone shows only in selection mode.
		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		
	}
	
	
	public void setSortOrder(boolean byName)
	{
		// The comparator consults Settings2 on every comparison, so reloadList below re-sorts the
		// rows using the new mode.
		Settings2.sortMode = byName ? 0 : 1; //sort mode
		reloadList();
		onDone();
		
	}
	
	/**
	 * Recomputed on every buildRows call from the current folder's track count.
	 */
	public boolean hasTracks = false;
	
	/**
	 * Produces an optional back row (null value) first, then folder rows, then track rows, and
	 * sorts everything except the back row; for example, a non-root folder with 2 subfolders and 3
	 * tracks gives 6 rows, and only indices 1 to 5 are sorted. It also updates the title.
	 */
	public final BaseItem[] buildRows()
	{
		BaseItem[] rows;
		Folder folder = AppConfig.loadFolders().getById(AppConfig.tracksFolderId);
		String title = "Треки: ";
		setTitle(new StringBuilder(title).append(folder.getPath()).toString());
		
		ArrayList<Folder> folders = folder.getChildrenMatching(false);
		ArrayList<Track> tracks = folder.getTracks();
		hasTracks = tracks.size() > 0;
		rows = new BaseItem[folders.size() + tracks.size() + (!folder.isRoot() ? 1 : 0)];
		
		int j = 0;
		if (!folder.isRoot())
			rows[j++] = new BaseItem("<Назад>", null, -1);
		
		for (Folder child : folders)
			rows[j++] = new BaseItem(child.name, child, -1);
		
		
		for (Track t : tracks)
		{
			// Every rebuild drops any selection, so any reload also ends a half-made selection.
			t.selected = false;
			rows[j++] = new BaseItem(t.name, t, -1);
		}
		
		// Starting at 1 in a non-root folder keeps the back row pinned at the top.
		Arrays.sort(rows, !folder.isRoot() ? 1 : 0, rows.length, new TrackComparator());
		return rows;
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ItemAdapter listAdapter = (ItemAdapter)parent.getAdapter();
		BaseItem item = listAdapter.items.get(position);
		Object value = item.value;
		// Track rows toggle selection in selection mode and open the context menu otherwise; the
		// other row kinds are ignored while selecting.
		if(value instanceof Track)
		{
			Track t = (Track)value;
			if (inSelectionMode)
			{
				t.selected = !t.selected;
				// Redraws the rows so the bound highlight background follows the flag, and onDone
				// re-enables the move button.
				getListView().invalidateViews();
				onDone();
			}
			else
				TrackContextMenu.show(this, t, listAdapter.items.get(position), 0).show();
		}
		else
		{
			if(inSelectionMode)
				return;
			if(value instanceof Folder)
			{
				Folder f = (Folder)value;
				AppConfig.tracksFolderId = f.folderId;
			}
			else
			{
				// A row with no Folder or Track value is the back row, which goes to the parent
				// unless the current folder reports id -1.
				Folder cur = AppConfig.loadFolders().getById(AppConfig.tracksFolderId);
				if (cur.folderId == -1)
					return;
				
				AppConfig.tracksFolderId = cur.parentId;
				
			}
			reloadList();
			
		}
	}
	/**
	 * Chooses the layout of a row by its value: null for the back row, Folder, or Track.
	 */
	public ItemBinder rowBinder = new ItemBinder()
	{
		
		@Override
		public void bindView(View view, BaseItem item)
		{
			ImageView image = (ImageView)view.findViewById(R.id.imageView1);
			TextView text1 = (TextView)view.findViewById(R.id.text1);
			TextView text2 = (TextView)view.findViewById(R.id.text2);
			TextView text3 = (TextView)view.findViewById(R.id.text3);
			
			// The back row has no count or date, so its second line is hidden.
			view.findViewById(R.id.secondLine).setVisibility(item.value == null ? View.GONE : View.VISIBLE);
			if (item.value == null)
			{
				text1.setText(item.title);
				view.findViewById(R.id.checkBox1).setVisibility(View.GONE);
				
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ll.setMargins(12, 0, 10, 0);
				image.setLayoutParams(ll);
				image.setBackgroundColor(Color.TRANSPARENT);
				image.setImageResource(R.drawable.backward);
				
			}
			else if (item.value instanceof Folder)
			{
				//Folder
				Folder f = (Folder)item.value;
				text1.setText(f.name);
				text2.setText("Объектов: " + f.countItems(false));
				text3.setText(FormapUtils.formatDateTimeShort(f.creationDate));
				view.findViewById(R.id.checkBox1).setVisibility(View.GONE);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ll.setMargins(12, 0, 10, 0);
				image.setLayoutParams(ll);
				image.setBackgroundColor(Color.TRANSPARENT);
				image.setImageResource(f.isEffectivelyVisible() ? R.drawable.folder : R.drawable.folder_gray);
			}
			else if (item.value instanceof Track)
			{
				//Track
				
				Track r = (Track)item.value;
				text1.setText(r.name);
				CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox1);
				cb.setTag(r);
				cb.setVisibility(View.VISIBLE);
				
				// Recycled views still carry the listener from an earlier binding, so the flag
				// makes that listener ignore this programmatic change.
				suppressCheckEvents = true;
				cb.setChecked(r.isVisible());
				suppressCheckEvents = false;
				
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
					{
						if (suppressCheckEvents)
							return;
						String text = null;
						TracksActivity activity = null;
						ConfirmCallback callback = null;
						
						// The checkbox changes a track's visibility only when the line layer and
						// the current folder are both visible; otherwise a confirmation is shown
						// instead.
						if (!FormapUtils.lineLayer.visible)
						{
							text = "Видимость СЛОЯ треков будет включена. Для повтороного отключения слоя используйте окно слоев.";
							activity = AppConfig.tracksActivity;
							callback = new ConfirmCallback()
							{
								
								@Override
								public void onPositive()
								{
									FormapUtils.lineLayer.visible = true;
									// Only the layer is switched on here, not the track, so the
									// user has to tick the box again.
									onDone();
								}
								
								@Override
								public void onNegative()
								{
								}
								
							};
						}
						else if (!AppConfig.loadFolders().getById(AppConfig.tracksFolderId).isEffectivelyVisible())
						{
							activity = AppConfig.tracksActivity;
							text = "Видимость ПАПКИ будет включена.";
							callback = new ConfirmCallback()
							{
								
								@Override
								public void onPositive()
								{
									AppConfig.loadFolders().getById(AppConfig.tracksFolderId).show();
									onDone();
								}
								
								@Override
								public void onNegative()
								{
								}
							};
						}
						else
						{
							// The tag set while binding identifies this row's track even after the
							// view has been reused.
							Track r = (Track)buttonView.getTag();
							if (r.visible != isChecked)
							{
								r.visible = isChecked;
								r.update();
								onDone();
							}
							return;
							
						}
						ConfirmDialog.showConfirm(activity, "Включить видимость?", text, callback);
						// The box reverts to unchecked while the confirmation is pending, again
						// with events suppressed.
						suppressCheckEvents = true;
						buttonView.setChecked(false);
						suppressCheckEvents = false;
						
					}

				});
				
				// Path length is the sum of geoDistance between consecutive points; with 3 points
				// and legs of 100 and 50 the text shows 150.0, and with fewer than 2 points it
				// stays 0.
				float dist = 0f;
				if (r.size() >= 2)
					for (int i = 1; i < r.size(); i++)
						dist += MapHelper.geoDistance(r.get(i - 1), r.get(i));
				
				text2.setText(String.format("Точек: %d; %.1f м", r.size(), dist));
				text3.setText(FormapUtils.formatDateTime(r.startTime));
				// A fixed 26x26 swatch shows the track colour when the track is visible and gray
				// otherwise.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(26, 26);
				ll.setMargins(12, 0, 10, 0);
				image.setLayoutParams(ll);
				image.setImageDrawable(null);
				image.setBackgroundColor(r.isVisible() ? r.color : Color.GRAY);
				// The highlight applies only while selecting, so selected flags left over from
				// earlier do not tint rows.
				if (r.selected && inSelectionMode)
					view.setBackgroundColor(Color.parseColor("#ADD8E6"));
				else
					view.setBackgroundColor(Color.TRANSPARENT);
				return;
			}
			// Reached by back and folder rows, this clears any highlight a recycled track row left
			// behind.
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	};
	public boolean inSelectionMode = false;
	
	/**
	 * Refreshes the surrounding views after any change of state; the action button is enabled only
	 * when at least one track is selected.
	 */
	@Override
	public void onDone()
	{
		findViewById(R.id.buttons).setVisibility(inSelectionMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn).setEnabled(getCheckedTracks().size() > 0);
		
		// The count includes the back row, so the empty text can appear only in a folder without a
		// back row and with no entries.
		boolean isEmpty = getListView().getAdapter().getCount() == 0;
		TextView textView = (TextView)findViewById(R.id.text);
		textView.setText("Нет сохраненных треков");
		textView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		
		getListView().invalidateViews();
	}
	
	/**
	 * Collects selected tracks from the displayed rows, so only tracks of the current folder are
	 * considered.
	 */
	public final ArrayList<Track> getCheckedTracks()
	{
		ArrayList<Track> tracks = new ArrayList<Track>();
		for (BaseItem r : items)
		{
			if (r.value instanceof Track)
			{
				Track tt = (Track)r.value;
				if (tt.selected)
					tracks.add(tt);
			}
		}
		return tracks;
	}
	
	
	/**
	 * Puts folders before tracks; within a kind it orders case-insensitively by title in the
	 * default mode, and otherwise ascending by folder creationDate or track startTime. Back rows
	 * never reach it because of the sort range in buildRows.
	 */
	public class TrackComparator implements Comparator
	{
		@Override
		public int compare(Object itemLeft, Object itemRight)
		{
			BaseItem left = (BaseItem)itemLeft;
			BaseItem right = (BaseItem)itemRight;
			boolean leftIsFolder = left.value instanceof Folder;
			boolean rightIsFolder = right.value instanceof Folder;
			
			if (leftIsFolder && !rightIsFolder)
				return -1;
			if (!leftIsFolder && rightIsFolder)
				return 1;
			if (Settings2.isSortDefault())
			{
				return left.title.compareToIgnoreCase(right.title);
			}
			
			Object value = left.value;
			if (leftIsFolder)
			{
				Folder f = (Folder)value;
				Folder sf = (Folder)right.value;
				// Explicit comparisons return -1, 1 or 0, with equal times ranking as equal.
				if (f.creationDate < sf.creationDate)
					return -1;
				if (f.creationDate != sf.creationDate)
					return 1;
			}
			else
			{
				Track r = (Track)value;
				Track sr = (Track)right.value;
				if (r.startTime < sr.startTime)
					return -1;
				if (r.startTime != sr.startTime)
					return 1;
			}
			return 0;
		}
	}
	
	public void reloadList()
	{
		// Rows are built before the list is cleared, so the list is never left empty while
		// building.
		BaseItem[] entries = buildRows();
		items.clear();
		for (BaseItem o : entries)
			items.add(o);
		
		adapter.notifyDataSetChanged();
		
	}
	
	public boolean suppressCheckEvents = false;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Request 1 is the target-folder picker started by the selection bar's button.
			case 1:
				if (resultCode == RESULT_OK)
				{
					ArrayList<Track> tracks = getCheckedTracks();
					// -2 marks a missing extra; tracks are moved only to a valid folder that
					// differs from the current one.
					int n = data.getIntExtra("folder", -2);
					if (n != AppConfig.tracksFolderId && n != -2)
					{
						for (Track r : tracks)
						{
							r.folderId = n;
							r.update();
						}
					}
					
				}
				break;
			default:
				break;
		}
		// Every result, including the return from the folder screen (request 2), ends selection
		// mode and reloads.
		inSelectionMode = false;
		reloadList();
		onDone();
	}
	@Override
	public void onClick(View v)
	{
		// The button checks here are separate from the switch below; their ids match no case there
		// and fall through to the drawer close.
		if (v.getId() == R.id.btn)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(getApplicationContext(), FoldersActivity.class);
			intent.putExtra("choose", true);
			intent.putExtra("folderId", AppConfig.tracksFolderId);
			startActivityForResult(intent, 1);
		}
		else if (v.getId() == R.id.btnCancel)
		{
			inSelectionMode = false;
			reloadList();
			onDone();
		}
		switch (v.getId())
		{
			case R.id.btn_export:
				Folder f = AppConfig.loadFolders().getById(AppConfig.tracksFolderId);
				ArrayList<Track> tracks = f.getTracks();
				int n = 0;
				for (Track t : tracks)
				{
					// Only visible tracks are exported, and n counts successful exports, so the
					// toast reports n of all tracks in the folder.
					if (t.visible)
						if (FormapUtils.exportTrack(this, t, t.name, true))
							n++;
				}
				Toast.makeText(this, String.format("Сохранено треков: %d из %d\r\nПапка: Formap\\Треки\\ на карте памяти", n, tracks.size()), Toast.LENGTH_LONG).show();
				break;
				
			case R.id.btn_folder:
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.putExtra("choose", false);
				intent2.putExtra("folderId", AppConfig.tracksFolderId);
				intent2.setClass(getApplicationContext(), FoldersActivity.class);
				startActivityForResult(intent2, 2);
				break;
				
			case R.id.btn_move:
				// Enters selection mode and relabels the shared action button for moving;
				// onActivityResult performs the move.
				inSelectionMode = true;
				onDone();
				((Button)findViewById(R.id.btn)).setText("Переместить");
				Toast.makeText(this, "Выберите треки", Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.btn_remove_all2:
				ConfirmDialog.showConfirm(this, "Удалить треки?", "ВНИМАНИЕ: все треки в текущей папке будут удалены.", new ConfirmCallback()
				{
					
					@Override
					public void onPositive()
					{
						Folder f = AppConfig.loadFolders().getById(AppConfig.tracksFolderId);
						ArrayList<Track> tracks = f.getTracks();
						int n = 0;
						for (Track t : tracks)
						{
							// Each track is deleted and also removed from the line layer's track
							// list, and n counts every track iterated.
							t.delete();
							FormapUtils.lineLayer.tracks.remove(t);
							n++;
						}
						reloadList();
						onDone();
						Toast.makeText(AppConfig.tracksActivity, "Удалено треков: " + (n), Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onNegative()
					{
					}
				});
				break;
			case R.id.btn_sort:
				SortDialog.showSortDialog(this, false);
				break;
		}
		
		// The drawer is closed after any click handled here, including the selection bar buttons.
		View root = findViewById(R.id.drawer_layout);
		((DrawerLayout)root).closeDrawer(Gravity.START);
	}
	
}
