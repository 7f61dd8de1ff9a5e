/*
 * Smoke test: after sign-in, the event list shows the training event Мои Тренировки; the app is
 * closed after each test.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.nornevan.tursplit.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void closeApp() {
		AppRun.close();
	}

	@Test
	public void signedInUserSeesTheTrainingEvent() throws Exception {
		MainActivity a = AppRun.start("start@example.com");
		assertTrue(AppRun.texts(a.findViewById(R.id.event_listbox_listview)).contains("Мои Тренировки"));
	}
}
