/*
 * Lists the damaged-tree groups held by the TreeRecorder singleton and lets the user pick one,
 * write its report, zoom the map to it, delete it or create a new one. GroupAdapter shows a sorted
 * snapshot of the store.records keys. The add button swaps the same RecyclerView to a
 * PropertyAdapter, which fills a fresh TreeCatalog through per-row text watchers, and then rebinds
 * itself to saveClickListener. Saving puts the new catalog into store.records with an empty list,
 * writes the store, makes it store.catalog and opens DamagedTreesDialog for it, either at once or
 * after the hint dialog's OK. saveClickListener and hintClickListener read propertyAdapter, so
 * they rely on addClickListener having run first.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.gps.MapHelper;
import app.support.FormapUtils;
import app.tree.cache.FileStore;
import app.tree.cache.TreeCatalog;
import app.tree.cache.TreeRecord;
import app.tree.cache.TreeRecorder;
import app.util.AppConfig;

import com.fenrario.formap.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Lists damaged-tree groups. The add button swaps the same RecyclerView to a four-row form (name,
 * лесничество, квартал, выдел), then turns into the save button.
 */
public class DamagedTreeGroupsDialog extends Dialog {

	/**
	 * The hint dialog built by saveClickListener. hintClickListener dismisses it on OK, so it is
	 * set only when the hint was shown.
	 */
	public Dialog confirmDialog;
	/**
	 * Created anew on each add click. Its group is the catalog that saving stores and hands to
	 * DamagedTreesDialog.
	 */
	public PropertyAdapter propertyAdapter;
	public final Button cancelButton;
	public final Button addButton;
	public final GroupAdapter groupAdapter;
	public final RecyclerView recyclerView;
	/**
	 * The TreeRecorder singleton. Its records map holds each TreeCatalog with its list of
	 * TreeRecord entries, catalog holds the group chosen in this dialog, and save() writes the map
	 * out.
	 */
	public final TreeRecorder store;

	public class PropertyHolder extends RecyclerView.ViewHolder {

		public PropertyHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * One row per group field: number, species, condition and location of the group.
	 */
	public class PropertyAdapter extends RecyclerView.Adapter<PropertyHolder> {

		/**
		 * The catalog being filled in. It outlives recycled rows, so text typed in a row reappears
		 * when that row is bound again.
		 */
		public TreeCatalog group;

		/**
		 * TreeCatalog's constructor can throw IOException, which addClickListener catches.
		 */
		public PropertyAdapter() throws IOException {
			group = new TreeCatalog();
		}

		@Override
		public int getItemCount() {
			// Always four rows, one for each case in the watcher and in onBindViewHolder.
			return 4;
		}

		@Override
		public PropertyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.listitem_point_props, parent, false);
			// The shared point-property row is reused with its value list and extra action hidden,
			// which leaves a label and one text field.
			v.findViewById(R.id.values).setVisibility(View.GONE);
			v.findViewById(R.id.extra_action).setVisibility(View.GONE);
			final EditText editText = (EditText) v.findViewById(R.id.value);
			// The watcher is attached once per created view. The field it writes is chosen from
			// the tag, so a rebound view writes to its current position.
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String v = editText.getText().toString();
					// The Integer tag is unboxed to the row's current position.
					int item = (int) editText.getTag();
					// These cases must stay aligned with those in onBindViewHolder, or text typed
					// under one label would land in another field.
					switch (item) {
 
					case 0:
						group.number = v;
						break;
					case 1:
						group.species = v;
						break;
					case 2:
						group.condition = v;
						break;
					case 3:
						group.location = v;
						break;
					}
				}
			});
			// The holder keeps nothing but the view, so binding looks up the label and field by id
			// each time.
			return new PropertyHolder(v);
		}

		@Override
		public void onBindViewHolder(PropertyHolder holder, int position) {

			TextView textView = (TextView) holder.itemView
					.findViewById(R.id.property);

			final EditText editText = (EditText) holder.itemView
					.findViewById(R.id.value);
			// The tag must be set before setText, because setText fires afterTextChanged, which
			// reads the tag.
			editText.setTag(position);

			// Row 0 is the group name, kept in number. Rows 1 to 3, labelled Лесничество, Квартал
			// and Выдел, are kept in species, condition and location.
			switch (position) {
			case 0:
				textView.setText("Введите название новой группы объектов");
				editText.setText(group.number);
				break;
			case 1:
				textView.setText("Лесничество");
				editText.setText(group.species);
				break;
			case 2:
				textView.setText("Квартал");
				editText.setText(group.condition);
				break;
			case 3:
				textView.setText("Выдел");
				editText.setText(group.location);
				break;
			}
		}
	}
	/**
	 * Opens in list mode: the group rows are shown, the cancel button is hidden and the add button
	 * waits for its first click.
	 */
	public DamagedTreeGroupsDialog(Context context) {
		super(context);

		setTitle("Группы повреждённых деревьев");
		// The layout must be set before the findViewById calls below, which look up items, cancel
		// and add inside it.
		this.setContentView(R.layout.dialog_damaged_trees);

		// The window is square, using width in portrait and height in landscape. For example,
		// 1080x1920 in portrait gives 1080x1080.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			int size = context.getResources().getDisplayMetrics().widthPixels;
			this.getWindow().setLayout(size, size);
		} else {
			int size = context.getResources().getDisplayMetrics().heightPixels;
			this.getWindow().setLayout(size, size);
		}

		this.store = TreeRecorder.getInstance(context);
		this.recyclerView = (RecyclerView) this.findViewById(R.id.items);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// The adapter sorts its key snapshot once, here, so groups added later appear only in a
		// newly built dialog.
		this.groupAdapter = new GroupAdapter(this.store);
		this.recyclerView.setAdapter(this.groupAdapter);
		this.cancelButton = (Button) this.findViewById(R.id.cancel);
		this.cancelButton.setVisibility(View.GONE);
		this.addButton = (Button) this.findViewById(R.id.add);
		// After the first click this listener is replaced by saveClickListener, so one button
		// serves as both add and save.
		this.addButton.setOnClickListener(addClickListener);
	}

	/**
	 * Switches to form mode: a new title, a fresh empty form in place of the group list, and the
	 * next press of the same button saves.
	 */
	public View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DamagedTreeGroupsDialog.this.setTitle("Название новой группы");
			try {
				// Each add starts from a new, blank TreeCatalog.
				DamagedTreeGroupsDialog.this.propertyAdapter = new PropertyAdapter();
			} catch (IOException e) {
				e.printStackTrace();
			}
			recyclerView.setAdapter(DamagedTreeGroupsDialog.this.propertyAdapter);
			addButton.setOnClickListener(saveClickListener);
		}
	};

	public View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				// The new group is persisted with an empty record list before it becomes the
				// current catalog.
				DamagedTreeGroupsDialog.this.store.records.put(
						DamagedTreeGroupsDialog.this.propertyAdapter.group,
						new ArrayList<TreeRecord>());
				// Writing right after the put places the empty group on disk before
				// DamagedTreesDialog opens it.
				DamagedTreeGroupsDialog.this.store.save();
				// A tap on a group row sets this same field, so the new group becomes the chosen
				// one.
				DamagedTreeGroupsDialog.this.store.catalog = DamagedTreeGroupsDialog.this.propertyAdapter.group;
				// The hint shows until it is opted out of, defaulting to true. Either path opens
				// DamagedTreesDialog for the new group; with the hint, that happens on OK.
				if (getContext().getSharedPreferences("SECURE", 0)
						.getBoolean("show_damagedtrees_hint", true)) {
					// Mode 0 above equals Context.MODE_PRIVATE, so the check reads the same
					// "SECURE" file that hintClickListener writes. hintClickListener receives this
					// dialog's clicks and tells the option from OK by view id.
					confirmDialog = FormapUtils.createInfoDialog(
							getContext(),
							"Сформируйте структуру базы данных для группы объектов",
							"\n"
							+"В окне представлена база данных по умолчанию. "
							+"Вы можете самостоятельно изменить структуру базы данных:\n"
							+"- добавить/ удалить показатели;\n"
							+"- кликнув по полю \"значение\" под соответствующим показателем Вы можете задать/ сформировать справочник внеся соответствующие значения того или иного показателя, которые в дальнейшем будут открываться в виде выпадающего списка (нет необходимости для каждого объекта вводить значения показателя вручную).",
							"Больше не показывать",
							hintClickListener);
				} else {
					// The arguments match those in hintClickListener, so both paths open
					// DamagedTreesDialog the same way.
					new DamagedTreesDialog(DamagedTreeGroupsDialog.this
							.getContext(),
							DamagedTreeGroupsDialog.this.propertyAdapter.group,
							true, null).show();
					DamagedTreeGroupsDialog.this.dismiss();
				}

			} catch (Exception err) {
				// Any failure, a failed save included, is only printed. The form stays open and
				// the button still saves, so the user can press it again.
				err.printStackTrace();
			}
		}
	};

	public View.OnClickListener hintClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The option is toggled here before its state is read, so the stored value follows the
			// box as it now looks.
			if (v.getId() == R.id.option) {
				((CheckedTextView) v).toggle();
				SharedPreferences.Editor editor = getContext().getSharedPreferences("SECURE",
						Context.MODE_PRIVATE).edit();
				// Stored as the inverse of the option, so a ticked option turns the hint off.
				editor.putBoolean("show_damagedtrees_hint",
						!((CheckedTextView) v).isChecked());
				// commit writes synchronously, so the next save reads the new setting.
				editor.commit();
			}
			// OK opens DamagedTreesDialog for the new group and closes both this dialog and the
			// hint. The option only records the choice.
			if (v.getId() == R.id.btn_ok) {
				new DamagedTreesDialog(DamagedTreeGroupsDialog.this.getContext(),
						DamagedTreeGroupsDialog.this.propertyAdapter.group, true,
						null).show();
				DamagedTreeGroupsDialog.this.dismiss();
				confirmDialog.dismiss();
			}
		}
	};

	public class GroupHolder extends RecyclerView.ViewHolder {

		public GroupHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * One row per group in the sorted snapshot. Tapping the name makes that group current. The
	 * three row buttons write its report (action), zoom the map to it (action2) and delete it
	 * (extra_action).
	 */
	public class GroupAdapter extends RecyclerView.Adapter<GroupHolder> {

		/**
		 * The displayed order. Row positions index into this list, not into store.records.
		 */
		public ArrayList<TreeCatalog> groups;
		public TreeRecorder store;

		public GroupAdapter(TreeRecorder store) {
			this.store = store;
			// This is a sorted snapshot of the keys. Later changes to store.records show up here
			// only through the delete handler below.
			this.groups = new ArrayList<TreeCatalog>(this.store.records.keySet());
			// Names whose non-digit characters match, ignoring case, compare by parseNumber. Other
			// pairs compare as plain case-sensitive strings. For example, "Группа 2" and "Группа
			// 10" both strip to "Группа ", so their order comes from parseNumber rather than from
			// compareTo, which would put "Группа 10" first.
			Collections.sort(this.groups, new Comparator<TreeCatalog>() {
				@Override
				public int compare(TreeCatalog lhs, TreeCatalog rhs) {
					String l1 = lhs.number;
					String r1 = rhs.number;
					String l2 = l1.replaceAll("\\d", "");
					String r2 = r1.replaceAll("\\d", "");
					if (l2.equalsIgnoreCase(r2)) {
						return Double.compare(parseNumber(l1), parseNumber(r1));
					} else {
						return l1.compareTo(r1);
					}
				}
 
				private double parseNumber(String l) {
					// Keeps digits and the first dot between digits, so "Kv12.5" becomes 12.5,
					// "ул.5" 5 and "1.2.3" 1.23. A name with no digits counts as 0.
					return NumericAwareComparator.parseNumber(l);
				}
			});
		}

		@Override
		public int getItemCount() {
			return this.groups.size();
		}

		@Override
		public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.listitem_removable, parent, false);
			return new GroupHolder(v);
		}

		@Override
		public void onBindViewHolder(GroupHolder holder, final int position) {
			TextView textView = (TextView) holder.itemView
					.findViewById(R.id.property);

			// The row shows the group's number field, which holds the name typed in the form's
			// first row.
			textView.setText(this.groups.get(position).number);
			textView.setOnClickListener(clicked -> {
				// The dialog closes first, and the choice then takes effect on the map screen.
				DamagedTreeGroupsDialog.this.dismiss();
				TreeCatalog catalog = this.groups.get(position);
				// The catalog and recording flag change only when a recorder instance exists; the
				// map is refreshed either way.
				if (TreeRecorder.instance != null) {
					FileStore.recording = true;
					this.store.catalog = catalog;
				} 
				AppConfig.mapActivity.refreshControls();
			});

			holder.itemView.findViewById(R.id.action).setOnClickListener(
					clicked -> {
						try {
							TreeCatalog catalog = this.groups.get(position);
							// The report gets the catalog and its record list from this dialog's
							// store.
							FormapUtils.writeReport(catalog ,
									DamagedTreeGroupsDialog.this.store.records.get(catalog));
							// The toast shows only when writeReport returns; any exception skips
							// it silently.
							Toast.makeText(DamagedTreeGroupsDialog.this.getContext(),
									"Отчет сохранен в папку Formap/Отчёты",
									Toast.LENGTH_SHORT).show();
						} catch (Exception ignored) {
						}
					});
			ImageButton button = (ImageButton) holder.itemView
					.findViewById(R.id.action2);
			// action2 is made visible here, for the zoom action.
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(clicked -> {
				try {
					TreeCatalog catalog = this.groups.get(position);
					// Bounds come from AppConfig.treeRecorder.records, not from store.records.
					List<TreeRecord> list = AppConfig.treeRecorder.records
							.get(catalog);
					// bounding box of the group's records in microdegrees
					int minLon = Integer.MAX_VALUE;
					int maxLon = Integer.MIN_VALUE;
					int minLat = Integer.MAX_VALUE;
					int maxLat = Integer.MIN_VALUE;
					// An empty list leaves the bounds at their initial extremes.
					for (TreeRecord treeRecord : list) {
						// The cast truncates toward zero; 27.5612349 becomes 27561234.
						int lon = (int) (treeRecord.longitude * 1E6);
						int lat = (int) (treeRecord.latitude * 1E6);
						if (lon < minLon) 
							minLon = lon;
						if (lon > maxLon) 
							maxLon = lon;
						if (lat < minLat) 
							minLat = lat;
						if (lat > maxLat) 
							maxLat = lat;
					}
					// Without a map view the camera does not move, but the dialog still closes.
					MapView mapView = AppConfig.mapView;
					if (mapView != null) {
						IMapController controller = mapView
								.getController();
						// Spans are in microdegrees. For example, latitudes from 53000000 to
						// 53002000 give a span of 2000.
						MapHelper.zoomToFit(maxLat - minLat, maxLon
								- minLon, false);
						// For valid coordinates the sums fit in an int (at most 360e6 for
						// longitude). For example, 53000000 and 53002000 give a midpoint of
						// 53001000.
						int lat = (maxLat + minLat) / 2;
						int lon = (maxLon + minLon) / 2;
						// This GeoPoint constructor takes microdegrees, matching the bounds above.
						GeoPoint center = new GeoPoint(lat, lon);
						controller.setCenter(center);
					}
					DamagedTreeGroupsDialog.this.dismiss();
				} catch (Exception ignored) {
				}
			});

			holder.itemView.findViewById(R.id.extra_action).setOnClickListener(

					v -> {
						try {
							// The entry is removed from the store and flushed before it is removed
							// from the displayed list.
							this.store.records
									.remove(this.groups.get(position));
							// save() writes the map without the group. If it throws, the row stays
							// on screen although the entry is already gone from store.records.
							this.store.save();
							this.groups.remove(this.groups.get(position));
							// Every row is rebound, so the listeners, which capture their position
							// at bind time, match the shortened list.
							notifyDataSetChanged();
						} catch (IOException e) {
							e.printStackTrace();
						}
					});

		}
	}
}
