/*
 * Robolectric tests of the event wizard. They cover importing teams and penalties from CSV and XLS
 * files, creating distances, KPs, penalties and ranges of teams, deleting them, and keeping counts
 * current when data changes while the wizard is open. openWizard signs in, gives master rights if
 * asked and switches master mode on, then opens the wizard from the training event's editor.
 * pickFile answers the wizard's file picker, settle waits out its one-second recount, and stored
 * reads back what was written under the selected event. The activity lives in a field for the
 * helpers, and the app is closed after each test.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mUser;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.fragments.EventWizardFragment;

/** J20: the event wizard, opened from the event editor of the user's training event. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	@After
	public void closeApp() {
		AppRun.close();
	}

	/**
	 * Set by openWizard; stored and the assertions read its selectedEvent, so openWizard must run
	 * first in each test.
	 */
	private MainActivity a;

	@Test
	public void importsTeamsFromCsvAndPenaltiesFromXls() throws Exception {
		View w = openWizard(true);
		File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "teams.csv");
		// Each CSV line is number;members;distance;memo, where the memo may be missing or empty.
		// The two distinct distance names should give two distances.
		Files.write(csv.toPath(), ("101;Иванов, Петров;Дистанция А;с тентом\n"
				+ "102;Сидоров;Дистанция А\n103;Кузнецов;Дистанция Б;\n").getBytes(StandardCharsets.UTF_8));
		pickFile(w, R.id.event_wizard_fragment_teams_fromfile, csv);

		File xls = new File(RuntimeEnvironment.getApplication().getCacheDir(), "penalties.xls");
		try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			HSSFSheet sheet = book.createSheet("P");
			String[][] cells = {{"k1", "Касание", "5"}, {"k2", "Снятие", "2"}};
			for (int r = 0; r < cells.length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < 3; c++) row.createCell(c).setCellValue(cells[r][c]);
			}
			book.write(out);
		}
		pickFile(w, R.id.event_wizard_fragment_pe_fromfile, xls);
		// The penalty import asks which KPs the penalties apply to; checking item 0 picks the
		// event's first KP.
		AlertDialog kps = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(kps).clickOnItem(0);
		kps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		// Five teams after importing three means two were already present in the event.
		assertEquals("Команды: 5", label(w, R.id.event_wizard_fragment_teams_label));
		assertEquals("Дистанции:2", label(w, R.id.event_wizard_fragment_di_label));
		assertEquals("Премия/Штраф: 2", label(w, R.id.event_wizard_fragment_pe_label));
		Map<String, String> distanceIds = new HashMap<>();
		for (cDistance d : stored("D", cDistance.class)) distanceIds.put(d.name, d.getid());
		Map<String, cTeam> teams = new HashMap<>();
		for (cTeam t : stored("T", cTeam.class)) teams.put(t.name, t);
		// Teams refer to distances by id, so the distance names are first mapped to the ids of the
		// stored distances.
		assertEquals(distanceIds.get("Дистанция А"), teams.get("101").diid);
		assertEquals("Иванов, Петров", teams.get("101").getmembersstring());
		assertEquals("с тентом", teams.get("101").memo);
		assertEquals(distanceIds.get("Дистанция Б"), teams.get("103").diid);
		Map<String, cPenalties> penalties = new HashMap<>();
		for (cPenalties p : stored("P", cPenalties.class)) penalties.put(p.skey, p);
		assertEquals("Касание", penalties.get("k1").name);
		assertEquals(List.of(a.selectedEvent.kpFReader.list.get(0).getid()), penalties.get("k1").kpls);
		// coun holds the points as a float, so the cell text 5 must become 5f.
		assertEquals(5f, penalties.get("k1").coun, 0);
		assertEquals(2f, penalties.get("k2").coun, 0);
	}

	@Test
	public void createsOnAChosenDistanceAndDeletes() throws Exception {
		View w = openWizard(true);
		((TextView) w.findViewById(R.id.event_wizard_fragment_di_count)).setText("2");
		w.findViewById(R.id.event_wizard_fragment_di_create).performClick();
		((TextView) w.findViewById(R.id.event_wizard_fragment_pe_count)).setText("3");
		w.findViewById(R.id.event_wizard_fragment_pe_create).performClick();
		settle();
		w.findViewById(R.id.event_wizard_fragment_teams_distance).performClick();
		AppRun.idle();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup item is found by title, so the test does not depend on the order of the
		// distances.
		for (int i = 0; i < menu.getMenu().size(); i++)
			if (menu.getMenu().getItem(i).getTitle().toString().equals("Дистанция №2"))
				shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
		((TextView) w.findViewById(R.id.event_wizard_fragment_teams_fr)).setText("10");
		((TextView) w.findViewById(R.id.event_wizard_fragment_teams_to)).setText("12");
		w.findViewById(R.id.event_wizard_fragment_teams_create).performClick();
		settle();

		assertEquals("Дистанции:2", label(w, R.id.event_wizard_fragment_di_label));
		assertEquals("Премия/Штраф: 3", label(w, R.id.event_wizard_fragment_pe_label));
		assertEquals("Команды: 5", label(w, R.id.event_wizard_fragment_teams_label));
		String di2 = null;
		for (cDistance d : stored("D", cDistance.class)) if (d.name.equals("Дистанция №2")) di2 = d.getid();
		List<String> onDi2 = new ArrayList<>();
		for (cTeam t : stored("T", cTeam.class)) if (t.diid.equals(di2)) onDi2.add(t.name);
		Collections.sort(onDi2);
		// The range 10 to 12 is inclusive and gives three teams named by their numbers.
		assertEquals(List.of("10", "11", "12"), onDi2);

		// A tap marks all teams deleted; a long tap deletes the penalties for good.
		w.findViewById(R.id.event_wizard_fragment_teams_delete).performClick();
		confirm();
		// Teams get a plain click and penalties a long click. After settle, every team document
		// still exists with isdl set, while no penalty remains stored.
		w.findViewById(R.id.event_wizard_fragment_pe_delete).performLongClick();
		confirm();
		settle();
		assertEquals("Команды: 0", label(w, R.id.event_wizard_fragment_teams_label));
		assertEquals("Премия/Штраф: 0", label(w, R.id.event_wizard_fragment_pe_label));
		for (cTeam t : stored("T", cTeam.class)) assertTrue(t.isdl);
		assertTrue(stored("P", cPenalties.class).isEmpty());
	}

	/** The slip at EventWizardFragment.Notify: the recount ran on a background thread. */
	@Test
	public void anActionArrivingWhileOpenIsCounted() throws Exception {
		View w = openWizard(true);
		// No actions exist yet. One added under the first KP's A collection must raise the count
		// to 1 after settle, with no toast starting with Ой.
		assertEquals("События: 0", label(w, R.id.event_wizard_fragment_actions_label));
		String kp = a.selectedEvent.kpFReader.list.get(0).getid();
		// The write goes straight to Firestore rather than through the UI, so the action arrives
		// while the wizard is already open.
		FirebaseFirestore.getInstance().collection("E/" + a.selectedEvent.getid() + "/K/" + kp + "/A")
				.document().set(Collections.singletonMap("dl", false));
		settle();
		assertEquals("События: 1", label(w, R.id.event_wizard_fragment_actions_label));
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Ой"));
	}

	@Test
	public void trainingWithoutMasterModeGetsNoWizard() throws Exception {
		// Without master rights no wizard fragment appears, and a dialog says the function is
		// unavailable in trainings.
		assertNull(openWizard(false));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Данная функция недоступна в тренировках."));
	}

	/** A penalty file with a heading row, imported for both KPs: one penalty per row, applying at both. */
	@Test
	public void importedPenaltiesApplyAtEachChosenKpOnce() throws Exception {
		View w = openWizard(true);
		((TextView) w.findViewById(R.id.event_wizard_fragment_kp_count)).setText("1");
		w.findViewById(R.id.event_wizard_fragment_kp_create).performClick();
		settle();
		File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "penalties.csv");
		// The first row is a heading; the expected count of 2 shows it is not stored as a penalty.
		Files.write(csv.toPath(), "Код;Название;Баллы\nk1;Касание;5\nk2;Снятие;2\n".getBytes(StandardCharsets.UTF_8));
		pickFile(w, R.id.event_wizard_fragment_pe_fromfile, csv);
		AlertDialog kps = ShadowAlertDialog.getLatestAlertDialog();
		// Both KPs are checked, and each stored penalty must list both ids in that order, rather
		// than one penalty being stored per KP.
		shadowOf(kps).clickOnItem(0);
		shadowOf(kps).clickOnItem(1);
		kps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals("Премия/Штраф: 2", label(w, R.id.event_wizard_fragment_pe_label));
		List<String> both = List.of(a.selectedEvent.kpFReader.list.get(0).getid(), a.selectedEvent.kpFReader.list.get(1).getid());
		for (cPenalties p : stored("P", cPenalties.class)) assertEquals(both, p.kpls);
	}

	/** Opens the wizard from the editor of the user's training event; null when it does not open. */
	private View openWizard(boolean master) throws Exception {
		a = AppRun.start(master ? "master@example.com" : "judge@example.com");
		if (master) {
			String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
			FirebaseFirestore.getInstance().collection("U").document(uid).update("pr", "M");
			AppRun.idle();
		}
		((RecyclerView) a.findViewById(R.id.event_listbox_listview)).getChildAt(0).performClick();
		AppRun.idle();
		// The master item is tapped again until MasterState returns 2, since a single tap may
		// leave it in another state.
		while (master && mUser.MasterState() != 2) {
			a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(R.id.menu_main_master));
			AppRun.idle();
		}
		a.findViewById(R.id.navigation_header_view).performClick();
		AppRun.idle();
		a.getSupportFragmentManager().findFragmentByTag("123").getView()
				.findViewById(R.id.promptsevent_wisard).performClick();
		AppRun.idle();
		// The wizard is found by type among the fragments; null is returned when none was added.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof EventWizardFragment) return f.getView();
		return null;
	}

	/** Taps the button, agrees to the explanation and answers the file picker with the file. */
	private void pickFile(View w, int button, File file) {
		w.findViewById(button).performClick();
		confirm();
		// The wizard must request any file type through ACTION_GET_CONTENT; the reply carries a
		// file URI pointing at the prepared file.
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("*/*", request.intent.getType());
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		AppRun.idle();
	}

	/**
	 * Idles first so the latest dialog is the one the previous action opened, then presses its
	 * positive button.
	 */
	private static void confirm() {
		AppRun.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Lets the stored changes arrive and the wizard's one-second recount run. */
	private static void settle() {
		AppRun.idle();
		// Advancing the main looper clock by one second runs the delayed recount. Idling before
		// lets the writes arrive, and idling after lets the label updates finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppRun.idle();
	}

	private static String label(View w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	/** The documents stored in the selected event's sub-collection. */
	private <T extends mFireStoreDocument> List<T> stored(String sub, Class<T> type) {
		List<T> r = new ArrayList<>();
		ListenerRegistration l = FirebaseFirestore.getInstance().collection("E/" + a.selectedEvent.getid() + "/" + sub)
				.addSnapshotListener((s, e) -> {
					for (DocumentChange c : s.getDocumentChanges()) {
						T o = c.getDocument().toObject(type);
						o.setid(c.getDocument().getId());
						r.add(o);
					}
				});
		AppRun.idle();
		l.remove();
		return r;
	}

	/** An xls of teams with a blank row between them imports the teams on both sides of it. */
	@Test
	public void importsTeamsFromAnXlsWithABlankRow() throws Exception {
		View w = openWizard(true);
		File xls = new File(RuntimeEnvironment.getApplication().getCacheDir(), "teams.xls");
		try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			HSSFSheet sheet = book.createSheet("T");
			// Rows 0 and 2 are filled and row 1 is never created, so the sheet has a gap between
			// the two teams.
			sheet.createRow(0).createCell(0).setCellValue("201");
			sheet.createRow(2).createCell(0).setCellValue("202");
			book.write(out);
		}
		pickFile(w, R.id.event_wizard_fragment_teams_fromfile, xls);
		settle();
		List<String> names = new ArrayList<>();
		for (cTeam t : stored("T", cTeam.class)) names.add(t.name);
		// containsAll allows other teams already in the event to be present; the failure message
		// lists the names found.
		assertTrue(names.toString(), names.containsAll(List.of("201", "202")));
	}
}
