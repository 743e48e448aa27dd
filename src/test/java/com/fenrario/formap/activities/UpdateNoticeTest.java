/*
 * Checks the update dialog that a notice served over https brings at start. notice() writes the
 * text under the StubServer root at the notice's host path, where the server hands it out, and
 * updateDialog() finds the showing dialog by its title or gives null. Each test writes its notice
 * before starting the app. removeNotice() deletes the file and clears NoticeLoader.noticeText
 * afterwards, so the next test starts with neither.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.util.NoticeLoader;

import com.fenrario.formap.AppRunner;
import com.fenrario.formap.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** Job 5: a notice dated after 31.03.2021 brings the update dialog; "Скачать" opens the download, "Скачать позже" closes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

	private static File notice(String text) throws Exception {
		File file = new File(StubServer.start(), "notices.example/V2GIS_M.txt");
		file.getParentFile().mkdirs();
		// The text is written in windows-1251, so the assertions on the shown message hold only if
		// the app reads the notice in that charset.
		Files.write(file.toPath(), text.getBytes("windows-1251"));
		return file;
	}

	private static Dialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && "Доступно обновление".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return dialog;
			}
		}
		return null;
	}

	@After
	public void removeNotice() throws Exception {
		// notice("") also starts the server if needed and returns the file, which is all that is
		// wanted here before deleting it.
		notice("").delete();
		NoticeLoader.noticeText = null;
	}

	@Test
	public void newerNoticeOffersDownload() throws Exception {
		// A notice dated exactly 31.03.2021 must not bring the dialog; only a later date does.
		notice("31.03.2021\r\nВерсия 2.2.");
		AppRunner.start();
		assertNull(updateDialog());

		String text = "15.06.2021\r\nДоступна новая версия программы.";
		notice(text);
		StartActivity start = AppRunner.launch();
		Dialog dialog = updateDialog();
		assertEquals(text, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.btn_update).performClick();
		Intent download = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://downloads.example/files/app2_o.apk", download.getDataString());
		assertFalse(dialog.isShowing());

		start = AppRunner.launch();
		dialog = updateDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void noticeWithPlainLineEndsIsShown() throws Exception {
		String text = "15.06.2021\nДоступна новая версия программы.";
		notice(text);
		AppRunner.start();
		assertEquals(text, ((TextView) updateDialog().findViewById(R.id.message)).getText().toString());
	}
}
