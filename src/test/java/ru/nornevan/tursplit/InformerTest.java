/*
 * Robolectric tests for the informer service and its notification. The first test signs in through
 * AppRun and switches the notifications setting on. It then reopens the event so the app itself
 * starts the service, and runs that intent by hand. Next it starts team 1 at a KP whose kvsc was
 * changed, and polls with waitFor until the notification title counts the team and a toast
 * appears. The second test starts the service directly and checks the channel its notification is
 * posted to. After every test the informer is stopped and the app closed.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.cKp;

@RunWith(RobolectricTestRunner.class)
public class InformerTest {
	@After
	public void stopInformer() {
		// The informer is stopped before the app is closed, so its loop from this test does not
		// keep posting notifications or toasts into the next one.
		InformerIntent.Stop();
		AppRun.close();
	}

	@Test
	public void informerCountsTeamsAtWorkAndWarnsWhenTheControlTimePasses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity a = AppRun.start("informer@example.com");
		// With the setting off, opening the event stops the informer; it must run again once the setting is on.
		AppRun.openFirst(a, R.id.event_listbox_listview);
		a.findViewById(R.id.navigation_bottom_anotherevent).performClick();
		AppRun.idle();
		// commit() writes synchronously, so the setting is stored before the event is opened again
		// and the app reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_notifications_intent), true).commit();
		AppRun.openFirst(a, R.id.event_listbox_listview);
		// Robolectric records started services without running them, so the intent the app sent is
		// taken from the shadow application and driven through create and startCommand by hand.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(InformerIntent.class, service).create().startCommand(0, 1);

		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		kp.kvsc = 3;
		// The changed kvsc is written before the KP screen opens and team 1 starts, so the screen
		// and the informer read the new value.
		kp.Write();
		a.findViewById(R.id.navigation_header_kp).performClick();
		AppRun.openFirst(a, R.id.navigation_boddy_list_kp);
		KpWorkTest.start(a, "1");

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polled rather than checked once, because the informer updates from its own thread; the
		// title must end with the count of teams at work, here 1 of 1.
		assertTrue(waitFor(() -> {
			Notification n = shadowOf(nm).getNotification(1337);
			return n != null && String.valueOf(shadowOf(n).getContentTitle()).endsWith("в работе 1 из 1");
		}));
		// the warning comes in the 5 s after the control time
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("кв вышло")));
	}

	/** The informer's loop refreshes about every 6 s on its own thread. */
	static boolean waitFor(Supplier<Boolean> condition) throws InterruptedException {
		// Up to 100 rounds of 100 ms, about 10 s of real time, which covers more than one 6 s
		// refresh of the loop.
		for (int i = 0; i < 100; i++) {
			// Idling first runs what the loop posted to the main looper, such as toasts, before
			// the condition is read.
			AppRun.idle();
			if (condition.get()) return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** The counts notification goes to a channel that shows it. */
	@Test
	public void countsNotificationIsOnAShownChannel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.start("channel@example.com");
		// Started from a plain explicit intent with no event opened, so the notification checked
		// is the one the service posts on start.
		Robolectric.buildService(InformerIntent.class, new Intent(app, InformerIntent.class)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1337);
		// The channel is looked up by the notification's own channel id; importance NONE would
		// mean the channel hides it.
		assertTrue(nm.getNotificationChannel(n.getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
	}
}
