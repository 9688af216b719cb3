/*
 * Starts the splash activity and draws it together with its latest dialog. Then it starts the main
 * activity, waits until the start ResultFragment's list has rows, and draws that too. Each picture
 * is written out as a PNG. Native graphics mode makes the bitmaps hold real pixels.
 */
package hu.dalronor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import hu.dalronor.ui.SplashActivity;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.ResultFragment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app under Robolectric against the stand-in server, the
 * splash screen with its alert, then the main activity behind it, and writes a PNG of each to
 * target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void run() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		screenshot(splash, latestDialog(), "target/splash.png");

		ProfessionFragmentActivity main = startApp();
		final ResultFragment start = (ResultFragment) content(main);
		// Background downloads fill the list, so a screenshot taken earlier would show it empty.
		waitUntil("the start page", () -> start.getListAdapter() != null && start.getListAdapter().getCount() > 0);
		screenshot(main, null, "target/main.png");
	}

	private static void screenshot(Activity activity, Dialog dialog, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap is the size of the activity's decor view, which must already be laid out with
		// a nonzero size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(root, canvas, 0, 0);
		if (dialog != null) {
			View dialogRoot = dialog.getWindow().getDecorView();
			// The dialog window is measured 20 px narrower than the screen and at most its height,
			// then drawn 10 px in and centred vertically. For example, a screen 800 high and a
			// dialog 300 high put it at y 250.
			dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() - 20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
			draw(dialogRoot, canvas, 10, (root.getHeight() - dialogRoot.getMeasuredHeight()) / 2);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private static void draw(View view, Canvas canvas, int x, int y) {
		// The view is laid out at its measured size before drawing, and save and restore keep the
		// translation from affecting later draws.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		canvas.save();
		canvas.translate(x, y);
		view.draw(canvas);
		canvas.restore();
	}
}
