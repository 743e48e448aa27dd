/*
 * Exports the visible points and the visible tracks of the shown folder and compares the written
 * text files. export() opens the list screen from a map button, presses its export button and
 * reads the file back as UTF-8 with the fixed header stripped, leaving only the waypoint rows.
 * Each export is followed by a toast giving how many were saved of how many.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.*;

import app.util.AppConfig;
import com.fenrario.formap.*;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Job 32: the visible points or tracks of the folder shown are written as text files. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/**
	 * The header removed here is the exact CRLF-separated text the export writes first; if its
	 * wording changes the replace does nothing and the assertions fail on the extra lines.
	 */
	private static String export(MapViewActivity map, int button, Class<? extends android.app.Activity> type, String file) throws Exception {
		map.findViewById(button).performClick();
		AppRunner.next(map, type).findViewById(R.id.btn_export).performClick();
		return new String(Files.readAllBytes(Paths.get(AppConfig.formapDir + file)), "UTF-8")
				.replace("Datum\tWGS 84\r\n\r\nHeader\tName\tTime\tType\tPosition\tAccuracy\tManual\r\n\r\n", "");
	}

	@Test
	public void exportVisiblePointsAndTracks() throws Exception {
		// two points at the root, the second hidden
		var map = AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019", file -> {
			// Coordinates are degrees times a million, accuracy is the literal 4, and the sixth
			// parameter is the flag that the second row sets to 0 to hide the point.
			String insert = "INSERT INTO Points VALUES (?, ?, ?, ?, 4, ?, 0, ?, '', -1)";
			file.execSQL(insert, new Object[] { 2, "Ель", 53616725, 27063900, 1560000000000L, 1 });
			file.execSQL(insert, new Object[] { 3, "Сосна", 53617000, 27063900, 1560000000000L, 0 });
		});

		// Latitude 53616725 becomes 53.616725°, and 0.616725 × 60 = 37.0035 minutes, written as
		// 37.004; longitude 0.0639° × 60 gives 03.834. Accuracy 4 is written as 4.0.
		assertEquals("Waypoint\tЕль\t08.06 13:20\tUser Waypoint\tN53 37.004 E27 03.834\t4.0\t0\r\n",
				export(map, R.id.btn_tracking, PointsActivity.class, "Точки/Учебное_хозяйство_А_2019/Ель.txt"));
		// "1 из 2" counts the hidden point among the candidates but writes only the visible one.
		assertEquals("Сохранено точек: 1 из 2\r\nПапка: Formap\\Точки\\ на карте памяти", ShadowToast.getTextOfLatestToast());
		// Only the tail of the track file is checked: its last two waypoints.
		assertTrue(export(map, R.id.btn_coordinates, TracksActivity.class, "Треки/Учебное_хозяйство_А_2019/Маршрут 1.txt")
				.endsWith("\t08.06 13:21\tUser Waypoint\tN53 36.990 E27 03.690\t5.0\t0\r\nWaypoint\t2\t08.06 13:22\tUser Waypoint\tN53 37.038 E27 03.780\t5.0\t0\r\n"));
		assertEquals("Сохранено треков: 1 из 1\r\nПапка: Formap\\Треки\\ на карте памяти", ShadowToast.getTextOfLatestToast());
	}
}
