/*
 * Runs the app so that its screens can be looked at, with no assertions. It calls start() on fresh
 * storage, saves a screenshot of the start screen and prints the list titles with their positions.
 * When the open property names an entry, it taps that entry and saves a screenshot of the map
 * screen. Unlike AppRunner.openMap, nothing opens the map file before the tap.
 */
package com.fenrario.formap;

import android.widget.ListView;
import android.widget.TextView;

import com.fenrario.formap.activities.MapViewActivity;
import com.fenrario.formap.activities.StartActivity;

import d.b.a.item.BaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric (README): writes the start screen to target/screenshots/start.png,
 * prints its list and, with -Dopen=NAME, taps that entry and writes the map screen to map.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		StartActivity start = AppRunner.start();
		System.out.println("Screen: " + start.getTitle() + " -> " + AppRunner.screenshot(start, "start"));
		ListView list = start.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  [" + i + "] " + ((BaseItem) list.getItemAtPosition(i)).title);
		}
		// Without the property, the run ends after the start screen.
		String open = System.getProperty("open");
		if (open == null) {
			return;
		}
		// Matching is on the exact title; the first match is opened and the test returns.
		for (int i = 0; i < list.getCount(); i++) {
			if (((BaseItem) list.getItemAtPosition(i)).title.equals(open)) {
				list.performItemClick(list.getChildAt(i), i, i);
				AppRunner.idle();
				MapViewActivity map = AppRunner.next(start, MapViewActivity.class);
				System.out.println("Screen: " + map.getTitle() + " -> " + AppRunner.screenshot(map, "map"));
				return;
			}
		}
		// An unknown name is only printed, so the run still passes.
		System.out.println("No entry " + open);
	}
}
