/*
 * Robolectric tests of the main menu: master mode and its items, the users list, demonstration
 * mode, loading and compacting events, the network toggle, error report, about, support, exit and
 * account change. They also cover the server clock offset on the KP screen and the presence tree.
 * Each test first calls open, which signs in through AppRun, may give the user "M" in Firestore,
 * and opens the first event. The field a then serves item, pick, toEventList and addDistance.
 * Dialogs are read through the latest AlertDialog, and the app is closed after each test.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextClock;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStore;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.fragments.EventSelect_Fragment;

/** J23 demonstration, J24 master mode and its items, J26 the small menu items, J28 the server clock. */
@RunWith(RobolectricTestRunner.class)
public class MasterTest {
	@After
	public void closeApp() {
		AppRun.close();
	}

	/**
	 * Set by open; the menu and navigation helpers all read it, so open must run before them.
	 */
	MainActivity a;

	/** Signs in, gives the user "M" when master, and opens the training event (which prepares the menu again). */
	MainActivity open(String email, boolean master) throws Exception {
		a = AppRun.start(email);
		// mergeFields("pr") writes only that field, leaving the rest of the user document in
		// collection "U" as it was.
		if (master)
			FirebaseFirestore.getInstance().collection("U").document(mUser.getCurrentUserID())
					.set(Collections.singletonMap("pr", "M"), SetOptions.mergeFields("pr"));
		AppRun.idle();
		((RecyclerView) a.findViewById(R.id.event_listbox_listview)).getChildAt(0).performClick();
		AppRun.idle();
		return a;
	}

	MenuItem item(int id) {
		// Read from the options menu Robolectric recorded for the activity.
		return shadowOf(a).getOptionsMenu().findItem(id);
	}

	/** Chooses a shown menu item. */
	void pick(int id) {
		// Visibility is asserted first, so choosing an item the menu hides fails the test instead
		// of being run.
		assertTrue(item(id).isVisible());
		a.onOptionsItemSelected(item(id));
		AppRun.idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void yes() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	void toEventList() {
		a.findViewById(R.id.navigation_bottom_anotherevent).performClick();
		AppRun.idle();
	}

	/** The title of the dialog that adding a distance in the drawer opens. */
	String addDistance() {
		// onClick is called on the activity directly with each header view, opening the add-new
		// entry for distances.
		a.onClick(a.findViewById(R.id.navigation_header_dist));
		a.onClick(a.findViewById(R.id.navigation_header_addnew));
		AppRun.idle();
		AlertDialog d = dialog();
		// Returns "distance" when the dialog holds the distance name field; otherwise it returns
		// the dialog's title, so any other dialog shows its own text in a failed assert.
		String r = d.findViewById(R.id.distance_askbox_name) != null ? "distance" : shadowOf(d).getTitle().toString();
		d.dismiss();
		return r;
	}

	@Test
	public void masterModeLiftsTrainingLimitsAndShowsMasterItems() throws Exception {
		open("master@example.com", true);
		assertTrue(item(R.id.menu_main_mastergroup).isVisible());

		pick(R.id.menu_main_master);
		assertEquals("Режим мастера активирован", ShadowToast.getTextOfLatestToast());
		// With master mode on, adding a distance opens the distance dialog itself.
		assertEquals("distance", addDistance());
		a.findViewById(R.id.navigation_header_view).performClick();
		AppRun.idle();
		// The event editor opened from the header is found under the tag "123"; its others tab
		// must show the master buttons.
		DialogFragment editor = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("123");
		editor.getView().findViewById(R.id.event_askbox_tab_others).performClick();
		assertTrue(editor.getView().findViewById(R.id.promptsevent_masterbuttons_layout).isShown());
		editor.dismiss();
		toEventList();
		assertTrue(item(R.id.menu_master_loadall).isVisible());
		assertTrue(item(R.id.menu_master_compact).isVisible());

		// Choosing the same item again switches master mode off, and load-all hides on the next
		// event list.
		pick(R.id.menu_main_master);
		assertEquals("Режим мастера отключен", ShadowToast.getTextOfLatestToast());
		toEventList();
		assertFalse(item(R.id.menu_master_loadall).isVisible());
	}

	@Test
	public void usersListOpensTheUserDialog() throws Exception {
		open("master@example.com", true);
		pick(R.id.menu_main_users);
		RecyclerView rows = dialog().findViewById(ru.nornevan.mlibrary.R.id.common_listbox_recyclerview);
		// The first row of the library's list shows the user as name with the e-mail in brackets.
		assertEquals("master (master@example.com)", AppRun.texts(rows).get(0).trim());
		rows.getChildAt(0).performClick();
		AppRun.idle();
		// The user dialog's first five texts are the user id, name, e-mail, the app's version code
		// and "онлайн".
		assertEquals(Arrays.asList(mUser.getCurrentUserID(), "master", "master@example.com", "" + mCommon.VersionCode(a), "онлайн"),
				AppRun.texts(dialog().getWindow().getDecorView()).subList(0, 5));
	}

	/** Sum of the half actions and penalties written at the KP: [starts, finishes, penalties]. */
	static int[] written(cKp kp) {
		int[] r = new int[3];
		// Counted from the KP's in-memory action list: started and finished actions, plus the sum
		// of penalty entries.
		for (cAction x : kp.actionList.list) {
			if (x.hasstarted()) r[0]++;
			if (x.hasfinished()) r[1]++;
			r[2] += x.halfPenalties.size();
		}
		return r;
	}

	@Test
	public void demonstrationWritesStartsFinishesAndPenaltiesUntilChosenAgain() throws Exception {
		open("master@example.com", true);
		Event e = a.selectedEvent;
		cKp kp = e.kpFReader.list.get(0);
		kp.kvsc = 1;
		kp.Write();
		cPenalties pen = new cPenalties(e);
		pen.name = "Касание";
		pen.Write();
		// Teams 3 to 100 are added, 98 more, so the demonstration has many unfinished teams to
		// pick from.
		for (int i = 3; i <= 100; i++) {
			cTeam t = new cTeam(e);
			t.name = "" + i;
			t.Write();
		}
		AppRun.idle();
		// The KP is taken again from the reader's list after the writes settle, and this object is
		// used for the counts.
		kp = e.kpFReader.list.get(0);

		pick(R.id.menu_master_demonstration_mode);
		yes();
		long deadline = System.currentTimeMillis() + 30000;
		int[] w = written(kp);
		// Polls for up to 30 s of real time until at least one start, one finish and one penalty
		// have been written.
		while ((w[0] == 0 || w[1] == 0 || w[2] == 0) && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
			AppRun.idle();
			w = written(kp);
		}
		assertTrue(w[0] > 0 && w[1] > 0 && w[2] > 0);

		// The running Demonstration is taken from the private field by reflection before stopping
		// it, so it can be driven once more below.
		Field f = MainActivity.class.getDeclaredField("demonstration");
		f.setAccessible(true);
		Demonstration running = (Demonstration) f.get(a);
		pick(R.id.menu_master_demonstration_mode);
		assertTrue(ShadowToast.showedToast("Режим демонстрации отключен"));
		w = written(kp);
		// Counts are taken right after the stop; 2.5 s later they must be unchanged.
		Thread.sleep(2500);
		AppRun.idle();
		assertEquals(Arrays.toString(w), Arrays.toString(written(kp)));

		// Stopping interrupts the tick's random pause; that is no error to report.
		int toasts = ShadowToast.shownToastCount();
		Thread.currentThread().interrupt();
		running.doOnce();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void demonstrationStopsWhenAllTeamsHaveFinished() throws Exception {
		open("master@example.com", true);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		kp.Read();
		for (cTeam t : a.selectedEvent.teamFReader.list) {
			// Every team of the event is started and finished at lap 1 before the demonstration
			// starts, leaving nothing to run.
			kp.findAction(t, 1).DoStart(a, false);
			AppRun.idle();
			kp.findAction(t, 1).DoFinish(a, false);
			AppRun.idle();
		}
		pick(R.id.menu_master_demonstration_mode);
		yes();
		long deadline = System.currentTimeMillis() + 10000;
		while (!ShadowToast.showedToast("Все команды финишировали!") && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			AppRun.idle();
		}
		assertTrue(ShadowToast.showedToast("Все команды финишировали!"));
	}

	static int reads() {
		// The read count is parsed from the text mFireStore.getDBStats returns; the assert fails
		// if the text has no readCount.
		Matcher m = Pattern.compile("readCount = (\\d+)").matcher(mFireStore.getDBStats());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void loadAllReadsEveryEvent() throws Exception {
		open("master@example.com", true);
		// A second event owned by another user is written; load-all is then expected to add
		// exactly 2 reads.
		Event.CreateDeafaultS("someone").Write();
		pick(R.id.menu_main_master);
		toEventList();
		int before = reads();
		pick(R.id.menu_master_loadall);
		assertEquals(before + 2, reads());
	}

	@Test
	public void compactRemovesDeletedEventsAndTheDeletedPartsOfLiveOnes() throws Exception {
		open("master@example.com", true);
		Event live = Event.CreateDeafaultS(mUser.getCurrentUserID());
		live.name = "Кубок";
		live.Write();
		cTeam kept = new cTeam(live), gone = new cTeam(live);
		kept.Write();
		// gone is marked deleted with setisdl before it is written, so it is stored soft-deleted
		// beside kept.
		gone.setisdl(true);
		gone.Write();
		Event old = Event.CreateDeafaultS(mUser.getCurrentUserID());
		old.name = "Старое";
		old.setisdl(true);
		old.Write();
		pick(R.id.menu_main_master);
		toEventList();
		pick(R.id.menu_master_compact);
		// After compact, the soft-deleted event and team are gone from Firestore while the live
		// event and its kept team remain.
		yes();
		assertFalse(exists(old));
		assertTrue(exists(live));
		assertTrue(exists(kept));
		assertFalse(exists(gone));
	}

	static boolean exists(mFireStoreDocument d) {
		// getResult reads the Task straight away; the Tasks API throws IllegalStateException if
		// the get has not completed.
		return d.Reference().get().getResult().exists();
	}

	@Test
	public void onlineOfflineSwitchesTheNetwork() throws Exception {
		open("user@example.com", false);
		// The toggle flips the network each time: first "OffLine", then "OnLine".
		pick(R.id.menu_main_toggle_on_off_line);
		assertEquals("OffLine", ShadowToast.getTextOfLatestToast());
		pick(R.id.menu_main_toggle_on_off_line);
		assertEquals("OnLine", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorReportSendsTheDescription() throws Exception {
		open("user@example.com", false);
		pick(R.id.menu_main_error);
		assertEquals("Пожалуйста, опишите ошибку:", shadowOf(dialog()).getMessage().toString());
		((EditText) AppRun.find(dialog().getWindow().getDecorView(), EditText.class).get(0)).setText("кнопка не жмется");
		yes();
		// The toast starts with "Ой: " followed by the text typed.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ой: кнопка не жмется"));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		open("user@example.com", false);
		pick(R.id.menu_main_about);
		// The about page's HTML is read from the last loadDataWithBaseURL call recorded on the
		// WebView.
		String page = shadowOf((WebView) dialog().findViewById(ru.nornevan.mlibrary.R.id.webview_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Версия: " + mCommon.VersionName(a)));
	}

	@Test
	public void supportOpensTheSupportLink() throws Exception {
		open("user@example.com", false);
		pick(R.id.menu_main_donate);
		// Support starts an ACTION_VIEW activity, checked against the expected link.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://support.example/developer", i.getDataString());
	}

	@Test
	public void exitFinishesAndEndsTheProcess() throws Exception {
		open("user@example.com", false);
		int[] status = {-1};
		SecurityManager before = System.getSecurityManager();
		// The security manager lets every permission through, so installing and restoring it
		// works, and turns System.exit into a SecurityException after recording the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit");
			}
		});
		try {
			pick(R.id.menu_main_exit);
		} finally {
			// The previous manager is restored in finally, so later tests can exit normally even
			// if pick throws.
			System.setSecurityManager(before);
		}
		assertTrue(a.isFinishing());
		// The exit status recorded must be 0, and the activity must be finishing.
		assertEquals(0, status[0]);
	}

	@Test
	public void exitAccountSignsTheNextUserInAtTheEventList() throws Exception {
		open("master@example.com", true);
		pick(R.id.menu_main_master);
		// The master's id is kept to show that the account change signs in a different user.
		String master = mUser.getCurrentUserID();
		pick(R.id.menu_main_exitacc);
		AppRun.signIn(a, "next@example.com");
		assertFalse(master.equals(mUser.getCurrentUserID()));
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof EventSelect_Fragment);
		// After the switch the event list fragment is shown with the "Мои Тренировки" row.
		assertTrue(AppRun.texts(a.findViewById(R.id.event_listbox_listview)).contains("Мои Тренировки"));
		// Master mode stays switched on in the process, but the next user has no "M".
		assertFalse(item(R.id.menu_main_mastergroup).isVisible());
		assertFalse(item(R.id.menu_master_loadall).isVisible());
		// Signed in once more, the next user gets one training event: 2 teams and 1 KP.
		AppRun.openFirst(a, R.id.event_listbox_listview);
		assertEquals(2, a.selectedEvent.teamFReader.list.size());
		assertEquals(1, a.selectedEvent.kpFReader.list.size());
	}

	@Test
	public void kpScreenClockShowsTheServerOffset() throws Exception {
		open("user@example.com", false);
		// A server time offset of 1500 ms is written where the app reads it; the KP clock's 24
		// hour format then ends "+1.50с", 1500 ms shown as seconds with two decimals.
		FirebaseDatabase.getInstance(null).getReference(".info/serverTimeOffset").setValue(1500d);
		AppRun.idle();
		a.findViewById(R.id.navigation_header_kp).performClick();
		((RecyclerView) a.findViewById(R.id.navigation_boddy_list_kp)).getChildAt(0).performClick();
		AppRun.idle();
		TextClock clock = (TextClock) item(R.id.menu_event_action_clock).getActionView();
		assertEquals("k:mm:ss +1.50с", clock.getFormat24Hour().toString());
	}

	@Test
	public void aSoftDeleteAfterCompactStaysMarked() throws Exception {
		open("master@example.com", true);
		Event other = Event.CreateDeafaultS(mUser.getCurrentUserID());
		other.Write();
		cTeam t = new cTeam(other);
		t.Write();
		pick(R.id.menu_main_master);
		toEventList();
		pick(R.id.menu_master_compact);
		yes();
		// The soft delete is written after compact; the team's document must still exist, marked
		// rather than removed.
		t.setisdl(true);
		t.Write();
		AppRun.idle();
		assertTrue(exists(t));
	}

	/** The demonstration's finish of a team it started replays the start once: no repeated-start error. */
	@Test
	public void demonstrationFinishOfAStartedTeamLogsNoRepeatedStart() throws Exception {
		open("master@example.com", true);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		kp.Read();
		cTeam t = a.selectedEvent.teamFReader.list.get(0);
		kp.findAction(t, 1).DoStart(a, false);
		AppRun.idle();
		cAction c = kp.findAction(t, 1);
		c.DoFinish(a, false);
		// The error list is the assertion message, so a failure shows which errors the finish
		// logged.
		assertTrue(c.errorslist.toString(), c.errorslist.isEmpty() && c.hasfinished());
	}

	/** What the presence tree holds at the path, as another device reads it. */
	static Object presence(String path) {
		// A one-element array lets the anonymous listener hand back the value; it stays null if no
		// data arrives while idling.
		Object[] r = {null};
		ValueEventListener l = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot s) {
				r[0] = s.getValue();
			}

			@Override
			public void onCancelled(DatabaseError e) {
			}
		};
		DatabaseReference ref = FirebaseDatabase.getInstance(null).getReference(path);
		// The listener is added, the looper idled to deliver the current value, and the listener
		// removed so it fires no more.
		ref.addValueEventListener(l);
		AppRun.idle();
		ref.removeEventListener(l);
		return r[0];
	}

	@Test
	public void aClosedAppStaysOfflineWhenTheConnectionComesBack() throws Exception {
		open("user@example.com", false);
		// isol sits under the user's entry in pr_v1; after the app closes it must read false.
		String isol = "pr_v1/U/" + mUser.getCurrentUserID() + "/isol";
		AppRun.close();
		assertEquals(false, presence(isol));
		DatabaseReference connected = FirebaseDatabase.getInstance(null).getReference(".info/connected");
		// The connection is dropped and restored; the closed app must not write isol back to true.
		connected.setValue(false);
		AppRun.idle();
		connected.setValue(true);
		AppRun.idle();
		assertEquals(false, presence(isol));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void backingOutOfSignInKeepsTheEventsLastOnlineTime() throws Exception {
		open("user@example.com", false);
		// laol sits under the event's entry in pr_v1; it is checked after leaving sign-in without
		// signing in.
		String laol = "pr_v1/E/" + a.selectedEvent.id_2 + "/laol";
		pick(R.id.menu_main_exitacc);
		// The sign-in screen covers the app, and Back brings the app back before anyone signs in.
		Field f = AppRun.class.getDeclaredField("running");
		f.setAccessible(true);
		// The first activity controller AppRun keeps in its private running list is taken by
		// reflection.
		ActivityController<MainActivity> c = ((List<ActivityController<MainActivity>>) f.get(null)).get(0);
		int toasts = ShadowToast.shownToastCount();
		// Pause and stop, then restart and resume, stand for the sign-in screen covering the app
		// and Back returning to it.
		c.pause().stop();
		c.restart().resume();
		AppRun.idle();
		// laol must hold a Long, and no toast may appear during the return.
		assertTrue(presence(laol) instanceof Long);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void usersListOpensAUserWithoutEmail() throws Exception {
		open("master@example.com", true);
		// An account without an e-mail (a phone sign-in) stores no address.
		FirebaseFirestore.getInstance().collection("U").document(mUser.getCurrentUserID())
				.set(Collections.singletonMap("ml", null), SetOptions.mergeFields("ml"));
		AppRun.idle();
		pick(R.id.menu_main_users);
		RecyclerView rows = dialog().findViewById(ru.nornevan.mlibrary.R.id.common_listbox_recyclerview);
		rows.getChildAt(0).performClick();
		AppRun.idle();
		// Only the first two texts, id and name, are compared, since this user has no e-mail.
		assertEquals(Arrays.asList(mUser.getCurrentUserID(), "master"), AppRun.texts(dialog().getWindow().getDecorView()).subList(0, 2));
	}
}
