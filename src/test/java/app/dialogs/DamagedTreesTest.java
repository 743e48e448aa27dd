/*
 * Robolectric tests that drive the damaged-trees flow through the real map activity on the demo
 * map: creating a group and editing its field structure, sorting the group list, recording and
 * editing trees, and writing a report, zooming to a group and deleting it. Each test starts from
 * open, which resets the recorder statics, optionally seeds the groups file and simulates a GPS
 * position. Stores are JSON on disk; the tests write and compare them with single quotes in place
 * of double quotes, so the expected strings stay readable.
 */
package app.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.*;
import android.location.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import app.tree.cache.*;
import app.util.AppConfig;

import com.fenrario.formap.*;
import com.fenrario.formap.activities.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** Damaged trees on the demo map: groups, recording, report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DamagedTreesTest {
	/** Group "Г7" of an earlier session: trees №7 and №8. */
	private static final String GROUP = "[[{'attributes':{'№ Дерева':[],'Координаты':[],'Порода':['дуб','ель']},"
			+ "'number':'Г7','species':'Минское','condition':'12','location':'5'},[{'latitude':53.6165,'longitude':27.063,"
			+ "'attributes':{'№ Дерева':'7','Порода':'дуб'}},{'latitude':53.6185,'longitude':27.067,'attributes':{'№ Дерева':'8'}}]]]";

	/**
	 * Adds group Г1 with its four fields, dismisses the first-use hint for good, then edits the
	 * structure and saves it as the default template, which the store must contain verbatim.
	 */
	@Test
	public void groupsAndStructure() throws Exception {
		MapViewActivity map = open(null);
		Dialog groups = groups(map);
		groups.findViewById(R.id.add).performClick();
		String[] fields = { "Г1", "Минское", "12", "5" };
		for (int i = 0; i < 4; i++)
			((EditText) row(groups, i).findViewById(R.id.value)).setText(fields[i]);
		groups.findViewById(R.id.add).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		hint.findViewById(R.id.option).performClick(); // "Больше не показывать"
		hint.findViewById(R.id.btn_ok).performClick();
		// The hint is the info dialog whose option and OK button share one listener; ticking the
		// option must store false under show_damagedtrees_hint.
		assertFalse(map.getSharedPreferences("SECURE", 0).getBoolean("show_damagedtrees_hint", true));

		Dialog structure = ShadowDialog.getLatestDialog();
		structure.findViewById(R.id.cancel).performClick(); // "Добавить" a field
		AppRunner.input("Высота");
		structure.findViewById(R.id.cancel).performClick();
		AppRunner.input("Порода"); // a field that is there already
		row(structure, 3).findViewById(R.id.extra_action).performClick(); // "Возраст"
		row(structure, 2).findViewById(R.id.value).performClick(); // the values of "Порода"
		structure.findViewById(R.id.cancel).performClick();
		AppRunner.input("лиственница");
		structure.findViewById(R.id.add).performClick(); // back to the fields
		row(structure, 3).findViewById(R.id.value).performClick(); // the values of "Разряд высот"
		for (String value : new String[] { "р.12", "р.7", "р.5" }) {
			structure.findViewById(R.id.cancel).performClick();
			AppRunner.input(value);
		}
		row(structure, 0).findViewById(R.id.extra_action).performClick(); // "р.5"
		structure.findViewById(R.id.add).performClick(); // back to the fields
		structure.findViewById(R.id.add).performClick(); // "Сохранить"
		AppRunner.yes(); // "Сохранить как шаблон по умолчанию?"
		String store = read(AppConfig.treeRecorder.file);
		assertTrue(store, store.contains("'number':'Г1','condition':'12','location':'5','species':'Минское'"));
		String template = read(new File(map.getFilesDir(), "app.tree.cache.TreeCatalog/app.tree.cache.TreeCatalog.txt"));
		// The template must gain the empty Высота field and lose Возраст, removed by its row's
		// extra action.
		assertTrue(store.contains(template) && template.contains("'Высота':[]") && !template.contains("Возраст"));
		// Values are expected in sorted order: лиственница lands between ель and ольха, and of
		// р.12, р.7 and р.5 the first row is р.5, so р.7 and р.12 remain.
		assertTrue(template.contains("'ель','лиственница','ольха'") && template.contains("'Разряд высот':['р.7','р.12']"));
	}

	/**
	 * Expects dates first, ordered as dates, then names ordered by their number, so ул.5 comes
	 * before ул.12.
	 */
	@Test
	public void groupsSorted() throws Exception {
		String[] names = { "ул.12", "1.06.2024", "ул.5", "01.05.2024" };
		StringBuilder store = new StringBuilder("[");
		// Builds a store of four groups with empty attributes and no trees.
		for (String name : names)
			store.append(store.length() > 1 ? "," : "").append("[{'attributes':{},'number':'").append(name).append("'},[]]");
		Dialog groups = groups(open(store + "]"));
		String shown = "";
		for (int i = 0; i < names.length; i++)
			shown += ((TextView) row(groups, i).findViewById(R.id.property)).getText() + ";";
		assertEquals("01.05.2024;1.06.2024;ул.5;ул.12;", shown);
	}

	@Test
	public void recordAndEditTrees() throws Exception {
		MapViewActivity map = open(GROUP);
		row(groups(map), 0).findViewById(R.id.property).performClick(); // record this group
		assertTrue(AppConfig.treeRecorder.isRecording() && map.findViewById(R.id.panel_tracking).isShown());
		// Advances the main looper 31 seconds, then reports a position midway between the two
		// stored trees.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		AppRunner.fix(53.6175, 27.065, 4);
		map.findViewById(R.id.menu_tracking_capture).performClick();
		Dialog tree = ShadowDialog.getLatestDialog();
		// The next tree number is expected to be 9, after the stored 7 and 8, and the new tree
		// takes the current position as its Координаты.
		assertEquals("9", value(tree, 0));
		tree.findViewById(R.id.add).performClick();
		assertTrue(read(AppConfig.treeRecorder.file).contains("{'latitude':53.6175,'longitude':27.065,"
				+ "'attributes':{'№ Дерева':'9','Координаты':'53.6175;27.065','Порода':'дуб'}}"));

		Point p = AppRunner.pixel(new GeoPoint(53.6185, 27.067));
		assertEquals(0xffb23a1e, AppRunner.draw(AppConfig.mapView).getPixel(p.x, p.y)); // drawable/damaged_tree on tree №8

		// Tapping an existing tree opens it for editing instead of adding one.
		AppRunner.tap(new GeoPoint(53.6165, 27.063)); // a tap on tree №7 edits it
		tree = ShadowDialog.getLatestDialog();
		assertEquals("7", value(tree, 0));
		((Spinner) row(tree, 2).findViewById(R.id.values)).setSelection(1);
		AppRunner.idle();
		tree.findViewById(R.id.add).performClick();
		assertTrue(read(AppConfig.treeRecorder.file).contains("'№ Дерева':'7','Порода':'ель','Координаты':'53.6165;27.063'"));

		map.onBackPressed();
		AppRunner.yes(); // "Закончить запись?"
		// Confirming the back press stops recording and hides the tracking panel.
		assertFalse(AppConfig.treeRecorder.isRecording() || map.findViewById(R.id.panel_tracking).isShown());
	}

	@Test
	public void reportZoomAndDelete() throws Exception {
		MapViewActivity map = open(GROUP);
		Dialog groups = groups(map);
		row(groups, 0).findViewById(R.id.action).performClick();
		assertEquals("Отчет сохранен в папку Formap/Отчёты", ShadowToast.getTextOfLatestToast());
		// Matches writeReport: four group lines, a blank line, the header in attribute order, then
		// each tree with six decimals; cells are empty for Координаты, which the stored trees
		// lack, and for Порода of tree 8.
		assertEquals("Группа\tГ7\r\nЛесничество\tМинское\r\nКвартал\t12\r\nВыдел\t5\r\n\r\nШирота\tДолгота\t№ Дерева\tКоординаты\tПорода\r\n"
				+ "53.616500\t27.063000\t7\t\tдуб\r\n53.618500\t27.067000\t8\t\t\r\n", read(new File(AppConfig.reportsDir, "Г7.txt")));
		row(groups, 0).findViewById(R.id.action2).performClick(); // zoom to the group
		AppRunner.idle();
		// The zoom centres on the middle of the two trees: (53.6165 + 53.6185) / 2 = 53.6175 and
		// (27.063 + 27.067) / 2 = 27.065.
		assertEquals(53.6175, AppConfig.mapView.getMapCenter().getLatitude(), 1e-4);
		assertEquals(27.065, AppConfig.mapView.getMapCenter().getLongitude(), 1e-4);
		// The list is reopened before deleting; afterwards it is empty and the store file holds
		// only {}.
		row(groups = groups(map), 0).findViewById(R.id.extra_action).performClick();
		assertEquals(0, ((RecyclerView) groups.findViewById(R.id.items)).getAdapter().getItemCount());
		assertEquals("{}", read(AppConfig.treeRecorder.file));
	}

	/** The demo map in a new process, with a GPS fix; STORE is the groups file, if any. */
	private static MapViewActivity open(String store) throws Exception {
		// Recorder statics would otherwise carry over between tests in the same process.
		TreeRecorder.instance = null;
		FileStore.recording = false;
		StartActivity start = AppRunner.start();
		if (store != null) {
			File file = new File(start.getFilesDir(), "app.tree.cache.TreeRecorder/app.tree.cache.TreeRecorder.txt");
			file.getParentFile().mkdirs();
			// Written before the map opens, with single quotes turned into JSON double quotes.
			Files.write(file.toPath(), store.replace('\'', '"').getBytes("UTF-8"));
		}
		MapViewActivity map = AppRunner.openMap(start, "Учебное_хозяйство_А_2019");
		// One GPS satellite used for the position is reported, then a position on tree 7.
		GnssStatus.Builder sky = new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 40, 45, 90, true, true, true, false, 0, false, 0);
		LegacyGpsStatusShadow.simulate(GpsStatus.GPS_EVENT_SATELLITE_STATUS, sky.build(), 1000);
		AppRunner.fix(53.6165, 27.063, 5);
		return map;
	}

	/** Action menu, item 7 "Поврежденные деревья": the list of groups. */
	private static Dialog groups(MapViewActivity map) {
		map.findViewById(R.id.top_menu_savepoint).performClick();
		AppRunner.idle();
		// Item 7 of the action menu opens the group list, returned as the latest dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		AppRunner.idle();
		return ShadowDialog.getLatestDialog();
	}

	private static View row(Dialog dialog, int pos) {
		RecyclerView list = dialog.findViewById(R.id.items);
		// Scrolling and idling first get the row laid out, since findViewHolderForAdapterPosition
		// gives null for a position without a bound view.
		list.scrollToPosition(pos);
		AppRunner.idle();
		return list.findViewHolderForAdapterPosition(pos).itemView;
	}

	private static String value(Dialog dialog, int pos) {
		return ((TextView) row(dialog, pos).findViewById(R.id.value)).getText().toString();
	}

	private static String read(File file) throws Exception {
		// Double quotes become single quotes to match the expected strings.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8").replace('"', '\'');
	}
}
