package com.lorlenex.flashLight.ledtorchlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.lorlenex.ledtorchlight.R;

/**
 * Starts the app in its host, not part of the test run: MainActivity under Robolectric on a
 * device with a camera flash, a battery reading and a screen brightness. Draws the torch screen to
 * target/torch-screen.png and, after a tap on the settings button, the settings screen to
 * target/settings-screen.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivityTest.device();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		draw(main, "target/torch-screen.png");
		main.findViewById(R.id.imageViewSettings).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		draw(Robolectric.buildActivity(SettingsUser.class, settings).setup().get(),
				"target/settings-screen.png");
	}

	private static void draw(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drew " + file);
	}
}
