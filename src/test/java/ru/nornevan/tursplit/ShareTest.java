/*
 * Robolectric tests for sharing an event and KP as a link, for inviting users with a role through
 * such a link, and for what happens when a link is opened. Most tests build the same state with
 * ownerOnKp, read the text of the ACTION_SEND the activity started and take the link from its last
 * line. They then open that link in a new MainActivity, often after switching the signed-in
 * account. Firestore is read directly to check stored roles, KP judge lists and invites, and the
 * app is closed after each test.
 */
package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvenex.for_ev_a.mlib.mUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.fragments.EventSelect_Fragment;
import ru.nornevan.tursplit.fragments.KP_Fragment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@After
	public void closeApp() {
		AppRun.close();
	}

	/** A master owner creates the competition "Кубок" with KP "ТК1" and is left on that KP. */
	private static MainActivity ownerOnKp() throws Exception {
		MainActivity a = AppRun.start("owner@example.com");
		doc("U/" + mUser.getCurrentUserID()).update("pr", "M"); // master right, given by test code only
		AppRun.idle();
		a.findViewById(R.id.toolbar).performClick(); // the event list again, now with its add button
		AppRun.idle();
		a.findViewById(R.id.event_listbox_add).performClick();
		AppRun.idle();
		// The event editor is looked up under the tag 123; creating the event depends on that tag
		// and on the editor's add button.
		View editor = a.getSupportFragmentManager().findFragmentByTag("123").getView();
		((EditText) editor.findViewById(R.id.promptsevent_name)).setText("Кубок");
		editor.findViewById(ru.nornevan.mlibrary.R.id.mobject_fragment_top_add).performClick();
		AppRun.idle();
		// The header's add-new button opens the KP prompt. After it is confirmed, the new KP is
		// the one the tests read as kpFReader.list.get(0).
		a.findViewById(R.id.navigation_header_addnew).performClick();
		AppRun.idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.promptskp_name)).setText("ТК1");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		return a;
	}

	/**
	 * Turns a slash path of alternating collection and document names into a DocumentReference;
	 * for example, E/x/K/y gives collection E, document x, collection K, document y. The path must
	 * have an even number of parts, or p[i + 1] runs past the array.
	 */
	private static DocumentReference doc(String path) {
		String[] p = path.split("/");
		DocumentReference d = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
		for (int i = 2; i < p.length; i += 2) d = d.collection(p[i]).document(p[i + 1]);
		return d;
	}

	private static void menu(MainActivity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
		AppRun.idle();
	}

	/** The text the activity last handed to ACTION_SEND, or null. */
	private static String sent(MainActivity a) {
		// Drains every started activity and keeps the text of the last ACTION_SEND, so each call
		// sees only the shares made since the previous call.
		String text = null;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (Intent.ACTION_SEND.equals(i.getAction())) text = i.getStringExtra(Intent.EXTRA_TEXT);
		return text;
	}

	/**
	 * The link is the shared text's last line; with no line break, lastIndexOf gives -1 and the
	 * whole text is returned.
	 */
	private static String link(String text) {
		return text.substring(text.lastIndexOf('\n') + 1);
	}

	/** The browser starts a new MainActivity with the link, for whoever is signed in on the device. */
	private static MainActivity open(String link) {
		MainActivity b = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		AppRun.idle();
		return b;
	}

	/**
	 * Clicks the anchor, which shows a PopupMenu, then calls the menu's listener with the item at
	 * index, as if the user had picked it.
	 */
	private static void pick(View anchor, int index) {
		anchor.performClick();
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(index));
	}

	/**
	 * Signs out through the menu and signs in again with the given email in the same activity, so
	 * later opens run for that account.
	 */
	private static void switchUser(MainActivity a, String email) {
		menu(a, R.id.menu_main_exitacc);
		AppRun.signIn(a, email);
	}

	@Test
	public void shareSendsTheEventKpLinkAndTheLinkOpensThatKp() throws Exception {
		MainActivity a = ownerOnKp();
		// id_2 of the event and of its first KP are the values the shared link must carry as ei
		// and ki.
		String eid = a.selectedEvent.id_2;
		String kid = a.selectedEvent.kpFReader.list.get(0).id_2;
		menu(a, R.id.menu_main_share);
		String text = sent(a);
		assertEquals("Соревнование: Кубок\nТК: ТК1\nhttps://app.example/?ei=" + eid + "&ki=" + kid + "&", text);

		// Opening the link in a fresh activity must select that event and show the KP fragment for
		// that KP.
		MainActivity b = open(link(text));
		assertEquals(eid, b.selectedEvent.id_2);
		KP_Fragment f = (KP_Fragment) b.getSupportFragmentManager().findFragmentById(R.id.content_main);
		assertEquals(kid, f.curKp.id_2);
	}

	@Test
	public void invitedJudgeOpensTheLinkAndGetsRoleAndKp() throws Exception {
		MainActivity a = ownerOnKp();
		String eid = a.selectedEvent.id_2;
		String kid = a.selectedEvent.kpFReader.list.get(0).id_2;
		menu(a, R.id.menu_main_invite);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		pick(d.findViewById(R.id.askbox_invite_role), 1); // J
		pick(d.findViewById(R.id.askbox_invite_kp), 0);   // ТК1
		// Sharing stores an invite, and its id travels in the link as ii; it is read back here to
		// build the expected link.
		d.findViewById(R.id.askbox_invite_share).performClick();
		AppRun.idle();
		String link = link(sent(a));
		String iid = Uri.parse(link).getQueryParameter("ii");
		assertEquals("https://app.example/?ei=" + eid + "&ki=" + kid + "&ii=" + iid + "&", link);

		// The invited user is a different account. After the link is opened, the event's rulmap
		// must give that user J and the KP's jlst must contain them.
		switchUser(a, "judge@example.com");
		String judge = mUser.getCurrentUserID();
		MainActivity b = open(link);
		assertEquals(eid, b.selectedEvent.id_2);
		assertEquals(Event.ROLES.J, b.selectedEvent.CurRole());
		assertEquals("J", doc("E/" + eid).get().getResult().toObject(Event.class).rulmap.get(judge));
		assertTrue(doc("E/" + eid + "/K/" + kid).get().getResult().toObject(cKp.class).jlst.contains(judge));
		// A single-use invite is gone, and its link says so when opened again.
		assertFalse(doc("E/" + eid + "/I/" + iid).get().getResult().exists());
		open(link);
		assertEquals("Приглашение не найдено", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void multiUseAdminInviteFromTheEditorStaysAndIsNotUsedTwice() throws Exception {
		MainActivity a = ownerOnKp();
		String eid = a.selectedEvent.id_2;
		// The header view opens the event editor, whose invites list has an add button that opens
		// the invite dialog.
		a.findViewById(R.id.navigation_header_view).performClick();
		AppRun.idle();
		a.getSupportFragmentManager().findFragmentByTag("123").getView().findViewById(R.id.promptsevent_invites).performClick();
		AppRun.idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(ru.nornevan.mlibrary.R.id.common_listbox_button_add).performClick();
		AppRun.idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		pick(d.findViewById(R.id.askbox_invite_role), 0); // A
		((CheckBox) d.findViewById(R.id.askbox_invite_multi)).setChecked(true);
		d.findViewById(R.id.askbox_invite_share).performClick();
		AppRun.idle();
		String link = link(sent(a));
		String iid = Uri.parse(link).getQueryParameter("ii");
		// Opened again, the list shows the stored invite; its "+" shared with no role picked stores none.
		a.getSupportFragmentManager().findFragmentByTag("123").getView().findViewById(R.id.promptsevent_invites).performClick();
		AppRun.idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, ((RecyclerView) list.findViewById(ru.nornevan.mlibrary.R.id.common_listbox_recyclerview)).getAdapter().getItemCount());
		list.findViewById(ru.nornevan.mlibrary.R.id.common_listbox_button_add).performClick();
		AppRun.idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.askbox_invite_share).performClick();
		AppRun.idle();
		// sent returns only the latest ACTION_SEND, so this checks the second share and not the
		// first one, which did carry ii.
		assertFalse(sent(a).contains("ii="));

		switchUser(a, "admin@example.com");
		String admin = mUser.getCurrentUserID();
		// Joining records A for the admin and leaves the multi-use invite in place. A second open
		// is refused with a message that the user already holds that role.
		open(link);
		assertEquals("A", doc("E/" + eid).get().getResult().toObject(Event.class).rulmap.get(admin));
		assertTrue(doc("E/" + eid + "/I/" + iid).get().getResult().exists());
		open(link);
		ShadowAlertDialog told = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Приглашение", told.getTitle().toString());
		assertTrue(told.getMessage().toString().startsWith("Вы уже являетесь Администратором"));
	}

	@Test
	public void withoutEventShareSendsAppLinkAndTrainingsOfferSupportInstead() throws Exception {
		// With no event selected, share sends only the app link.
		MainActivity a = AppRun.start("trainee@example.com");
		menu(a, R.id.menu_main_share);
		assertEquals("Ссылка на приложение: https://app.example", sent(a));

		((ViewGroup) a.findViewById(R.id.event_listbox_listview)).getChildAt(0).performClick(); // "Мои Тренировки"
		AppRun.idle();
		// On the training event, both menu items show a dialog titled Тренировка instead of
		// starting a share, so sent finds no ACTION_SEND.
		for (int item : new int[]{R.id.menu_main_share, R.id.menu_main_invite}) {
			menu(a, item);
			assertEquals("Тренировка", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertNull(sent(a));
		}
	}

	@Test
	public void linkToMissingEventSaysNotFoundAndShowsTheEventList() throws Exception {
		// Starting with a link whose ei matches no event shows a not-found message and falls back
		// to the event list fragment.
		MainActivity a = AppRun.start("guest@example.com", new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?ei=nothing&")));
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Приглашение", d.getTitle().toString());
		assertEquals("Событие на найдено!", d.getMessage().toString());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof EventSelect_Fragment);
	}
}
