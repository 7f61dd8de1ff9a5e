/*
 * Robolectric tests drive the main activity through its navigation drawer on a tall screen, then
 * check both the views and the Firestore documents behind them. Most tests sign in with
 * AppRun.start and open the user's training event from the event list. They then click drawer
 * headers, rows, dialogs and editor cards through small helpers that call AppRun.idle after each
 * action. Saved state is read back from the selected event's document in collection "E", under the
 * sub-collections "T", "D", "K" and "P". closeApp ends the session after every test.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.torvenex.for_ev_a.mlib.mUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.fragments.Distance_Fragment;
import ru.nornevan.tursplit.fragments.EventFragmnet;
import ru.nornevan.tursplit.fragments.EventSelect_Fragment;
import ru.nornevan.tursplit.fragments.KP_Fragment;
import ru.nornevan.tursplit.fragments.TeamFragment;

/** J10-J14 in the owner's training event: the drawer, distances, KPs, penalties and teams. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DrawerTest {
	@After
	public void closeApp() {
		AppRun.close();
	}

	/**
	 * OWN is the title the training event shows in the list, and KP is the name of its sample
	 * point; tests find rows by these substrings.
	 */
	static final String OWN = "Мои Тренировки", KP = "Тк для Примера";
	/**
	 * The activity of the current test, set by open() or AppRun.start; every non-static helper
	 * reads it.
	 */
	MainActivity a;

	/**
	 * Leaves the activity on the training event, with the drawer's distance, KP and team lists
	 * filled.
	 */
	void open() throws Exception {
		a = AppRun.start("drawer@example.com");
		click(row(R.id.event_listbox_listview, OWN));
	}

	void master() {
		// Gives the current user "pr" = "M" in collection "U", and idles before the master menu
		// item is chosen so the handler runs after the write.
		FirebaseFirestore.getInstance().collection("U").document(mUser.getCurrentUserID()).update("pr", "M");
		AppRun.idle();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_master));
		AppRun.idle();
	}

	void click(View v) {
		// Each click is followed by AppRun.idle, so assertions run after the work the click
		// queued.
		v.performClick();
		AppRun.idle();
	}

	void click(int id) {
		click(a.findViewById(id));
	}

	static AlertDialog dialog() {
		// This returns the most recently shown dialog, so once a nested dialog opens it no longer
		// returns the parent; tests keep the parent in a local variable for that reason.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void save(AlertDialog d) {
		// The positive button serves as Save in every dialog these tests confirm.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Ticks the first item of the latest multi-choice dialog and saves it. */
	static void pickFirst() {
		// Clicks position 0 with a null view and id 0, then presses the positive button of the
		// same dialog.
		dialog().getListView().performItemClick(null, 0, 0);
		save(dialog());
	}

	static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
		// Idles after setText, so filtering driven by the text, such as the drawer search, is
		// applied before the test checks it.
		AppRun.idle();
	}

	/** Texts of the views, shown or not (the drawer's slide never runs under Robolectric). */
	static List<String> texts(View v) {
		List<String> r = new ArrayList<>();
		// Collects every TextView under v in the order AppRun.find returns them, including hidden
		// ones.
		for (View t : AppRun.find(v, TextView.class)) r.add(((TextView) t).getText().toString());
		return r;
	}

	static String text(AlertDialog d) {
		// Joins the texts as List.toString gives them ("[a, b]"), so contains() can match any part
		// of the dialog.
		return texts(d.getWindow().getDecorView()).toString();
	}

	View row(int list, String text) {
		// Only the rows the RecyclerView has laid out are searched, not every adapter item; the
		// tall screen in @Config gives the lists room.
		RecyclerView l = a.findViewById(list);
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).toString().contains(text)) return l.getChildAt(i);
		// The failure message lists the texts that were present, which shows what the row should
		// have matched.
		throw new AssertionError(text + " not in " + texts(l));
	}

	Fragment screen() {
		// The fragment in the content_main container is the screen the drawer navigated to.
		return a.getSupportFragmentManager().findFragmentById(R.id.content_main);
	}

	Fragment card() {
		// The editor cards (team, event) are found by the fragment tag "123", separate from the
		// screen underneath.
		return a.getSupportFragmentManager().findFragmentByTag("123");
	}

	<T> T stored(String sub, String id, Class<T> c) {
		// getResult is read without waiting, so the task must already be complete; callers read
		// only after idling.
		return FirebaseFirestore.getInstance().collection("E").document(a.selectedEvent.id_2).collection(sub)
				.document(id).get().getResult().toObject(c);
	}

	void swipe(int list, String text) throws Exception {
		RecyclerView l = a.findViewById(list);
		// Skips the touch gesture: reads ItemTouchHelper's private mCallback and calls
		// onSwiped(LEFT) on the row directly, once for each ItemTouchHelper attached as a
		// decoration.
		Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
		f.setAccessible(true);
		for (int i = 0; i < l.getItemDecorationCount(); i++)
			if (l.getItemDecorationAt(i) instanceof ItemTouchHelper)
				((ItemTouchHelper.Callback) f.get(l.getItemDecorationAt(i))).onSwiped(l.getChildViewHolder(row(list, text)), ItemTouchHelper.LEFT);
		AppRun.idle();
	}

	@Test
	public void drawerSwitchesSortsFiltersAndOpensItsItems() throws Exception {
		open();
		assertTrue(texts(a.findViewById(R.id.navigation_header_view)).contains(OWN));
		RecyclerView teams = a.findViewById(R.id.navigation_boddy_list_team);
		// The first click only switches the body to the team list and hides the KP list.
		click(R.id.navigation_header_team);
		assertEquals(View.VISIBLE, teams.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.navigation_boddy_list_kp).getVisibility());
		// A second click on the active header flips the sort, so team 2 comes before team 1; the
		// third click at 152 restores ascending order.
		click(R.id.navigation_header_team);
		assertEquals(Arrays.asList("2 (Петров Петр Петрович)", "1 (Иванов Иван Иванович)"), texts(teams));
		click(R.id.navigation_header_team);
		assertEquals(Arrays.asList("1 (Иванов Иван Иванович)", "2 (Петров Петр Петрович)"), texts(teams));
		// The lower-case query "петр" still matches the capitalised surname, so the filter ignores
		// case.
		type(a.getWindow().getDecorView(), R.id.navigation_header_search, "петр");
		assertEquals(Arrays.asList("2 (Петров Петр Петрович)"), texts(teams));

		// Opening a team shows its card over the distance screen rather than replacing the screen.
		click(row(R.id.navigation_boddy_list_team, "Петров"));
		assertTrue(screen() instanceof Distance_Fragment && card() instanceof TeamFragment);
		((TeamFragment) card()).dismiss();
		click(R.id.navigation_header_kp);
		click(row(R.id.navigation_boddy_list_kp, KP));
		assertTrue(screen() instanceof KP_Fragment);
		click(R.id.navigation_header_dist);
		click(row(R.id.navigation_boddy_list_di, "все тк по порядку"));
		assertTrue(screen() instanceof Distance_Fragment);
		// Tapping the event header opens the event's card instead of navigating.
		click(R.id.navigation_header_view);
		assertTrue(card() instanceof EventFragmnet);
		((EventFragmnet) card()).dismiss();
		click(R.id.navigation_bottom_anotherevent);
		assertTrue(screen() instanceof EventSelect_Fragment);
	}

	/** pref_deleteconfirmation defaults to on: Cancel keeps the team, OK marks it deleted. */
	@Test
	public void swipeDeletesAfterConfirmation() throws Exception {
		open();
		click(R.id.navigation_header_team);
		cTeam t = a.selectedEvent.teamFReader.list.get(0);
		swipe(R.id.navigation_boddy_list_team, t.name + " (");
		// Cancel is the negative button; the team's stored isdl stays false.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertFalse(stored("T", t.id_2, cTeam.class).isdl);
		swipe(R.id.navigation_boddy_list_team, t.name + " (");
		// The confirmation names the team through its toString.
		assertTrue(text(dialog()).contains("Будет удален: " + t));
		save(dialog());
		assertTrue(stored("T", t.id_2, cTeam.class).isdl);
		// Of the two sample teams, only one row remains.
		assertEquals(1, texts(a.findViewById(R.id.navigation_boddy_list_team)).size());
	}

	@Test
	public void trainingLimitsOfferSupportInstead() throws Exception {
		open();
		click(R.id.navigation_header_addnew);
		// The training event already holds one KP, so Add shows the limit message instead of a new
		// KP.
		assertTrue(text(dialog()).contains("только 1 ТК"));
		click(R.id.navigation_header_dist);
		click(R.id.navigation_header_addnew);
		assertTrue(text(dialog()).contains("Создание Дистанций"));
		click(R.id.navigation_header_team);
		click(R.id.navigation_header_addnew);
		// For teams Add still opens a new team card, because the limit has not been reached.
		assertTrue(card() instanceof TeamFragment);
		((TeamFragment) card()).dismiss();
		// Writes teams 3 to 25, which is 23 more; with the two sample teams that makes 25, so the
		// next Add shows the "только 25" limit.
		for (int i = 3; i <= 25; i++) {
			cTeam t = new cTeam(a.selectedEvent);
			t.name = "" + i;
			t.Write();
		}
		AppRun.idle();
		click(R.id.navigation_header_addnew);
		assertTrue(text(dialog()).contains("только 25"));
	}

	@Test
	public void distanceIsCreatedOpensAndIsDeleted() throws Exception {
		open();
		// master() comes first, so Add opens the distance dialog rather than the "Создание
		// Дистанций" message from the previous test.
		master();
		// The id of the single sample KP, expected twice in the saved course.
		String kp = a.selectedEvent.kpFReader.list.get(0).id_2;
		click(R.id.navigation_header_dist);
		click(R.id.navigation_header_addnew);
		AlertDialog d = dialog();
		type(d.getWindow().getDecorView(), R.id.distance_askbox_name, "Дист A");
		// The KP picker is a nested dialog; dialog() now returns it, and d stays the distance
		// dialog.
		click(d.findViewById(R.id.distance_askbox_kplist));
		RecyclerView kps = dialog().findViewById(ru.nornevan.mlibrary.R.id.common_listbox_recyclerview);
		// a new distance's course is all its points, so the list opens with the KP marked
		click(kps.getChildAt(0));
		assertTrue(texts(kps).contains(KP + "\nСТ,1,ФИ"));
		save(dialog());
		// Saves the picker first, then the distance dialog.
		save(d);
		cDistance di = ((Distance_Fragment) screen()).curDi;
		assertEquals("Дист A", di.name);
		// The one KP is stored twice in kpls.
		assertEquals(Arrays.asList(kp, kp), stored("D", di.id_2, cDistance.class).kpls);

		// The row's edit button reopens the dialog, and the picker again shows the KP marked.
		click(row(R.id.navigation_boddy_list_di, "Дист A").findViewById(R.id.nav_distance_row_edit));
		d = dialog();
		click(d.findViewById(R.id.distance_askbox_kplist));
		assertTrue(texts(dialog().findViewById(ru.nornevan.mlibrary.R.id.common_listbox_recyclerview)).contains(KP + "\nСТ,1,ФИ"));
		save(dialog());
		// Neutral is the delete button; the distance is kept with isdl set.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRun.idle();
		assertTrue(stored("D", di.id_2, cDistance.class).isdl);
	}

	/** Also: a penalty chosen in a new KP's dialog is linked to the id the KP is saved under. */
	@Test
	public void kpIsCreatedWithItsSettingsAndOpens() throws Exception {
		open();
		cPenalties p = new cPenalties(a.selectedEvent);
		// Written before master() so the new penalty is the first entry in the penalty picker.
		p.skey = "K";
		p.Write();
		master();
		click(R.id.navigation_header_addnew);
		AlertDialog d = dialog();
		View v = d.getWindow().getDecorView();
		type(v, R.id.promptskp_name, "ТК 2");
		// Minutes and seconds: "2-30" is stored as kvsc 150, that is 2 × 60 + 30.
		type(v, R.id.promptskp_kv, "2-30");
		type(v, R.id.promptskp_lines, "3");
		type(v, R.id.promptskp_laps, "2");
		click(v.findViewById(R.id.promptskp_nofinish));
		// Opens the split list; one split is added as "Z1" and then renamed by tapping its row, so
		// zasl ends as [Z1 мост].
		click(v.findViewById(R.id.promptskp_zas));
		AlertDialog splits = dialog();
		click(splits.findViewById(ru.nornevan.mlibrary.R.id.common_listbox_button_add));
		type(dialog().getWindow().getDecorView(), R.id.askbox_zasechka_name, "Z1");
		save(dialog());
		click(((RecyclerView) splits.findViewById(ru.nornevan.mlibrary.R.id.common_listbox_recyclerview)).getChildAt(0));
		type(dialog().getWindow().getDecorView(), R.id.askbox_zasechka_name, "Z1 мост");
		save(dialog());
		save(splits);
		click(v.findViewById(R.id.promptskp_bselectpenalt));
		pickFirst();
		save(d);
		cKp k = ((KP_Fragment) screen()).curKp;
		cKp s = stored("K", k.id_2, cKp.class);
		assertEquals("ТК 2 150 3 2 true [Z1 мост]", s.name + " " + s.kvsc + " " + s.lins + " " + s.laps + " " + s.nofinish + " " + s.zasl);
		// The penalty's kpls holds the id the KP was saved under.
		assertEquals(Arrays.asList(k.id_2), stored("P", p.id_2, cPenalties.class).kpls);
		click(row(R.id.navigation_boddy_list_kp, "ТК 2").findViewById(R.id.nav_kp_row_edit));
		click(dialog().findViewById(R.id.promptskp_bselectpenalt));
		// Picking the penalty again unticks it, and the assert right after shows kpls emptied
		// without the KP dialog being saved.
		pickFirst();
		assertTrue(stored("P", p.id_2, cPenalties.class).kpls.isEmpty());
	}

	@Test
	public void penaltiesCatalogueAddsEditsAndDeletes() throws Exception {
		open();
		click(R.id.navigation_header_view);
		View ev = card().getView();
		// The penalties tab of the event card holds the catalogue list.
		click(ev.findViewById(R.id.event_askbox_tab_penalties));
		click(ev.findViewById(R.id.promptsevent_penaltys_add));
		type(dialog().getWindow().getDecorView(), R.id.askbox_penalties_name, "Касание");
		type(dialog().getWindow().getDecorView(), R.id.askbox_penalties_coun, "2");
		save(dialog());
		RecyclerView list = ev.findViewById(R.id.event_askbox_frame_penalties_list);
		// With no key typed, the row shows a key built from the name and count: "Касание" with 2
		// gave "Кас_2.0".
		assertEquals(Arrays.asList("Кас_2.0", "Касание", "2.0"), texts(list));

		cPenalties p = a.selectedEvent.penaltiesFReader.list.get(0);
		click(list.getChildAt(0));
		AlertDialog d = dialog();
		type(d.getWindow().getDecorView(), R.id.askbox_penalties_key, "K");
		type(d.getWindow().getDecorView(), R.id.askbox_penalties_coun, "3");
		click(d.findViewById(R.id.askbox_penalties_kp_list));
		// Links the penalty to the first KP in the picker.
		pickFirst();
		save(d);
		assertEquals(Arrays.asList("K", "Касание", "3.0"), texts(list));
		assertEquals(Arrays.asList(a.selectedEvent.kpFReader.list.get(0).id_2), stored("P", p.id_2, cPenalties.class).kpls);
		// Saved with the count left blank, the penalty keeps its count and takes the rest.
		click(list.getChildAt(0));
		type(dialog().getWindow().getDecorView(), R.id.askbox_penalties_key, "K2");
		type(dialog().getWindow().getDecorView(), R.id.askbox_penalties_coun, "");
		save(dialog());
		cPenalties s = stored("P", p.id_2, cPenalties.class);
		assertEquals("K2 3.0", s.skey + " " + s.coun);

		// The neutral button deletes; the penalty gets isdl and leaves the list.
		click(list.getChildAt(0));
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRun.idle();
		assertTrue(stored("P", p.id_2, cPenalties.class).isdl);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void teamIsCreatedShowsItsResultsAndIsDeleted() throws Exception {
		open();
		click(R.id.navigation_header_team);
		click(R.id.navigation_header_addnew);
		View c = card().getView();
		type(c, R.id.team_askbox_num, "7");
		// The comma-separated members text is stored as a list, checked below as [Анна, Борис].
		type(c, R.id.team_askbox_members, "Анна, Борис");
		type(c, R.id.team_askbox_memo, "из школы");
		click(c.findViewById(R.id.team_askbox_distance));
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener directly with its first item to pick a distance.
		Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
		// The card's top Add button saves the team.
		click(c.findViewById(ru.nornevan.mlibrary.R.id.mobject_fragment_top_add));
		cTeam t = null;
		// The team is found by its name "7" to get the id it was stored under.
		for (cTeam x : a.selectedEvent.teamFReader.list) if (x.name.equals("7")) t = x;
		cTeam s = stored("T", t.id_2, cTeam.class);
		assertEquals("[Анна, Борис] из школы", s.memb + " " + s.memo);

		click(R.id.navigation_header_kp);
		click(row(R.id.navigation_boddy_list_kp, KP));
		// Starting team 7 on the sample KP records a result that then shows in the team's card.
		type(a.getWindow().getDecorView(), R.id.kp_newTeamNum, "7");
		click(R.id.kpwork_actionbutton_start);
		click(R.id.navigation_header_team);
		click(row(R.id.navigation_boddy_list_team, "7 (Анна, Борис)"));
		c = card().getView();
		List<String> results = texts(c.findViewById(R.id.team_askbox_results));
		assertTrue(results.toString(), results.contains(KP) && results.contains("СТАРТ"));

		// Ticks the delete flag and saves, which sets isdl and removes the row from the drawer.
		click(c.findViewById(R.id.team_askbox_dodlch));
		click(c.findViewById(ru.nornevan.mlibrary.R.id.mobject_fragment_top_add));
		assertTrue(stored("T", t.id_2, cTeam.class).isdl);
		assertFalse(texts(a.findViewById(R.id.navigation_boddy_list_team)).contains("7 (Анна, Борис)"));
	}

	/** The owner makes a secretary a KP judge; she may add teams only, and sees the KP read-only. */
	@Test
	public void secretaryGetsTheAddButtonOnlyForTeams() throws Exception {
		a = AppRun.start("sec@example.com");
		// The secretary's user id is taken before the account switch, because getCurrentUserID
		// changes after sign-in.
		String sec = mUser.getCurrentUserID();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_exitacc));
		AppRun.signIn(a, "drawer@example.com");
		// The owner's training event is the "E" document keyed by the owner's user id; the dotted
		// path sets the secretary's entry in the "rm" map to "S".
		FirebaseFirestore.getInstance().collection("E").document(mUser.getCurrentUserID()).update("rm." + sec, "S");
		AppRun.idle();
		click(row(R.id.event_listbox_listview, OWN));
		click(row(R.id.navigation_boddy_list_kp, KP).findViewById(R.id.nav_kp_row_edit));
		AlertDialog d = dialog();
		// Makes the first user offered in the judge picker this KP's judge.
		click(d.findViewById(R.id.promptskp_bselectjudje));
		pickFirst();
		save(d);

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_exitacc));
		AppRun.signIn(a, "sec@example.com");
		// For the secretary, the owner's training event is listed as "Тренировки: drawer".
		click(row(R.id.event_listbox_listview, "Тренировки: drawer"));
		View add = a.findViewById(R.id.navigation_header_addnew);
		// Add is hidden on the KP list, shown for teams and hidden again for distances.
		assertEquals(View.GONE, add.getVisibility());
		click(R.id.navigation_header_team);
		assertEquals(View.VISIBLE, add.getVisibility());
		click(R.id.navigation_header_dist);
		assertEquals(View.GONE, add.getVisibility());

		View kpRow = row(R.id.navigation_boddy_list_kp, KP);
		// For her, the name of the KP she judges is set in bold.
		assertEquals(Typeface.BOLD, ((TextView) kpRow.findViewById(R.id.nav_kp_row_name)).getTypeface().getStyle());
		click(kpRow.findViewById(R.id.nav_kp_row_edit));
		// Save is hidden and the name field disabled: she sees the KP read-only.
		assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertFalse(dialog().findViewById(R.id.promptskp_name).isEnabled());
	}

	/** Back on the swipe's confirmation keeps the team, and its row slides back into the list. */
	@Test
	public void swipeConfirmationClosedByBackBringsTheRowBack() throws Exception {
		open();
		click(R.id.navigation_header_team);
		RecyclerView l = a.findViewById(R.id.navigation_boddy_list_team);
		// A real touch swipe through EventsTest.swipe, so the ItemTouchHelper moves the row,
		// unlike swipe() above.
		EventsTest.swipe(l, l.getChildAt(0));
		dialog().onBackPressed();
		AppRun.idle();
		AppRun.screenshot(l, "target/swipe-back-screenshot.png"); // the helper's offsets are applied as the list draws
		// Translation 0 means the row has returned to its place.
		assertEquals(0, l.getChildAt(0).getTranslationX(), 0);
	}

	/** A KP saved with minutes and a separator but no seconds keeps its control time. */
	@Test
	public void kpSavedWithMinutesAndNoSecondsKeepsItsControlTime() throws Exception {
		open();
		click(row(R.id.navigation_boddy_list_kp, KP).findViewById(R.id.nav_kp_row_edit));
		AlertDialog d = dialog();
		// "2-" has minutes and a separator but no seconds; kvsc must keep its stored value while
		// lines is saved as 3.
		type(d.getWindow().getDecorView(), R.id.promptskp_kv, "2-");
		type(d.getWindow().getDecorView(), R.id.promptskp_lines, "3");
		save(d);
		cKp k = a.selectedEvent.kpFReader.list.get(0);
		cKp s = stored("K", k.id_2, cKp.class);
		assertEquals(k.kvsc + " 3", s.kvsc + " " + s.lins);
	}
}
