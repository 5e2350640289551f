/*
 * Checks how the app's expansion-file step handles a good archive, a missing file and a file that
 * is not a zip. Each test writes the file before the activity starts, then polls for the resulting
 * dialogs and files. Dialogs are told apart by the order in which ShadowDialog recorded them, with
 * the wait dialog first.
 */
package com.weltarix.kitchenpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The expansion file, 4 s after the start. */
@RunWith(RobolectricTestRunner.class)
public class ObbTest {
	private File obb;
	private File unzipped;

	@Before
	public void paths() {
		String pkg = "com.weltarix.kitchenpuzzle";
		// The test puts the file at main.1.<package>.obb under Android/obb/<package> on external
		// storage, where the app looks for it.
		obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		obb.getParentFile().mkdirs();
		// files/obb is where the archive is expected to be unpacked.
		unzipped = new File(RuntimeEnvironment.getApplication().getFilesDir(), "obb");
	}

	@Test
	public void unpacksTheObbIntoFilesAndDeletesIt() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			zip.putNextEntry(new ZipEntry("sounds/"));
			zip.putNextEntry(new ZipEntry("levels/1.json"));
			zip.write("{\"level\":1}".getBytes(StandardCharsets.UTF_8));
		}
		// A file left over from before must be gone afterwards, which shows the folder is cleared
		// before unpacking.
		File earlier = new File(unzipped, "earlier.txt");
		earlier.getParentFile().mkdirs();
		earlier.createNewFile();

		GameTestSupport.start();
		// Done means the obb file is deleted, the wait dialog was the only dialog ever shown, and
		// it has been closed.
		GameTestSupport.waitFor(() -> !obb.exists() && ShadowDialog.getShownDialogs().size() == 1 && !waitDialog().isShowing());
		assertEquals("Extracting expansion files, Please wait a moment...", shadowOf(waitDialog()).getMessage().toString());
		assertEquals("{\"level\":1}", new String(Files.readAllBytes(new File(unzipped, "levels/1.json").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(unzipped, "sounds").isDirectory());
		assertFalse(earlier.exists());
	}

	@Test
	public void saysWhenTheObbIsNotFound() throws Exception {
		GameTestSupport.start();
		GameTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Not found expansion file, Please download again from google play.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void brokenObbClosesTheWaitAndSaysExtractionFailed() throws Exception {
		// Plain text bytes make ZipFile throw, so extraction fails after the wait dialog has
		// opened.
		Files.write(obb.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));

		GameTestSupport.start();
		GameTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		// Two dialogs mean the wait dialog followed by the failure alert; the wait dialog must be
		// closed and only the alert left open.
		assertFalse(waitDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Extracting expansion files failed."));
	}

	private static ProgressDialog waitDialog() {
		Dialog first = ShadowDialog.getShownDialogs().get(0);
		return (ProgressDialog) first;
	}
}
