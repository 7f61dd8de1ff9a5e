/*
 * Robolectric tests cover the event list and event editor: the training event each new user gets,
 * master-only competitions, saving edits, delete with undo and restore, and roles given by email.
 * Each test signs in through AppRun.start and drives the UI, then reads the stored Event straight
 * from Firestore collection "E". Tests may call makeMaster and createCompetition first, because
 * only a master is offered the add button. Account switches go through the exit menu item and
 * AppRun.signIn, which keeps the same activity.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.torvenex.for_ev_a.mlib.mUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;

/** Issue 8: the event list, the training event, creating, editing, deleting/restoring, roles. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	@After
	public void closeApp() {
		AppRun.close();
	}

	/**
	 * The Add button at the top of editor fragments, which saves the editor.
	 */
	private static final int ADD = ru.nornevan.mlibrary.R.id.mobject_fragment_top_add;

	private static Event stored(String id) {
		// getResult is read without waiting, so the task must already be complete; callers read
		// only after idling.
		return FirebaseFirestore.getInstance().collection("E").document(id).get().getResult().toObject(Event.class);
	}

	/** Test code alone makes a user master. */
	private static void makeMaster(String uid) {
		// mergeFields("pr") writes only "pr" and creates the document if it is missing, whereas
		// update would fail on a missing document.
		FirebaseFirestore.getInstance().collection("U").document(uid).set(Collections.singletonMap("pr", "M"), SetOptions.mergeFields("pr"));
		AppRun.idle();
	}

	private static void click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		AppRun.idle();
	}

	private static View editor(MainActivity a) {
		// Returns the window of the first DialogFragment found, which is the open event editor.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof DialogFragment) return ((DialogFragment) f).getDialog().getWindow().getDecorView();
		throw new AssertionError("no editor");
	}

	private static RecyclerView list(MainActivity a) {
		return a.findViewById(R.id.event_listbox_listview);
	}

	private static String headerName(MainActivity a) {
		return ((TextView) a.findViewById(R.id.navigation_header_view).findViewById(R.id.event_listbox_row_name)).getText().toString();
	}

	/** A master's new competition, named in its editor and saved; it is open afterwards. */
	private static String createCompetition(MainActivity a, String name) {
		makeMaster(mUser.getCurrentUserID());
		// Goes to the event list, where Add appears once the user is master.
		click(a, R.id.navigation_bottom_anotherevent);
		click(a, R.id.event_listbox_add);
		View e = editor(a);
		((EditText) e.findViewById(R.id.promptsevent_name)).setText(name);
		e.findViewById(ADD).performClick();
		AppRun.idle();
		// Saving opens the new event, so its id is the selected event's id_2.
		return a.selectedEvent.id_2;
	}

	static void swipe(RecyclerView rv, View row) {
		// The gesture presses at x 20 at the row's vertical centre, makes ten moves of 60 px every
		// 10 ms and lifts at x 620 after 110 ms: a 600 px drag.
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 10; i++)
			rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 60, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 620, y, 0));
		AppRun.idle();
	}

	private static void signInAgain(MainActivity a, String email) {
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_exitacc));
		AppRun.signIn(a, email);
	}

	@Test
	public void listHoldsTrainingEventAndTapOpensIt() throws Exception {
		MainActivity a = AppRun.start("list@example.com");
		String uid = mUser.getCurrentUserID();
		// The training event is stored under the user's own id.
		Event t = stored(uid);
		assertEquals("T", t.eventType);
		assertEquals(uid, t.creatorUserID);
		assertEquals(1, list(a).getChildCount());
		assertTrue(AppRun.texts(list(a)).contains("Создатель: list (list@example.com)"));

		list(a).getChildAt(0).performClick();
		AppRun.idle();
		assertEquals("Мои Тренировки", a.getSupportActionBar().getTitle().toString());
		assertEquals("Мои Тренировки", headerName(a));
		// the synthetic all-KP distance, the sample KP and the two sample teams
		assertEquals(1, ((RecyclerView) a.findViewById(R.id.navigation_boddy_list_di)).getAdapter().getItemCount());
		assertEquals(1, ((RecyclerView) a.findViewById(R.id.navigation_boddy_list_kp)).getAdapter().getItemCount());
		assertEquals(2, ((RecyclerView) a.findViewById(R.id.navigation_boddy_list_team)).getAdapter().getItemCount());
	}

	@Test
	public void onlyMasterCreatesCompetition() throws Exception {
		MainActivity a = AppRun.start("creator@example.com");
		// A new user has an empty State and no Add button.
		assertEquals("", mUser.State());
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.event_listbox_add).getVisibility());

		String id = createCompetition(a, "Кубок");
		Event e = stored(id);
		assertEquals("Кубок", e.name);
		// Competitions get event type "S", while the training event is "T".
		assertEquals("S", e.eventType);
		assertEquals(mUser.getCurrentUserID(), e.creatorUserID);
		assertEquals("Кубок", a.getSupportActionBar().getTitle().toString());
		assertEquals("Кубок", headerName(a));
	}

	@Test
	public void editorSavesFieldsShownInHeaderAndList() throws Exception {
		MainActivity a = AppRun.start("editor@example.com");
		String id = createCompetition(a, "Кубок");
		click(a, R.id.navigation_header_view);
		View e = editor(a);
		((EditText) e.findViewById(R.id.promptsevent_name)).setText("Кубок города");
		((EditText) e.findViewById(R.id.promptsevent_place)).setText("Лес");
		((EditText) e.findViewById(R.id.promptsevent_penv)).setText("30");
		((CheckBox) e.findViewById(R.id.promptsevent_webcast)).setChecked(true);
		((EditText) e.findViewById(R.id.promptsevent_webcastpin)).setText("1234");
		e.findViewById(R.id.promptsevent_dateBeg).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so (2030, 0, 5) is 5 January 2030, shown as "с 05.01.30".
		d.updateDate(2030, 0, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		e.findViewById(ADD).performClick();
		AppRun.idle();

		Event s = stored(id);
		assertEquals("Кубок города", s.name);
		assertEquals("Лес", s.place);
		assertEquals(30, s.penaltiesValue);
		assertTrue(s.webCastAllowed);
		assertEquals("1234", s.webCastPassword);
		assertEquals("Кубок города", headerName(a));
		assertTrue(((TextView) a.findViewById(R.id.navigation_header_view).findViewById(R.id.event_listbox_row_dates)).getText().toString().startsWith("с 05.01.30"));

		click(a, R.id.navigation_bottom_anotherevent);
		// The search field is the action view of the options menu's search item; "города" leaves
		// one row.
		SearchView sv = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search_item).getActionView();
		sv.setQuery("города", false);
		AppRun.idle();
		assertEquals(1, list(a).getChildCount());
		assertTrue(AppRun.texts(list(a)).contains("Кубок города"));
	}

	@Test
	public void swipeDeletesWithUndoAndEditorRestores() throws Exception {
		MainActivity a = AppRun.start("deleter@example.com");
		String id = createCompetition(a, "Кубок");
		click(a, R.id.navigation_bottom_anotherevent);
		// Row 0 is the training event, so the new competition is row 1.
		swipe(list(a), list(a).getChildAt(1));
		assertTrue(stored(id).isdl);
		// The undo button is found by its text "Отменить" among all buttons in the window.
		for (View b : AppRun.find(a.getWindow().getDecorView(), Button.class))
			if (((Button) b).getText().toString().equals("Отменить")) b.performClick();
		AppRun.idle();
		assertFalse(stored(id).isdl);

		// Without undo the event stays deleted and drops out of the list; the "all" filter brings
		// it back.
		swipe(list(a), list(a).getChildAt(1));
		assertFalse(AppRun.texts(list(a)).contains("Кубок"));
		click(a, R.id.event_listbox_perek_all);
		assertTrue(AppRun.texts(list(a)).contains("Кубок"));
		// A long press opens the editor even for a deleted event; unticking isdl there and saving
		// restores it.
		list(a).getChildAt(1).performLongClick();
		AppRun.idle();
		View e = editor(a);
		e.findViewById(R.id.event_askbox_tab_others).performClick();
		e.findViewById(R.id.promptsevent_isdl).performClick();
		e.findViewById(ADD).performClick();
		AppRun.idle();
		assertFalse(stored(id).isdl);
		click(a, R.id.event_listbox_perek_recent);
		assertTrue(AppRun.texts(list(a)).contains("Кубок"));
	}

	@Test
	public void roleGivenByEmailReachesThatUser() throws Exception {
		MainActivity a = AppRun.start("judge@example.com");
		// The judge's id is taken before signing in as the owner.
		String judge = mUser.getCurrentUserID();
		signInAgain(a, "owner@example.com");
		String id = createCompetition(a, "Кубок");
		click(a, R.id.navigation_header_view);
		editor(a).findViewById(R.id.promptsevent_share).performClick();
		AppRun.idle();
		AlertDialog roles = (AlertDialog) ShadowDialog.getLatestDialog();
		roles.findViewById(ru.nornevan.mlibrary.R.id.common_listbox_button_add).performClick();
		AppRun.idle();
		AlertDialog users = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText search = users.findViewById(ru.nornevan.mlibrary.R.id.common_listbox_search_text);
		RecyclerView found = users.findViewById(ru.nornevan.mlibrary.R.id.common_listbox_recyclerview);
		search.setText("nobody@example.com");
		AppRun.idle();
		// An unknown email finds no users.
		assertEquals(0, found.getChildCount());
		search.setText("judge@example.com");
		AppRun.idle();
		found.getChildAt(0).performClick();
		AppRun.idle();
		RecyclerView chosen = roles.findViewById(ru.nornevan.mlibrary.R.id.common_listbox_recyclerview);
		assertEquals(1, chosen.getChildCount());
		// A long press on the judge opens the role menu once, as a tap does.
		View row = chosen.getChildAt(0);
		// Presses, lets the long-press timeout plus 200 ms pass, then releases; the popup after
		// release must be the same one, so only one opened.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		AppRun.idle();
		assertTrue(pm != null && pm == ShadowPopupMenu.getLatestPopupMenu());
		shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().getItem(2)); // J
		roles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// The role map holds exactly the judge with role "J".
		assertEquals(Collections.singletonMap(judge, "J"), stored(id).rulmap);

		signInAgain(a, "judge@example.com");
		// The judge's list shows the owner with the role title beside the event.
		assertTrue(AppRun.texts(list(a)).contains("judge (judge@example.com) - Судья"));
		list(a).getChildAt(1).performClick();
		AppRun.idle();
		assertEquals(Event.ROLES.J, a.selectedEvent.CurRole());
		// A judge may edit penalties but not the event or teams, and the editor's fields are
		// disabled for him.
		assertFalse(a.selectedEvent.RCanEditEvent());
		assertFalse(a.selectedEvent.RCanEditTeam());
		assertTrue(a.selectedEvent.RCanEditPenalties());
		click(a, R.id.navigation_header_view);
		assertFalse(editor(a).findViewById(R.id.promptsevent_name).isEnabled());
		assertFalse(editor(a).findViewById(R.id.promptsevent_penv).isEnabled());
	}

	@Test
	public void rolesInTrainingOfferSupportInstead() throws Exception {
		MainActivity a = AppRun.start("trainer@example.com");
		list(a).getChildAt(0).performClick();
		AppRun.idle();
		click(a, R.id.navigation_header_view);
		editor(a).findViewById(R.id.promptsevent_share).performClick();
		AppRun.idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// In a training event, sharing shows a "Тренировка" dialog instead of the role list.
		assertEquals("Тренировка", shadowOf(d).getTitle().toString());
		// Clearing the started activities first means the check below reads the one the positive
		// button starts.
		shadowOf(a).clearNextStartedActivities();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("https://support.example/developer", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** The editor opens for an event whose creator is not among the known users. */
	@Test
	public void editorOpensForAnEventOfAnUnknownCreator() throws Exception {
		MainActivity a = AppRun.start("judge@example.com");
		// "gone" is a creator id no user has; the current user gets role "J", so the event appears
		// in his list.
		Event e = Event.CreateDeafaultS("gone");
		e.name = "Кубок";
		e.dateBeg = new Date();
		e.rulmap.put(mUser.getCurrentUserID(), "J");
		e.Write();
		AppRun.idle();
		for (int i = 0; i < list(a).getChildCount(); i++)
			if (AppRun.texts(list(a).getChildAt(i)).contains("Кубок")) list(a).getChildAt(i).performClick();
		AppRun.idle();
		click(a, R.id.navigation_header_view);
		// The owner field shows " -- / -- " when the creator is not found.
		assertEquals(" -- / -- ", ((TextView) editor(a).findViewById(R.id.promptsevent_vladelc)).getText().toString());
	}
}
