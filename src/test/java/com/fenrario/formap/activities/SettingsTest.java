/*
 * Checks where settings come from at startup. With fresh storage, a JSON settings.fmp built by
 * writeSettings is imported on the first launch, giving compass off, 25 m, cursor 2 and the
 * Topomapper tile source. The file is then rewritten with the compass on, and the SECURE
 * preferences are given 50 m. The second launch must keep the compass off and report 50, so the
 * preferences and not the file are read. The tile provider and the static cursor and sort values
 * are restored in finally so that they do not carry into other tests.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import app.map.layers.ProviderConfig;
import app.map.layers.TileManager;
import app.map.layers.TileType;
import app.util.Settings2;
import app.util.Settings2.SettingKey;

import com.fenrario.formap.AppRunner;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the first start imports Formap/settings.fmp, later starts read the SECURE preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Setting names as the file stores them; each is written with a leading underscore.
	 */
	private static final String[] KEYS = { "TileSource", "TilesVisible", "OnlineTiles", "DrawFill", "Halo", "Gps",
			"WiFi", "Position", "Accuracy", "GpsUpdateRate", "GpsDistance", "Hunting", "Compass", "Scalebar", "Toolbar",
			"Labels", "TapCoordinates", "RotatePhoto", "GpsState", "ShowMoneyWarning", "Tips", "WriteLog",
			"ShowTileIndex" };

	/** A settings file as another phone saved it: every setting on, the compass as given, 25 m distance. */
	private static void writeSettings(File formap, int compass) throws Exception {
		// LinkedHashMap keeps insertion order, so the JSON keys come out in the same order on
		// every run. The later puts of _Compass and _GpsDistance overwrite the 1 written by the
		// loop.
		Map<String, Object> prefs = new LinkedHashMap<>();
		for (String key : KEYS) {
			prefs.put("_" + key, 1);
		}
		prefs.put("_Compass", compass);
		prefs.put("_GpsDistance", 25);
		prefs.put("cursor", 2);
		prefs.put("sort", 1);
		prefs.put("tilename", "Topomapper");
		prefs.put("tiletype", 0);
		Files.write(new File(formap, "settings.fmp").toPath(), new Gson().toJson(prefs).getBytes("UTF-8"));
	}

	@Test
	public void firstStartImportsFileLaterStartsReadPreferences() throws Exception {
		ProviderConfig provider = TileManager.current;
		try {
			File formap = AppRunner.freshStorage();
			writeSettings(formap, 0);
			StartActivity start = AppRunner.launch();
			// 28 entries are expected even though KEYS names only 23, so the list size does not
			// follow the file's keys.
			assertEquals(28, Settings2.settingList.size());
			assertFalse(Settings2.isEnabled(SettingKey.Compass));
			assertEquals(25, (int) Settings2.getValue(SettingKey.GpsDistance));
			assertEquals(2, Settings2.cursorPos);
			assertEquals("Topomapper", TileManager.current.name);

			writeSettings(formap, 1);
			SharedPreferences secure = start.getSharedPreferences("SECURE", 0);
			// commit() writes synchronously, so 50 is stored before the next launch reads the
			// preferences.
			secure.edit().putInt("_GpsDistance", 50).commit();
			AppRunner.launch();
			assertEquals(28, Settings2.settingList.size());
			assertFalse(Settings2.isEnabled(SettingKey.Compass));
			assertEquals(50, (int) Settings2.getValue(SettingKey.GpsDistance));
			// The file's tiletype 0 must come back as TileType.Online, with the name still
			// Topomapper.
			assertEquals(TileType.Online, TileManager.current.type);
			assertEquals("Topomapper", TileManager.current.name);
		} finally {
			TileManager.setProvider(provider);
			Settings2.cursorPos = 0;
			Settings2.sortMode = 0;
		}
	}
}
