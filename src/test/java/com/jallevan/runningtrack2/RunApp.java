package com.jallevan.runningtrack2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: Robolectric is the app's host here. It starts the app as the launcher does, lets it
 * run past the loading screen and saves the screen as target/screen.png.
 * Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	/** Starts the launcher activity from the manifest's MAIN/LAUNCHER intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
		// What a device's decoder reports for each raw sound: a short clip, ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Frames come at the display's pace, as the clock moves, not all at once.
		ShadowChoreographer.setPaused(true);
		Context context = RuntimeEnvironment.getApplication();
		// Built from the manifest's MAIN/LAUNCHER entry; null when there is none, and the next
		// line then fails.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, postCreate and resume and makes the window visible.
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** Lets time pass with a frame every 16 ms, as a display draws them. */
	static void idle(long millis) {
		// The last step is shortened so exactly millis pass: idle(40) steps 16, 16 and 8, and
		// idle(0) runs nothing.
		for (long passed = 0; passed < millis; passed += 16) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - passed)));
		}
	}

	@Test
	public void run() throws Exception {
		Activity activity = launch().get();
		// Six seconds take the app past its loading screen before the capture.
		idle(6000);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory; under Maven that is the module root, whose target
		// folder exists by then.
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + file.getAbsolutePath());
	}
}
