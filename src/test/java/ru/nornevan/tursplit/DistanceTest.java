/*
 * Tests the distance results table and the two XLS reports against what judges do at the KPs.
 * event() adds a second KP, a penalty and a distance over both KPs to the first event and puts all
 * three teams on it. act and actions press judge buttons by calling cAction.Action directly and
 * return the action's newest copy. The tests read the table's rows, sort it by tapping headings,
 * open dialogs from its cells, and read each report by following the share intent to the cached
 * file with Apache POI. Timed tests check pause lengths from a moved server clock, a search that
 * must hold through the 15 s refresh, and the timer thread the results start and stop.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.fragments.TeamFragment;

/** J17 distance results and J18 reports, on the owner's training event. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DistanceTest {
	/**
	 * Closing the app after each test ends its fragments, listeners and timers, so thread counts
	 * and listeners don't carry into the next test.
	 */
	@After
	public void closeApp() {
		AppRun.close();
	}

	MainActivity a;
	Event e;
	cKp kp1, kp2;
	cPenalties pen;

	/** The training event gets a second KP, a penalty and the distance "Дист" of both KPs with teams 1, 2, 3. */
	void event() throws Exception {
		a = AppRun.start("dist@example.com");
		((RecyclerView) a.findViewById(R.id.event_listbox_listview)).getChildAt(0).performClick();
		AppRun.idle();
		e = a.selectedEvent;
		kp1 = e.kpFReader.list.get(0);
		kp2 = new cKp(e);
		kp2.name = "ТК 2";
		kp2.Write();
		pen = new cPenalties(e);
		pen.name = "Касание";
		pen.skey = "K";
		pen.coun = 2;
		pen.Write();
		cDistance d = new cDistance(e);
		d.name = "Дист";
		d.kpls = new ArrayList<>(Arrays.asList(kp1.id_2, kp2.id_2));
		d.Write();
		AppRun.idle();
		// After idle the reader holds its own copy of kp2, the one act later works on, so it
		// replaces the local object written above.
		kp2 = e.kpFReader.getbyid(kp2.id_2);
		// Loops over a copy, so changes to the reader's list during the writes can't disturb the
		// loop.
		for (cTeam t : new ArrayList<>(e.teamFReader.list)) {
			t.diid = d.id_2;
			t.Write();
		}
		// A third team is created straight onto the distance, giving teams 1, 2 and 3.
		cTeam t3 = new cTeam(e);
		t3.name = "3";
		t3.diid = d.id_2;
		t3.Write();
		AppRun.idle();
	}

	/** A tap on the drawer row named name, in the list of the given header tab. */
	void open(int tab, int list, int nameId, String name) {
		// Switches the drawer tab, then taps every row whose name field equals name, or none if
		// none match.
		a.onClick(a.findViewById(tab));
		AppRun.idle();
		RecyclerView rv = a.findViewById(list);
		for (int i = 0; i < rv.getChildCount(); i++)
			if (((TextView) rv.getChildAt(i).findViewById(nameId)).getText().toString().equals(name))
				rv.getChildAt(i).performClick();
		AppRun.idle();
	}

	void openDistance() {
		open(R.id.navigation_header_dist, R.id.navigation_boddy_list_di, R.id.nav_distance_row_name, "Дист");
	}

	/** What a judge's button does to the team's action at the KP (first lap). */
	cAction act(cKp kp, String team, int button, String data) {
		cTeam t = null;
		// Takes the last team with that name, or null if none matches; the lap is always 1.
		for (cTeam x : e.teamFReader.list) if (team.equals(x.name)) t = x;
		kp.findAction(t, 1).Action(a, button, data);
		AppRun.idle();
		// The action is looked up again after idle because each write reaches the KP's list as a
		// new copy, and that copy is what comes back.
		return kp.findAction(t, 1);
	}

	/** Team 1 finishes the start KP and ТК 2, team 2 is on the start KP with a note, team 3 finishes ТК 2 with a penalty and a note. */
	void actions() {
		act(kp1, "1", R.id.kpwork_row_button_start, null);
		act(kp1, "1", R.id.kpwork_row_button_finish, null);
		act(kp2, "1", R.id.kpwork_row_button_start, null);
		act(kp2, "1", R.id.kpwork_row_button_finish, null);
		act(kp1, "2", R.id.kpwork_row_button_start, null);
		act(kp1, "2", R.id.action_askbox_button_memo, "опоздание");
		act(kp2, "3", R.id.kpwork_row_button_start, null);
		// The penalty goes on the copy returned after the finish, the newest one.
		act(kp2, "3", R.id.kpwork_row_button_finish, null).DoPenaltie(a, pen, 1);
		act(kp2, "3", R.id.action_askbox_button_memo, "касание");
	}

	List<String> teamColumn(RecyclerView rows) {
		List<String> r = new ArrayList<>();
		// Reads only the rows RecyclerView has laid out, top to bottom.
		for (int i = 0; i < rows.getChildCount(); i++)
			r.add(((TextView) rows.getChildAt(i).findViewById(R.id.da_row_teamnum)).getText().toString());
		return r;
	}

	/** The report menu item, then the shared file read back through its content URI. */
	List<List<String>> report(int item) throws Exception {
		// The menu item must start an ACTION_SEND whose stream is the FileProvider URI of
		// cache/temp/report.xls; that file is then opened directly.
		a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(item));
		AppRun.idle();
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File file = new File(a.getCacheDir(), "temp/report.xls");
		assertEquals(FileProvider.getUriForFile(a, "ru.nornevan.tursplit.fileprovider", file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		List<List<String>> rows = new ArrayList<>();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file))) {
			for (Row r : wb.getSheet("Report")) {
				List<String> cells = new ArrayList<>();
				// getLastCellNum is one past the last cell's index, and missing cells come back as
				// empty strings so later columns keep their places.
				for (int c = 0; c < r.getLastCellNum(); c++) {
					Cell cell = r.getCell(c);
					cells.add(cell == null ? "" : cell.getStringCellValue());
				}
				rows.add(cells);
			}
		}
		return rows;
	}

	@Test
	public void resultsFollowTheJudgesActions() throws Exception {
		event();
		openDistance();
		View root = a.findViewById(R.id.di_swipeRefreshLayout);
		// Two KPs give these four headings.
		assertEquals(Arrays.asList("Старт", "ТК 2", "Финиш", "Дистанция"), AppRun.texts(root.findViewById(R.id.fragment_distance_header_kplist)));
		RecyclerView rows = root.findViewById(R.id.fragment_distance_list);
		assertEquals(Arrays.asList("1", "2", "3"), teamColumn(rows));

		act(kp1, "1", R.id.kpwork_row_button_start, null);
		cAction start = act(kp1, "1", R.id.kpwork_row_button_finish, null);
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
		List<View> cells = AppRun.find(rows.getChildAt(0), xChronometer.class);
		// In team 1's row the first chronometer cell shows the start KP's in time and the third
		// its out time, both as HH:mm:ss.
		assertEquals(sf.format(start.inTime), ((TextView) cells.get(0).findViewById(R.id.xchronometer_chronoText)).getText().toString());
		assertEquals(sf.format(start.outTime), ((TextView) cells.get(2).findViewById(R.id.xchronometer_chronoText)).getText().toString());

		act(kp2, "1", R.id.kpwork_row_button_start, null);
		cAction done = act(kp2, "1", R.id.kpwork_row_button_finish, null);
		TextView time = AppRun.find(rows.getChildAt(0), xChronometer.class).get(1).findViewById(R.id.xchronometer_chronoText);
		assertTrue(time.isShown());
		// The second cell, for ТК 2, shows the time spent there in Base.getDelayT's format.
		assertEquals(Base.getDelayT(done.duration(), false, true), time.getText().toString());

		View teamHeader = root.findViewById(R.id.fragment_distance_header_teamnum);
		// After two taps on the team heading the rows run 3, 2, 1.
		teamHeader.performClick();
		teamHeader.performClick();
		AppRun.idle();
		assertEquals(Arrays.asList("3", "2", "1"), teamColumn(rows));

		// Row 2 is now team 1; tapping its number and its ТК 2 cell opens a team dialog and an
		// action dialog, and the team dialog must show team 1.
		rows.getChildAt(2).findViewById(R.id.da_row_teamnum).performClick();
		AppRun.find(rows.getChildAt(2), xChronometer.class).get(1).performClick();
		AppRun.idle();
		List<String> opened = new ArrayList<>();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			opened.add(f.getClass().getSimpleName());
			if (f instanceof TeamFragment)
				assertEquals("1", ((TextView) f.getView().findViewById(R.id.team_askbox_num)).getText().toString());
		}
		assertTrue(opened.toString(), opened.containsAll(Arrays.asList("TeamFragment", "ActionFragment")));

		// ТК 2 header: the second tap puts team 1, the only one with a result there, first
		View kpHeader = ((ViewGroup) root.findViewById(R.id.fragment_distance_header_kplist)).getChildAt(1);
		kpHeader.performClick();
		kpHeader.performClick();
		AppRun.idle();
		assertEquals("1", teamColumn(rows).get(0));
	}

	@Test
	public void distanceReportHoldsARowPerTeam() throws Exception {
		event();
		openDistance();
		actions();
		act(kp1, "2", R.id.action_askbox_button_pause, null);
		// the server clock moves on 40 s: a pause of 40 s and the time the test's own steps take
		FirebaseDatabase.getInstance(null).getReference(".info/serverTimeOffset").setValue(40000d);
		// Running the main looper lets the new offset reach the app before the second press ends
		// the pause.
		shadowOf(Looper.getMainLooper()).idle();
		act(kp1, "2", R.id.action_askbox_button_pause, null);
		// The report is written with the Moscow zone as default, and finally puts the old zone
		// back even if the report fails, so later tests keep theirs.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
		List<List<String>> rows;
		try {
			rows = report(R.id.menu_distance_report);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(Arrays.asList("название дистанции:", "", "Дист"), rows.get(0));
		List<String> head = rows.get(1);
		// The heading row has 27 columns.
		assertEquals(4 + 5 * 4 + 3, head.size());
		// Five rows: the title, the heading, then teams 1, 2 and 3 in rows 2 to 4.
		assertEquals(5, rows.size());
		List<String> team3 = rows.get(4);
		assertEquals("3", team3.get(0));
		// One K of count 2 sums to 2.
		assertEquals("2", team3.get(head.indexOf("сумма штрафов")));
		// Team 2 never started at ТК 2, so its start there reads "нет".
		assertEquals("нет", rows.get(3).get(head.indexOf("ТК 2: время начало")));
		String pause = rows.get(3).get(head.indexOf("Старт: отсечки Т"));
		assertTrue(pause, pause.matches("(?s).* = 00:00:4\\d"));
		assertEquals("касание", team3.get(head.indexOf("Примечания")));
		assertEquals("K-Касание: 1", team3.get(head.indexOf("Штрафы расшифровка")));
	}

	/** On a narrow phone (320 dp) a finished KP's cell shows its start and finish times apart, and the penalty seconds apart from the delay, and the header keeps its words whole; target/distance-screenshot.png shows the table. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "+xxhdpi")
	public void cellTimesStayApart() throws Exception {
		event();
		// Set on the local event object, without a write, before the table opens.
		e.penaltiesValue = 30;
		openDistance();
		actions();
		// The decor view covers the whole screen, for the screenshot and the heading check.
		View root = a.getWindow().getDecorView();
		AppRun.screenshot(root, "target/distance-screenshot.png");
		AppRun.assertWholeWords(root.findViewById(R.id.fragment_distance_header_kplist));
		// Unsorted, row 2 is team 3 and its second cell is the ТК 2 result, finished and with a
		// penalty.
		View cell = AppRun.find(((RecyclerView) root.findViewById(R.id.fragment_distance_list)).getChildAt(2), xChronometer.class).get(1);
		assertApart(cell, R.id.xchronometer_start_text, R.id.xchronometer_finistext);
		assertApart(cell, R.id.xchronometer_penaltyseconds, R.id.xchronometer_chronoText_otstov);
	}

	/**
	 * Both views must be shown, and their hit rectangles must not intersect; the failure message
	 * prints both rectangles.
	 */
	void assertApart(View cell, int id1, int id2) {
		Rect r1 = new Rect(), r2 = new Rect();
		cell.findViewById(id1).getHitRect(r1);
		cell.findViewById(id2).getHitRect(r2);
		assertTrue(cell.findViewById(id1).isShown() && cell.findViewById(id2).isShown());
		assertFalse(r1 + " " + r2, Rect.intersects(r1, r2));
	}

	@Test
	public void kpReportHoldsARowPerAction() throws Exception {
		event();
		openDistance();
		actions();
		open(R.id.navigation_header_kp, R.id.navigation_boddy_list_kp, R.id.nav_kp_row_name, "ТК 2");
		// Only teams 1 and 3 have actions at ТК 2, so the report holds the heading and two rows,
		// team 3 last.
		List<List<String>> rows = report(R.id.menu_kp_report);
		List<String> head = rows.get(0);
		assertEquals(3, rows.size());
		List<String> team3 = rows.get(2);
		assertEquals("3", team3.get(head.indexOf("номер команды")));
		assertEquals("2", team3.get(head.indexOf("Премии/Штрафы(балы)")));
		assertEquals("K-Касание: 1", team3.get(head.indexOf("Премии/Штрафы")));
		// Notes come out as a bracketed list.
		assertEquals("[касание]", team3.get(head.indexOf("примечание")));
	}

	/** Without penalties the heading has no penalty column, and neither may the rows (cKp.Report). */
	@Test
	public void kpReportWithoutPenaltiesKeepsNotesUnderTheirHeading() throws Exception {
		event();
		openDistance();
		actions();
		open(R.id.navigation_header_kp, R.id.navigation_boddy_list_kp, R.id.nav_kp_row_name, kp1.name);
		List<List<String>> rows = report(R.id.menu_kp_report);
		List<String> head = rows.get(0);
		// No penalty was given at kp1, so its heading has no penalty column; each row must then
		// have exactly as many cells as the heading, so the notes stay under theirs.
		assertEquals(-1, head.indexOf("Премии/Штрафы"));
		List<String> team2 = rows.get(2);
		assertEquals("2", team2.get(head.indexOf("номер команды")));
		assertEquals("[опоздание]", team2.get(head.indexOf("примечание")));
		assertEquals(head.size(), team2.size());
	}

	/** A search typed in the results stays applied after a team update and the next 15 s refresh. */
	@Test
	public void searchHoldsThroughTheRefresh() throws Exception {
		event();
		openDistance();
		RecyclerView rows = a.findViewById(R.id.fragment_distance_list);
		((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search_item).getActionView()).setQuery("Петров", false);
		AppRun.idle();
		// Only team 2 matches the query.
		assertEquals(Arrays.asList("2"), teamColumn(rows));
		cTeam t3 = e.teamFReader.getbyName("3");
		t3.memo = "сход";
		t3.Write();
		// The team write and the 15.5 s wait take the table past its next refresh, after which the
		// filter must still apply.
		Thread.sleep(15500);
		AppRun.idle();
		assertEquals(Arrays.asList("2"), teamColumn(rows));
	}

	/** Leaving the results ends their 15 s timer. */
	@Test
	public void leavingTheResultsEndsTheirTimer() throws Exception {
		event();
		int before = timers();
		openDistance();
		// Opening the results adds one thread named "Timer-", the default name of a
		// java.util.Timer thread; going back must end it.
		assertEquals(before + 1, timers());
		a.onBackPressed();
		AppRun.idle();
		// The short sleep gives the cancelled timer's thread time to exit before the count.
		Thread.sleep(200);
		assertEquals(before, timers());
	}

	static int timers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getName().startsWith("Timer-")) n++;
		return n;
	}

	/** A KP with splits writes each split's time under its own heading, so the notes stay under theirs (cKp.Report). */
	@Test
	public void kpReportHoldsTheSplitTimes() throws Exception {
		event();
		// kp2 gets splits s1 and s2 and is re-read from the reader, as in event(), before act uses
		// it.
		KpWorkTest.splits(kp2, "s1", "s2");
		kp2.Write();
		AppRun.idle();
		kp2 = e.kpFReader.getbyid(kp2.id_2);
		openDistance();
		act(kp2, "1", R.id.kpwork_row_button_start, null);
		act(kp2, "1", R.id.kpwork_row_button_split, null);
		act(kp2, "1", R.id.kpwork_row_button_finish, null);
		open(R.id.navigation_header_kp, R.id.navigation_boddy_list_kp, R.id.nav_kp_row_name, "ТК 2");
		List<List<String>> rows = report(R.id.menu_kp_report);
		List<String> head = rows.get(0), team1 = rows.get(1);
		assertEquals(head.size(), team1.size());
		assertFalse(team1.get(head.indexOf("s1")).isEmpty());
		// With no notes the column holds "[]", still under its own heading.
		assertEquals("[]", team1.get(head.indexOf("примечание")));
	}

	/** Both reports are written while a team is in a pause; the pause has no end yet. */
	@Test
	public void reportsWhileATeamIsInAPause() throws Exception {
		event();
		openDistance();
		act(kp1, "1", R.id.kpwork_row_button_start, null);
		act(kp1, "1", R.id.action_askbox_button_pause, null);
		List<List<String>> rows = report(R.id.menu_distance_report);
		// The pause was started but never ended, so the distance report shows "-нет = " and the KP
		// report "нет" for its end.
		assertTrue(rows.get(2).get(rows.get(1).indexOf("Старт: отсечки Т")).contains("-нет = "));
		open(R.id.navigation_header_kp, R.id.navigation_boddy_list_kp, R.id.nav_kp_row_name, kp1.name);
		rows = report(R.id.menu_kp_report);
		assertEquals("нет", rows.get(1).get(rows.get(0).indexOf("Отсечка: конец")));
	}
}
