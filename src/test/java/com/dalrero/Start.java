/*
 * Launches MainActivity through AppSteps.startMain, which waits for the licence check's loading
 * dialog to close. It then prints the title and message of the alert on top, or the menu texts
 * when nothing covers the list. Finally it draws the window, with any shown dialog centred over
 * it, into one bitmap saved as a PNG.
 */
package com.dalrero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalrero.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user does, from a fresh install: MainActivity under Robolectric. Prints what
 * shows on top and writes target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// startMain fails the test if Loading... still shows after its 20-second wait, so the rest
		// only ever sees the screen that the check left.
		MainActivity activity = AppSteps.startMain();
		AlertDialog dialog = AppSteps.dialog();
		// dialog() gives null both when no alert was ever shown and when the latest one is
		// dismissed, so the list is printed only when no dialog covers it.
		if (dialog != null) {
			System.out.println("Dialog: " + AppSteps.title(dialog));
			System.out.println(AppSteps.message(dialog));
		} else {
			System.out.print(AppSteps.texts(activity.getListView()));
		}
		File png = new File("target/start.png");
		screenshot(activity.getWindow().getDecorView(), dialog, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void screenshot(View decor, Dialog dialog, File png) throws Exception {
		// Bitmap.createBitmap throws on a zero width or height, so this needs the decor view to
		// have been laid out by setup().
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			// This centres the dialog's window: a 1080-wide decor with a 900-wide dialog shifts it
			// right by (1080 - 900) / 2 = 90 pixels.
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// mkdirs creates the target folder when it is missing, and PNG is lossless, so the quality
		// value of 100 has no effect.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
