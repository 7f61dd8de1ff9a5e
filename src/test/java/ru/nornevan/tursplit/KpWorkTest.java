package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.ListenerRegistration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cHalfAction;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cKp_Zasechki;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.fragments.ActionFragment;

@RunWith(RobolectricTestRunner.class)
public class KpWorkTest {
	@After
	public void closeApp() {
		AppRun.close();
	}

	@Test
	public void startWritesARunningActionToTheJournalAndUndoTakesTheStartBack() throws Exception {
		MainActivity a = open("start@example.com", false);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		start(a, "1");
		List<cAction> s = stored(kp);
		assertEquals(1, s.size());
		assertEquals(cHalfAction.HalfActionTypes.ST, s.get(0).halfActions.get(0).getType());
		View row = row(a, 0);
		assertEquals("1", ((TextView) row.findViewById(R.id.kpwork_row_num)).getText().toString());
		assertTrue(row.findViewById(R.id.xchronometer_chrono).isShown());
		assertTrue(row.findViewById(R.id.kpwork_row_button_finish).isShown());
		assertTrue(journal().endsWith("; Тк для Примера; 1 (Иванов Иван Иванович); Старт;\n"));

		for (View b : AppRun.find(a.getWindow().getDecorView(), Button.class))
			if ("Отменить".contentEquals(((TextView) b).getText())) b.performClick();
		AppRun.idle();
		assertTrue(stored(kp).get(0).halfActions.isEmpty());
		assertTrue(row(a, 0).findViewById(R.id.kpwork_row_button_start).isShown());
		String j = journal();
		assertTrue(j, j.endsWith("Старт;!ОТМЕНА!\n"));
	}

	/** The run; leaving the KP or a distance used to keep isRead set, so the KP came back empty. On a 360 dp phone the header of a KP with lines and splits keeps its words whole and lines up with the rows (target/kp-screen.png). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h720dp-hdpi")
	public void finishAndSplitComeBackWhenTheKpIsOpenedAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_visuals_show_penalties_button), true).commit();
		MainActivity a = AppRun.start("again@example.com");
		AppRun.openFirst(a, R.id.event_listbox_listview);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		splits(kp, "s1", "s2");
		kp.lins = 2;
		kp.Write();
		openKp(a);
		start(a, "1");
		start(a, "2");
		AppRun.screenshot(a.getWindow().getDecorView(), "target/kp-screen.png");
		AppRun.assertWholeWords(a.findViewById(R.id.lp_list_shap));
		View first = ((RecyclerView) a.findViewById(R.id.event_listbox_listview)).getChildAt(0);
		assertEquals(a.findViewById(R.id.kp_list_line).getLeft(), first.findViewById(R.id.kpwork_row_line).getLeft());
		assertEquals(a.findViewById(R.id.kp_list_btns3).getLeft(), first.findViewById(R.id.kpwork_row_button_penalty).getLeft());
		row(a, 0).findViewById(R.id.kpwork_row_button_finish).performClick();
		AppRun.idle();
		row(a, 1).findViewById(R.id.kpwork_row_button_split).performClick();
		AppRun.idle();
		row(a, 0).findViewById(R.id.kpwork_row_button_penalty).performClick();
		AppRun.idle();
		DialogFragment penalty = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("penalty");
		assertTrue(penalty instanceof ActionFragment);
		penalty.dismiss();
		AppRun.idle();
		List<String> shown = rows(a);
		assertTrue(shown.toString(), shown.toString().contains("s2"));
		String j = journal();
		assertTrue(j.contains("1 (Иванов Иван Иванович); Финиш;") && j.contains("2 (Петров Петр Петрович); Засечка;"));

		a.onBackPressed();
		AppRun.idle();
		openKp(a);
		assertEquals(shown, rows(a));

		a.onBackPressed();
		AppRun.idle();
		a.findViewById(R.id.navigation_header_dist).performClick();
		AppRun.openFirst(a, R.id.navigation_boddy_list_di);
		a.onBackPressed();
		AppRun.idle();
		openKp(a);
		assertEquals(shown, rows(a));
	}

	@Test
	public void addWritesWithoutStartingAndStartAllStartsTheUnstartedTeams() throws Exception {
		MainActivity a = open("all@example.com", true);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		assertEquals(2, list(a).getChildCount());
		assertTrue(((TextView) a.findViewById(R.id.kp_tIt)).getText().toString().endsWith("ком: 0/2"));
		((TextView) a.findViewById(R.id.kp_newTeamNum)).setText("5");
		a.findViewById(R.id.kpwork_actionbutton_add).performClick();
		AppRun.idle();
		assertTrue(stored(kp).get(0).halfActions.isEmpty());
		assertEquals(3, list(a).getChildCount());

		a.findViewById(R.id.kpwork_actionbutton_startAll).performClick();
		AppRun.idle();
		List<cAction> s = stored(kp);
		assertEquals(3, s.size());
		for (cAction c : s) assertEquals(cHalfAction.HalfActionTypes.ST, c.halfActions.get(0).getType());
		assertTrue(((TextView) a.findViewById(R.id.kp_tIt)).getText().toString().endsWith("ком: 3/3"));
		assertFalse(a.findViewById(R.id.kpwork_actionbutton_startAll).isShown());
	}

	@Test
	public void lapLineAndTeamAreChangedFromTheRow() throws Exception {
		MainActivity a = AppRun.start("row@example.com");
		AppRun.openFirst(a, R.id.event_listbox_listview);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		kp.laps = 2;
		kp.lins = 3;
		kp.Write();
		openKp(a);
		start(a, "1");
		start(a, "2");
		pick(row(a, 0), R.id.kpwork_row_lap, 1);
		pick(row(a, 0), R.id.kpwork_row_line, 2);
		cAction c = of(a, stored(kp), "1");
		assertEquals(2, c.lap);
		assertEquals(3, c.line);
		assertTrue(((TextView) a.findViewById(R.id.kp_tIt)).getText().toString().endsWith("ниток 2/3"));
		row(a, 1).findViewById(R.id.kpwork_row_line).performClick();
		assertEquals("* Нитка - 3", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(2).getTitle().toString());

		row(a, 0).findViewById(R.id.kpwork_row_num).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(123)).setText("9");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("9", ((TextView) row(a, 0).findViewById(R.id.kpwork_row_num)).getText().toString());
		assertEquals(3, of(a, stored(kp), "9").line);
		assertTrue(journal().endsWith("; 1 (Иванов Иван Иванович); Примечание: Удалена команда: 1 (Иванов Иван Иванович);\n"));
	}

	@Test
	public void lockBlocksTapsAndSwipeDeletesUntilUnlocked() throws Exception {
		MainActivity a = open("lock@example.com", false);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		start(a, "1");
		a.findViewById(R.id.kpwork_actionbutton_lock).performClick();
		row(a, 0).findViewById(R.id.kpwork_row_button_finish).performClick();
		swipe(a);
		assertEquals("Включена блокировка", ShadowToast.getTextOfLatestToast());
		cAction c = stored(kp).get(0);
		assertEquals(1, c.halfActions.size());
		assertFalse(c.isdl);

		a.findViewById(R.id.kpwork_actionbutton_lock).performClick();
		swipe(a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertTrue(stored(kp).get(0).isdl);
		assertEquals(0, list(a).getChildCount());
	}

	@Test
	public void headersSortTheRows() throws Exception {
		MainActivity a = open("sort@example.com", false);
		start(a, "2");
		start(a, "1");
		a.findViewById(R.id.kp_list_time).performClick();
		AppRun.idle();
		assertEquals("Результат по возрастанию...", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) row(a, 0).findViewById(R.id.kpwork_row_num)).getText().toString());
		a.findViewById(R.id.kp_list_time).performClick();
		AppRun.idle();
		assertEquals("2", ((TextView) row(a, 0).findViewById(R.id.kpwork_row_num)).getText().toString());
		a.findViewById(R.id.kp_list_num).performClick();
		AppRun.idle();
		assertEquals("1", ((TextView) row(a, 0).findViewById(R.id.kpwork_row_num)).getText().toString());
		a.findViewById(R.id.kp_list_num).performClick();
		AppRun.idle();
		assertEquals("2", ((TextView) row(a, 0).findViewById(R.id.kpwork_row_num)).getText().toString());
	}

	/** Signs in, opens the training event and its KP from the drawer. */
	/** A search typed on the KP screen stays applied after a change and the next 15 s tick. */
	@Test
	public void searchHoldsThroughTheRefresh() throws Exception {
		MainActivity a = open("search@example.com", false);
		start(a, "1");
		start(a, "2");
		((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search_item).getActionView()).setQuery("Петров", false);
		AppRun.idle();
		assertEquals(1, list(a).getChildCount());
		row(a, 0).findViewById(R.id.kpwork_row_button_finish).performClick();
		Thread.sleep(15500);
		assertEquals(1, list(a).getChildCount());
	}

	static MainActivity open(String email, boolean showUnstarted) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_visuals_showunstarted), showUnstarted).commit();
		MainActivity a = AppRun.start(email);
		AppRun.openFirst(a, R.id.event_listbox_listview);
		openKp(a);
		return a;
	}

	/** The KP gets splits of these names (not yet written). */
	static void splits(cKp kp, String... names) {
		for (String n : names) {
			cKp_Zasechki z = new cKp_Zasechki();
			z.name = n;
			kp.zasl.add(z);
		}
	}

	static void openKp(MainActivity a) {
		a.findViewById(R.id.navigation_header_kp).performClick();
		AppRun.openFirst(a, R.id.navigation_boddy_list_kp);
	}

	static void start(MainActivity a, String team) {
		((TextView) a.findViewById(R.id.kp_newTeamNum)).setText(team);
		a.findViewById(R.id.kpwork_actionbutton_start).performClick();
		AppRun.idle();
	}

	static void pick(View row, int view, int item) {
		row.findViewById(view).performClick();
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().getItem(item));
		AppRun.idle();
	}

	/** What ItemTouchHelper does when the first row is swiped away. */
	static void swipe(MainActivity a) throws Exception {
		RecyclerView rv = list(a);
		Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
		f.setAccessible(true);
		for (int i = 0; i < rv.getItemDecorationCount(); i++)
			if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper)
				((ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i))).onSwiped(rv.getChildViewHolder(rv.getChildAt(0)), ItemTouchHelper.LEFT);
		AppRun.idle();
	}

	static RecyclerView list(MainActivity a) {
		AppRun.idle();
		RecyclerView rv = a.findViewById(R.id.event_listbox_listview);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv;
	}

	static View row(MainActivity a, int i) {
		return list(a).getChildAt(i);
	}

	/** Each row's texts without the running timers (mm:ss, +s), sorted. */
	static List<String> rows(MainActivity a) {
		RecyclerView rv = list(a);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			List<String> t = AppRun.texts(rv.getChildAt(i));
			t.removeIf(s -> s.matches("[−+-]?\\d\\d:\\d\\d|[+-]\\d+"));
			r.add(t.toString());
		}
		r.sort(null);
		return r;
	}

	/** The KP's actions as stored in Firestore. */
	static List<cAction> stored(cKp kp) {
		List<cAction> r = new ArrayList<>();
		ListenerRegistration l = kp.actionList.dummyE.collectionReference().addSnapshotListener((s, e) -> {
			for (DocumentChange c : s.getDocumentChanges()) r.add(c.getDocument().toObject(cAction.class));
		});
		AppRun.idle();
		l.remove();
		return r;
	}

	static cAction of(MainActivity a, List<cAction> s, String team) {
		for (cAction c : s) if (a.selectedEvent.teamFReader.getbyName(team).id_2.equals(c.tmid)) return c;
		return null;
	}

	static String journal() throws Exception {
		File j = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "journal.txt");
		return new String(Files.readAllBytes(j.toPath()), "UTF-8");
	}

	/** Undo of a finish brings back the started action with the penalty it had. */
	@Test
	public void undoOfAFinishKeepsThePenalties() throws Exception {
		MainActivity a = open("undo@example.com", false);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		cPenalties pen = new cPenalties(a.selectedEvent);
		pen.name = "Касание";
		pen.Write();
		start(a, "1");
		kp.actionList.list.get(0).DoPenaltie(a, pen, 1);
		AppRun.idle();
		List<View> before = AppRun.find(a.getWindow().getDecorView(), Button.class);
		row(a, 0).findViewById(R.id.kpwork_row_button_finish).performClick();
		// The finish's bar shows once the start's has slid out; its button is taken then, well inside its time.
		View undo = null;
		for (int i = 0; i < 40 && undo == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (View b : AppRun.find(a.getWindow().getDecorView(), Button.class))
				if (!before.contains(b) && "Отменить".contentEquals(((TextView) b).getText())) undo = b;
		}
		undo.performClick();
		AppRun.idle();
		cAction c = stored(kp).get(0);
		assertEquals(1, c.halfActions.size());
		assertEquals(1, c.halfPenalties.size());
	}

	/** A result of 1.05 s, as another judge's finish stores it, shows 1.050. */
	@Test
	public void aResultOfJustOverASecondShowsItsMilliseconds() throws Exception {
		MainActivity a = open("ms@example.com", false);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		start(a, "1");
		cAction c = kp.actionList.list.get(0);
		cHalfAction en = new cHalfAction();
		en.setType(cHalfAction.HalfActionTypes.EN);
		en.time = new Date(c.halfActions.get(0).time.getTime() + 1050);
		c.halfActions.add(en);
		c.Write();
		assertEquals("1.050", ((TextView) row(a, 0).findViewById(R.id.xchronometer_chronoText)).getText().toString());
	}

	/** A team in a pause keeps its main timer still while the pause timer runs. */
	@Test
	public void pauseHoldsTheMainTimer() throws Exception {
		MainActivity a = open("pause@example.com", false);
		start(a, "1");
		row(a, 0).findViewById(R.id.kpwork_row_xchrono).performClick();
		AppRun.idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
		d.getView().findViewById(R.id.action_askbox_button_pause).performClick();
		d.dismiss();
		AppRun.idle();
		TextView chrono = row(a, 0).findViewById(R.id.xchronometer_chrono);
		// the window is shown, as on a phone, so that started timers run
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		String held = chrono.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(held, chrono.getText().toString());
	}
}
