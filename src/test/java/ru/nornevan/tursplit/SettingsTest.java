/*
 * Robolectric tests that drive the settings screen of MainActivity. They check that preference
 * changes last across a restart, and that the journal, database and user statistics entries
 * produce the expected dialogs, intents and files. They also check that remote-config version
 * values either offer an update or stop the event list from loading. Each test starts the app
 * through AppRun with an email, opens SettingsFragment from the options menu and taps preferences
 * by key. tearDown clears the version properties, stops the local HTTP server if one was started
 * and closes the app, so each test starts fresh.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;
import com.torvenex.for_ev_a.mlib.mCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Local HTTP server created by serveApk; it stays null in tests that serve nothing, which is
	 * why tearDown checks it before stopping it.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// As on a device, Documents lies under the external storage root that FileProvider's external-path names.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
	}

	@After
	public void tearDown() throws Exception {
		// The version tests set these properties, and System properties live for the whole JVM, so
		// clearing them keeps one test's override out of the next.
		System.clearProperty("remoteconfig.recomended_app_version");
		System.clearProperty("remoteconfig.minimum_app_version");
		System.clearProperty("remoteconfig.app_download_stable");
		// stop(0) shuts the server down without waiting for open exchanges to finish.
		if (server != null) server.stop(0);
		AppRun.close();
	}

	/**
	 * Opens settings through the same menu item a user taps and runs the main looper. It then
	 * drops the activities started on the way, so a later getNextStartedActivity sees only what
	 * the test itself triggered. The cast assumes the settings fragment now fills content_main.
	 */
	private static SettingsFragment settings(MainActivity a) {
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_settings));
		AppRun.idle();
		shadowOf(a).clearNextStartedActivities();
		return (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_main);
	}

	/**
	 * Finds a preference by key, clicks it as a user would and idles so the toggle, dialog or
	 * intent is in place. It returns the preference so its state can be checked; an unknown key
	 * gives null and a NullPointerException here.
	 */
	private static Preference click(SettingsFragment s, String key) {
		Preference p = s.findPreference(key);
		p.performClick();
		AppRun.idle();
		return p;
	}

	/**
	 * Joins every text in the dialog's window, one per line, so a test can search the content
	 * without knowing the dialog's layout.
	 */
	private static String dialogText(AlertDialog d) {
		return String.join("\n", AppRun.texts(d.getWindow().getDecorView()));
	}

	@Test
	public void preferencesKeepTheirValuesAndTheAppFollowsThem() throws Exception {
		// The keep-screen-on flag is set at the first start, so that preference starts out on; one
		// click turns it off, and the same holds for notification sound.
		MainActivity a = AppRun.start("set@example.com");
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		SettingsFragment s = settings(a);
		assertFalse(((TwoStatePreference) click(s, "pref_visuals_keepscreenon")).isChecked());
		assertFalse(((TwoStatePreference) click(s, "pref_notifications_sound")).isChecked());
		// The stable-update share starts an ACTION_SEND whose text ends with the download address.
		click(s, "pref_update_stable_share");
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://app.example/app-release.apk"));

		// Started again, the app keeps both choices and no longer holds the screen on.
		a = AppRun.start("set@example.com");
		// With the preference off, the second start leaves FLAG_KEEP_SCREEN_ON clear, so the
		// masked value is 0.
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		s = settings(a);
		assertFalse(((TwoStatePreference) s.findPreference("pref_visuals_keepscreenon")).isChecked());
		assertFalse(((TwoStatePreference) s.findPreference("pref_notifications_sound")).isChecked());
		// Delete confirmation is only for an active master; others see it locked and switched on.
		assertFalse(s.findPreference("pref_deleteconfirmation").isEnabled());
		// This user was never given master rights, so the user statistics entry stays hidden.
		assertFalse(s.findPreference("pref_users_stats").isVisible());
	}

	@Test
	public void journalOpensSharesAndStartsAnew() throws Exception {
		MainActivity a = AppRun.start("journal@example.com");
		// Documents lies under the external storage root set in setUp, so the file written here
		// and the shared content URI resolve to the same folder.
		File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		docs.mkdirs();
		File journal = new File(docs, "journal.txt");
		// One semicolon-separated journal line, so opening shows it and cleaning has content to
		// keep.
		Files.write(journal.toPath(), "12:00:00.0; ТК 1; 7; Старт;\n".getBytes(StandardCharsets.UTF_8));
		SettingsFragment s = settings(a);

		click(s, "pref_journal_open");
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains("ТК 1; 7; Старт;"));

		click(s, "pref_journal_share");
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share hands the file over through FileProvider: the authority is the package name
		// plus .fileprovider, and documents is the name under which that folder is exposed.
		assertEquals("content://ru.nornevan.tursplit.fileprovider/documents/journal.txt",
				share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// Cleaning removes journal.txt but first keeps its content in a new file named journal_
		// plus underscore-separated time fields; the hour field may have one or more digits.
		// Exactly one such file must appear.
		click(s, "pref_journal_clean");
		assertFalse(journal.exists());
		File[] kept = docs.listFiles((d, n) -> n.matches("journal_\\d{4}_\\d\\d_\\d\\d_\\d+_\\d\\d_\\d\\d\\.txt"));
		assertEquals(1, kept.length);
		assertTrue(new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8).contains("Старт"));
	}

	@Test
	public void statisticsShowCountersAndForMastersWhoIsOnline() throws Exception {
		MainActivity a = AppRun.start("stats@example.com");
		// Writing pr = M into the current user's document under U gives master rights. The
		// training event is then opened and master mode switched on, which is what enables the
		// delete confirmation below.
		FirebaseFirestore.getInstance().collection("U").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
				.update("pr", "M");
		AppRun.idle();
		((RecyclerView) a.findViewById(R.id.event_listbox_listview)).getChildAt(0).performClick();
		AppRun.idle();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_master));
		AppRun.idle();
		SettingsFragment s = settings(a);
		assertTrue(s.findPreference("pref_deleteconfirmation").isEnabled());

		// The database statistics dialog reports a writeCount, and writing one team must raise it
		// by exactly one.
		int writes = writeCount(s);
		cTeam t = new cTeam(a.selectedEvent);
		t.name = "9";
		t.Write();
		AppRun.idle();
		assertEquals(writes + 1, writeCount(s));

		// Only with master mode active is the users statistics entry visible, and its dialog lists
		// the signed-in user and the training event.
		assertTrue(click(s, "pref_users_stats").isVisible());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) d.findViewById(R.id.layout_stats_users)).getText().toString().contains("stats@example.com"));
		assertTrue(((TextView) d.findViewById(R.id.layout_stats_events)).getText().toString().contains("Мои Тренировки"));
	}

	/**
	 * Opens database statistics and takes the number after "writeCount = " from the dialog text;
	 * (?s) lets .* cross line breaks. If that phrase is missing, replaceAll returns the text
	 * unchanged and parseInt throws.
	 */
	private int writeCount(SettingsFragment s) {
		click(s, "pref_database_stats");
		return Integer.parseInt(dialogText(ShadowAlertDialog.getLatestAlertDialog()).replaceAll("(?s).*writeCount = (\\d+).*", "$1"));
	}

	/**
	 * Serves the given bytes at /app.apk on a loopback port the OS picks (port 0) and returns the
	 * full URL. The server is kept in the field so tearDown can stop it.
	 */
	private String serveApk(byte[] apk) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sends the exact byte count as the content length, then writes the body and closes the
		// exchange.
		server.createContext("/app.apk", x -> {
			x.sendResponseHeaders(200, apk.length);
			x.getResponseBody().write(apk);
			x.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedIntoTheInstaller() throws Exception {
		byte[] apk = {'P', 'K', 3, 4, 1, 2};
		// A recommended version far above the running one makes the app offer the update at start.
		// The minimum is left unset, so the version stays valid.
		System.setProperty("remoteconfig.app_download_stable", serveApk(apk));
		System.setProperty("remoteconfig.recomended_app_version", "99999");
		MainActivity a = AppRun.start("update@example.com");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogText(d).contains("Доступно обновление"));
		assertTrue(mCommon.versionIsValid());

		shadowOf(a).clearNextStartedActivities();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The download completes asynchronously, so the loop idles up to 50 times until the
		// installer intent appears instead of relying on a single idle.
		for (int i = 0; i < 50 && install == null; i++) {
			AppRun.idle();
			install = shadowOf(a).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		// The package is saved as temp/app.apk in the cache directory and handed to the installer
		// through the same FileProvider authority under the temp name.
		assertEquals("content://ru.nornevan.tursplit.fileprovider/temp/app.apk", install.getData().toString());
		assertArrayEquals(apk, Files.readAllBytes(new File(a.getCacheDir(), "temp/app.apk").toPath()));
	}

	@Test
	public void belowTheMinimumVersionTheAppIsMarkedInvalidAndLoadsNothing() throws Exception {
		// A minimum version above the running one marks the app invalid, and the event list then
		// stays empty, so the training event is absent.
		System.setProperty("remoteconfig.minimum_app_version", "99999");
		MainActivity a = AppRun.start("old@example.com");
		assertFalse(mCommon.versionIsValid());
		assertFalse(AppRun.texts(a.findViewById(R.id.event_listbox_listview)).contains("Мои Тренировки"));
	}
}
