package ru.nornevan.tursplit;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.nornevan.tursplit.activities.MainActivity;

/**
 * The README's start: mvn test -Dtest=StartRun [-Demail=...]. Starts the app, signs in, prints
 * what the screen shows and writes target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
	@Test
	public void run() throws Exception {
		MainActivity a = AppRun.start(System.getProperty("email", "judge@example.com"));
		View root = a.getWindow().getDecorView();
		System.out.println("Toolbar: " + a.getSupportActionBar().getTitle());
		for (String t : AppRun.texts(root)) System.out.println("Screen: " + t);
		AppRun.screenshot(root, "target/start-screenshot.png");
		AppRun.close();
	}
}
