/*
 * Drives the real app under Robolectric to test the action dialog. Each test signs in, opens the
 * first event, sets up penalties or KP settings, starts team 1 at the KP, then opens
 * ActionFragment from the team's row. Assertions read the dialog's views, the KP row and, through
 * stored, the action as Firestore holds it. row lays out the list before taking its first child,
 * dialog finds a fragment by its tag, and the app is closed after each test so its fragments and
 * listeners don't reach the next one.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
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

import java.util.ArrayList;
import java.util.List;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cHalfAction;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.fragments.ActionFragment;

/**
 * AppRun's screenshot and whole-word check need native graphics, and the 320 dp width tests the
 * dialog on a narrow phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h640dp")
public class ActionDialogTest {
	@After
	public void closeApp() {
		AppRun.close();
	}

	MainActivity a;

	@Test
	public void judgeSeesTheStartedTeamAddsAPenaltyAndFinishesFromTheDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both settings are stored before the app starts. The first is for the penalty button on
		// the KP row; the second makes the add menu offer the event's full penalty list, which is
		// why it later lists the new penalty K.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_visuals_show_penalties_button), true)
				.putBoolean(app.getString(R.string.pref_visuals_showallpenalties), true).commit();
		a = AppRun.start("action@example.com");
		AppRun.openFirst(a, R.id.event_listbox_listview);
		// A penalty of the event, from the event editor's penalties tab.
		a.findViewById(R.id.navigation_header_view).performClick();
		AppRun.idle();
		// The event editor is found by the tag it was shown with.
		DialogFragment editor = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("123");
		editor.getView().findViewById(R.id.event_askbox_tab_penalties).performClick();
		editor.getView().findViewById(R.id.promptsevent_penaltys_add).performClick();
		AppRun.idle();
		// The penalty form is the latest AlertDialog. Its count of 2 is what each added or plussed
		// penalty adds to the totals checked below.
		AlertDialog pd = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pd.findViewById(R.id.askbox_penalties_key)).setText("K");
		((EditText) pd.findViewById(R.id.askbox_penalties_name)).setText("Касание");
		((EditText) pd.findViewById(R.id.askbox_penalties_coun)).setText("2");
		pd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		editor.dismiss();
		AppRun.idle();
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		// With lins at 2 the dialog shows its line field, whose menu below offers a second line;
		// the splits bring the extra buttons checked after the start.
		kp.lins = 2;
		KpWorkTest.splits(kp, "s1", "s2");
		kp.Write();
		a.findViewById(R.id.navigation_header_kp).performClick();
		AppRun.openFirst(a, R.id.navigation_boddy_list_kp);
		((TextView) a.findViewById(R.id.kp_newTeamNum)).setText("1");
		// Typing 1 and pressing add creates the KP's action for team 1, the row that row()
		// returns.
		a.findViewById(R.id.kpwork_actionbutton_add).performClick();
		AppRun.idle();

		// The row's chronometer opens the dialog under the empty tag, which dialog("") looks up.
		row().findViewById(R.id.kpwork_row_xchrono).performClick();
		AppRun.idle();
		View d = dialog("").getView();
		// Added, not started: Старт and no Финиш
		assertTrue(d.findViewById(R.id.action_askbox_button_start).isShown());
		assertFalse(d.findViewById(R.id.action_askbox_button_finish).isShown());
		d.findViewById(R.id.action_askbox_button_start).performClick();
		AppRun.idle();
		// Started at a KP with splits: Финиш, Засечка and Отсечка on the top row; the buttons keep their words whole
		View w = dialog("").getDialog().getWindow().getDecorView();
		// The window's decor view takes in the whole dialog, not only its content.
		AppRun.screenshot(w, "target/action-dialog.png");
		assertTrue(d.findViewById(R.id.action_askbox_button_zasech).isShown() && d.findViewById(R.id.action_askbox_button_pause).isShown());
		for (int id : new int[]{R.id.action_askbox_button_finish, R.id.action_askbox_button_zasech, R.id.action_askbox_button_pause, R.id.action_askbox_button_memo,
				R.id.action_askbox_button_decision, R.id.action_askbox_button_archive, R.id.action_askbox_button_penalty})
			AppRun.assertWholeWords(d.findViewById(id));
		assertEquals("1", text(d, R.id.action_askbox_team));
		assertEquals("Иванов Иван Иванович", text(d, R.id.action_askbox_fio));
		assertEquals("Круг - 1", text(d, R.id.action_askbox_lap));
		assertFalse(text(d, R.id.action_askbox_tstart).isEmpty());
		// The finish time stays empty until the team finishes.
		assertEquals("", text(d, R.id.action_askbox_tfinish));
		assertTrue(AppRun.texts(d.findViewById(R.id.action_askbox_more_layout)).contains("СТАРТ"));
		d.findViewById(R.id.action_askbox_line).performClick();
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().getItem(1));
		AppRun.idle();
		assertEquals("Нитка - 2", text(d, R.id.action_askbox_line));

		d.findViewById(R.id.action_askbox_button_penalty).performClick();
		assertTrue(d.findViewById(R.id.action_askbox_penalty_layout).isShown());
		d.findViewById(R.id.action_askbox_penalty_add).performClick();
		pm = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("K", pm.getMenu().getItem(0).getTitle().toString());
		// Worked numbers: one penalty of count 2 gives "Штрафы: 2"; plus raises the row's count to
		// 2, so 2 × 2 = 4; minus brings it back to 1, which is what Firestore then holds.
		shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().getItem(0));
		AppRun.idle();
		assertTrue(text(d, R.id.action_askbox_button_penalty_text).startsWith("Штрафы: 2"));
		RecyclerView pl = d.findViewById(R.id.action_askbox_penalty_list);
		assertEquals(1, pl.getAdapter().getItemCount());
		pl.getChildAt(0).findViewById(R.id.kpwork_oldteam_halfpenalties_add).performClick();
		assertTrue(text(d, R.id.action_askbox_button_penalty_text).startsWith("Штрафы: 4"));
		pl.getChildAt(0).findViewById(R.id.kpwork_oldteam_halfpenalties_del).performClick();
		// stored() reads Firestore itself, so this shows that the plus and minus reached the store
		// and not only the screen.
		assertEquals(1, stored().halfPenalties.get(0).coun);
		assertEquals(2, stored().line);

		d.findViewById(R.id.action_askbox_button_penalty_back).performClick();
		// Back comes first, because the finish button is on the base layout that the penalties
		// layout hides.
		d.findViewById(R.id.action_askbox_button_finish).performClick();
		AppRun.idle();
		// The finish is the action's second half action.
		assertEquals(cHalfAction.HalfActionTypes.EN, stored().halfActions.get(1).getType());
		assertFalse(text(d, R.id.action_askbox_tfinish).isEmpty());
		dialog("").dismiss();
		AppRun.idle();
		// After closing, the row's penalty count matches the dialog after the minus: one row of
		// count 1 times 2 gives "2".
		assertTrue(row().findViewById(R.id.xchronometer_penaltycount).isShown());
		assertEquals("2", text(row(), R.id.xchronometer_penaltycount));

		// The row's penalty button opens the dialog under the tag "penalty", so it starts on the
		// penalties layout.
		row().findViewById(R.id.kpwork_row_button_penalty).performClick();
		AppRun.idle();
		d = dialog("penalty").getView();
		assertTrue(d.findViewById(R.id.action_askbox_penalty_layout).isShown());
		assertFalse(d.findViewById(R.id.action_askbox_base_layout).isShown());
	}

	/** The minus of a penalty stops at zero, so the total never goes below it. */
	@Test
	public void penaltyMinusStopsAtZero() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only the full-list setting is needed here; the penalty is written directly rather than
		// through the event editor.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_visuals_showallpenalties), true).commit();
		a = AppRun.start("minus@example.com");
		AppRun.openFirst(a, R.id.event_listbox_listview);
		cPenalties p = new cPenalties(a.selectedEvent);
		p.skey = "K";
		p.name = "Касание";
		p.coun = 2;
		p.Write();
		KpWorkTest.openKp(a);
		KpWorkTest.start(a, "1");
		row().findViewById(R.id.kpwork_row_xchrono).performClick();
		AppRun.idle();
		View d = dialog("").getView();
		d.findViewById(R.id.action_askbox_button_penalty).performClick();
		KpWorkTest.pick(d, R.id.action_askbox_penalty_add, 0);
		RecyclerView pl = d.findViewById(R.id.action_askbox_penalty_list);
		// Item 0 gives one row of count 1, so the first minus brings it to 0, the second has
		// nothing left to take, and the total stays at 0.
		pl.getChildAt(0).findViewById(R.id.kpwork_oldteam_halfpenalties_del).performClick();
		pl.getChildAt(0).findViewById(R.id.kpwork_oldteam_halfpenalties_del).performClick();
		assertTrue(text(d, R.id.action_askbox_button_penalty_text).startsWith("Штрафы: 0"));
	}

	View row() {
		RecyclerView rv = a.findViewById(R.id.event_listbox_listview);
		// RecyclerView makes no child views until it is measured and laid out, so the list is laid
		// out at 480 × 800 pixels first.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv.getChildAt(0);
	}

	ActionFragment dialog(String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// When the tag holds something else, or nothing, the failure message shows what was found.
		assertTrue(String.valueOf(f), f instanceof ActionFragment);
		return (ActionFragment) f;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The KP's one action as Firestore holds it. */
	cAction stored() {
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		List<cAction> r = new ArrayList<>();
		// A one-off listener on the KP's action collection; its first snapshot reports every
		// existing document as added, so r collects all the actions.
		ListenerRegistration l = FirebaseFirestore.getInstance().collection("E").document(a.selectedEvent.id_2)
				.collection("K").document(kp.id_2).collection("A").addSnapshotListener((s, e) -> {
					for (DocumentChange c : s.getDocumentChanges()) r.add(c.getDocument().toObject(cAction.class));
				});
		// idle lets that snapshot arrive before the listener is removed; exactly one action must
		// be there.
		AppRun.idle();
		l.remove();
		assertEquals(1, r.size());
		return r.get(0);
	}

	/** A penalty whose type is unknown (deleted, or not yet read) hides none of the rows after it. */
	@Test
	public void penaltyOfAnUnknownTypeLeavesTheOtherRows() throws Exception {
		a = KpWorkTest.open("unknown@example.com", false);
		cKp kp = a.selectedEvent.kpFReader.list.get(0);
		cPenalties pen = new cPenalties(a.selectedEvent);
		pen.name = "Касание";
		pen.Write();
		// gone has an id but is never written, so its type can't be found; pen is written. Each
		// DoPenaltie is followed by idle so one write is processed before the next starts.
		cPenalties gone = new cPenalties(a.selectedEvent);
		gone.id_2 = "gone";
		KpWorkTest.start(a, "1");
		kp.actionList.list.get(0).DoPenaltie(a, gone, 1);
		AppRun.idle();
		kp.actionList.list.get(0).DoPenaltie(a, pen, 1);
		AppRun.idle();
		row().findViewById(R.id.kpwork_row_xchrono).performClick();
		AppRun.idle();
		// The row after the unknown penalty still shows pen's name.
		assertTrue(AppRun.texts(dialog("").getView().findViewById(R.id.action_askbox_more_layout)).contains("Касание"));
	}
}
