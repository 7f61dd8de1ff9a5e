/*
 * Shows one action in a dialog and turns each tap into a call on that action: picking a team, lap
 * or line, the work buttons, and adding or changing penalties. onCreateViewInner wires the views
 * once, then fill copies the action's current state onto them, including the penalty rows held by
 * penaltyAdapter. Between onStart and onStop the dialog is registered with the KP's action list,
 * so Notify swaps in each new copy of the same action and calls fill again. A judge for whom
 * RCanDoKP is false sees the same fields, with the editing controls hidden or disabled.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mObject.SpaceDecorator;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DialogsFragment;
import com.torvenex.for_ev_a.mlib.mObject.mObject_SelectableAdapter;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cHalfPenalties;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.databinding.TeamListboxRowBinding;
import ru.nornevan.tursplit.xChronometer;

/**
 * Dialog for one action: team, lap, line, times, the work buttons, penalties and history. It
 * listens to the KP's action list and shows the newest copy of its action after each write.
 */
public class ActionFragment extends mObject_DialogsFragment<cAction> implements mFireStoreCollection.MustBe_Notified<mObject> {

    /**
     * Rows of the action's half penalties. fill points it at each new copy's list. It stays null
     * until the view is built, which Notify checks before filling.
     */
    mObject_rAdapter<cHalfPenalties> penaltyAdapter;

    /**
     * A judge who cannot work the KP gets the dialog without save and delete.
     */
    @Override
    public void Init(Context context, cAction object, TYPES type) {
        super.Init(context, object, object.ckp.RCanDoKP() ? type : TYPES.DIALOGCANCEL);
    }

    @Override
    public View onCreateViewInner(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.action_askbox, container, false);
        // With no action there is nothing to bind, so the bare layout comes back unwired.
        if (object == null) return v;

        AutoCompleteTextView search = v.findViewById(R.id.action_askbox_search);
        // The dropdown works on a copy of the event's team list taken at this moment, so teams
        // read later are not offered until the dialog is built again.
        mObject_SelectableAdapter<cTeam> tadapter = new mObject_SelectableAdapter<cTeam>(context, new ArrayList<>(object.ckp.cevent.teamFReader.list)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when one is given and inflates a new one otherwise.
                TeamListboxRowBinding row = convertView == null ? TeamListboxRowBinding.inflate(LayoutInflater.from(context), parent, false) : TeamListboxRowBinding.bind(convertView);
                cTeam team = getItem(position);
                row.promptteamListviewNum.setText(team.name);
                row.promptteamListviewMembers.setText(team.getmembersstring());
                row.getRoot().setOnClickListener(r -> rowSelected(position, team));
                return row.getRoot();
            }

            @Override
            public void rowSelected(int pos, cTeam team) {
                // Empties the search, closes the dropdown and hides the keyboard before the team
                // change, so the field is ready for the next search; the dialog shows the new team
                // once the changed action comes back through Notify.
                search.setText("");
                search.dismissDropDown();
                mCommon.HideKeyboard(context, search);
                object.UpdateTeam(team);
            }
        };
        search.setAdapter(tadapter);
        // Clearing passes null as the team.
        v.findViewById(R.id.action_askbox_button_team_clear).setOnClickListener(b -> object.UpdateTeam(null));

        v.findViewById(R.id.action_askbox_lap).setOnClickListener(b -> cAction.showpMenu_LapSelect(context, b, object));
        v.findViewById(R.id.action_askbox_line).setOnClickListener(b -> cAction.showpMenu_LineSelect(context, b, object));

        // Every button goes to cAction.Action. The memo first asks for its text, the decision
        // then offers its choice, and an archived action leaves the dialog.
        View.OnClickListener act = b -> {
            // The id is read here so the memo callback, which runs only after the prompt is
            // answered, still knows which button was tapped.
            int id = b.getId();
            if (id == R.id.action_askbox_button_memo)
                mCommon.ShowPromptDialog(context, "Текст примечания:", "Примечание", new mCommon.Runnable_withText() {
                    @Override
                    public void run() {
                        object.Action(context, id, text);
                    }
                });
            else {
                object.Action(context, id, null);
                if (id == R.id.action_askbox_button_decision)
                    cAction.showpMenu_DECISIONSelect(context, (TextView) b, getDialog(), object);
                if (id == R.id.action_askbox_button_archive) dismiss();
            }
        };
        // The seven work buttons share one listener, which tells them apart by id.
        for (int id : new int[]{R.id.action_askbox_button_start, R.id.action_askbox_button_finish, R.id.action_askbox_button_zasech,
                R.id.action_askbox_button_pause, R.id.action_askbox_button_memo, R.id.action_askbox_button_archive, R.id.action_askbox_button_decision})
            v.findViewById(id).setOnClickListener(act);

        // These two buttons only swap the penalty and base layouts; nothing is written.
        v.findViewById(R.id.action_askbox_button_penalty).setOnClickListener(b -> showPenalties(true));
        v.findViewById(R.id.action_askbox_button_penalty_back).setOnClickListener(b -> showPenalties(false));
        // The menu offers all the event's penalties when the showallpenalties setting is on (off
        // by default), and the KP's own list otherwise.
        v.findViewById(R.id.action_askbox_penalty_add).setOnClickListener(b ->
                new mObject_Dialogs<cPenalties>(context) {
                    @Override
                    protected void callbackS(cPenalties penalty) {
                        // Adds the chosen penalty with a count of 1, then refills from object
                        // right away instead of waiting for Notify.
                        object.DoPenaltie(context, penalty, 1);
                        fill();
                    }
                }.DropDownMenu(b, mCommon.DSettings_Load(context, R.string.pref_visuals_showallpenalties, false) ?
                        object.ckp.cevent.penaltiesFReader.list : object.ckp.getPenaltiesList()));

        // Starts on the current copy's list; each later copy's list is set by fill.
        penaltyAdapter = new mObject_rAdapter<>(context, object.halfPenalties, new HalfPenalties_ViewHolder.cHalfPenalties_HolderGenerator());
        // Each refresh of the rows, fill's and each +/-'s, also shows the new total.
        penaltyAdapter.dataSetChangedListener = l -> ((TextView) v.findViewById(R.id.action_askbox_button_penalty_text)).setText(
                String.format(Locale.ROOT, "Штрафы: %d / %d с", object.getpenalties(), object.penaltiDurInS()));
        // Gives the list its vertical layout and the spacing between rows.
        penaltyAdapter.AttachToView(context, v.findViewById(R.id.action_askbox_penalty_list), new SpaceDecorator(context), null);

        // For a judge who can't work the KP, team search, team clearing and penalty adding vanish,
        // while lap and line stay visible but can't be tapped.
        if (!object.ckp.RCanDoKP()) {
            search.setVisibility(View.GONE);
            v.findViewById(R.id.action_askbox_button_team_clear).setVisibility(View.GONE);
            v.findViewById(R.id.action_askbox_lap).setEnabled(false);
            v.findViewById(R.id.action_askbox_line).setEnabled(false);
            v.findViewById(R.id.action_askbox_penalty_add).setVisibility(View.GONE);
        }
        // The tag "penalty" (the KP row's penalty button) opens the dialog on the penalties.
        if ("penalty".equals(getTag())) showPenalties(v, true);
        // fill must come after penaltyAdapter is made, because it sets the adapter's list and
        // refreshes it. Like showPenalties above, it is given v, the view being built, while the
        // no-argument forms both go through mainView.
        fill(v);
        return v;
    }

    private void showPenalties(boolean show) {
        showPenalties(mainView, show);
    }

    private void showPenalties(View v, boolean show) {
        v.findViewById(R.id.action_askbox_penalty_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        // The two layouts are always set opposite to each other, so exactly one of them is
        // visible.
        v.findViewById(R.id.action_askbox_base_layout).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void fill() {
        fill(mainView);
    }

    /**
     * Shows the current state of object. The buttons follow the same rules as the KP rows.
     */
    private void fill(View v) {
        // Everything shown is read from object each time, so a second fill with the same object
        // gives the same screen.
        cTeam team = object.getTeam();
        ((TextView) v.findViewById(R.id.action_askbox_team)).setText(team.name);
        ((TextView) v.findViewById(R.id.action_askbox_fio)).setText(team.getmembersstring());
        ((TextView) v.findViewById(R.id.action_askbox_lap)).setText(object.lap == 0 ? "" : String.format(Locale.ROOT, "Круг - %d", object.lap));
        ((TextView) v.findViewById(R.id.action_askbox_line)).setText(object.line == 0 ? "" : String.format(Locale.ROOT, "Нитка - %d", object.line));
        // The line field is hidden when the KP's lins is 0; a lap or line of 0 shows as empty
        // text, and lap 1 shows as "Круг - 1".
        visible(v, R.id.action_askbox_line, object.ckp.lins != 0);

        ((xChronometer) v.findViewById(R.id.action_askbox_chrono)).setAction(object);
        // A formatter is built on each fill from the app's time pattern; a null inTime or outTime
        // leaves its field empty.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.time_format_sf), Locale.ROOT);
        ((TextView) v.findViewById(R.id.action_askbox_tstart)).setText(object.inTime == null ? "" : sdf.format(object.inTime));
        ((TextView) v.findViewById(R.id.action_askbox_tfinish)).setText(object.outTime == null ? "" : sdf.format(object.outTime));

        // can gates every work button, so a judge who can't work the KP sees none of them.
        boolean can = object.ckp.RCanDoKP();
        visible(v, R.id.action_askbox_button_start, can && object.canStart());
        // Finish is hidden whenever start is offered, so the two are never shown together.
        visible(v, R.id.action_askbox_button_finish, can && object.canFinish() && !object.hasfinished() && !object.canStart());
        visible(v, R.id.action_askbox_button_zasech, can && object.canZasech());
        // The pause button both begins and ends a pause: it shows when either step is possible,
        // and its label follows naotsechke.
        visible(v, R.id.action_askbox_button_pause, can && (object.canStartO() || object.canFinishO()));
        ((TextView) v.findViewById(R.id.action_askbox_button_pause)).setText(object.naotsechke() ? "Конец отсечки" : "Отсечка");
        visible(v, R.id.action_askbox_button_memo, can);
        visible(v, R.id.action_askbox_button_decision, can);
        // Archive is hidden once getisdl is true.
        visible(v, R.id.action_askbox_button_archive, can && !object.getisdl());

        // Notify replaces object with a new copy, so the adapter must point at that copy's
        // halfPenalties before refreshing, or it would keep showing the old copy's list. The
        // refresh also fires dataSetChangedListener, which rewrites the total.
        penaltyAdapter.flist = object.halfPenalties;
        penaltyAdapter.datasSetChanged();

        // The extra details are filled last, with false as the last argument.
        object.FillMoreLayout(context, v.findViewById(R.id.action_askbox_more_layout), false);
    }

    private static void visible(View v, int id, boolean visible) {
        v.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /* -------------------  Notify to refresh ----------------- */

    /**
     * Each write of this action reaches the KP's action list as a new copy, which replaces object.
     */
    @Override
    public void Notify(mObject param) {
        // Anything that is not this dialog's action, as judged by equals, is ignored.
        if (!(param instanceof cAction) || !param.equals(object)) return;
        object = (cAction) param;
        // Before the view and adapter exist there is nothing to refill; the new copy is still kept
        // in object, and onCreateViewInner reads it when the view is built.
        if (mainView != null && penaltyAdapter != null) fill();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening only while started means updates don't reach a stopped dialog; each attach
        // here is matched by the detach in onStop.
        if (object != null) object.ckp.actionList.attachNotify(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart with the same null check, so the dialog leaves the list whenever it
        // stops.
        if (object != null) object.ckp.actionList.detachNotify(this);
    }
}
