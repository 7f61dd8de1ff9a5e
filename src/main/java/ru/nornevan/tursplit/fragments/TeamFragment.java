/*
 * Shows a team for viewing or editing: its name, members, distance, memo and a flag shown as a
 * checkbox, plus a list of the team's control-point actions on its distance. onCreateViewInner
 * fills the widgets from the team and attaches the listeners, and UpdateObject copies the edited
 * text fields and the checkbox back into the team. While the fragment is started, it listens to
 * the action list of every control point on the team's distance. Each notification, and each
 * swipe-to-refresh, rebuilds the result list through reread, using the distance stored in the
 * distance field.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mObject.SpaceDecorator;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DialogsFragment;
import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import java.util.ArrayList;
import java.util.Locale;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cKpDist;
import ru.nornevan.tursplit.c.cKpDistActions;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.xChronometer;

public class TeamFragment extends mObject_DialogsFragment<cTeam> implements mFireStoreCollection.MustBe_Notified<mObject>  {

    /**
     * Looked up from object.diid once, in onCreateViewInner. Choosing another distance in the
     * dropdown changes only object.diid, so reread keeps using the distance found when the view
     * was built.
     */
    public cDistance distance;
    mObject_rAdapter<cKpDistActions> rowAdapterResult;

    @Override
    public View onCreateViewInner(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.team_askbox, container, false);
        // With no team, the bare layout is returned without listeners, and rowAdapterResult stays
        // null.
        if (object == null) return v;

        final EditText team_askbox_num = v.findViewById(R.id.team_askbox_num);
        final EditText team_askbox_members = v.findViewById(R.id.team_askbox_members);
        final Button team_askbox_distance = v.findViewById(R.id.team_askbox_distance);
        final EditText team_askbox_memo = v.findViewById(R.id.team_askbox_memo);
        final CheckBox dl_chbox = v.findViewById(R.id.team_askbox_isdlch);
        dl_chbox.setChecked(object.getisdl());
        // The checkbox and the button have opposite visibility: when the flag is set, only the
        // checkbox shows.
        dl_chbox.setVisibility(object.getisdl() ? View.VISIBLE : View.GONE);
        final Button dl_button = v.findViewById(R.id.team_askbox_dodlch);
        dl_button.setVisibility(object.getisdl() ? View.GONE : View.VISIBLE);
        final SwipeRefreshLayout team_askbox_swipe = v.findViewById(R.id.team_askbox_swipe);
        final RecyclerView team_askbox_results = v.findViewById(R.id.team_askbox_results);

        team_askbox_num.setText(object.name);
        // An empty member list gives an empty field, so getmembersstring is not called for it.
        team_askbox_members.setText(object.memb.isEmpty() ? "" : object.getmembersstring());

        // getbyid can return null; the button then keeps its layout text, and null is passed on to
        // getActions below.
        distance = object.cevent.diFReader.getbyid(object.diid);
        if (distance != null) team_askbox_distance.setText(distance.toString());

        team_askbox_memo.setText(object.memo);
        // The distance picker is attached only when the event allows team editing.
        if (object.cevent.RCanEditTeam())
            team_askbox_distance.setOnClickListener(view ->
                    new mObject_Dialogs<cDistance>(context) {
                        @Override
                        public void callbackS(cDistance cdObject) {
                            team_askbox_distance.setText(cdObject.toString());
                            // The new distance id is written to the team at once, not in
                            // UpdateObject.
                            TeamFragment.this.object.diid = cdObject.getid();
                        }
                    }.DropDownMenu(team_askbox_distance, object.cevent.diFReader.list)
            );

        // This button can only set the flag. Clearing it is done by unchecking the checkbox, which
        // UpdateObject then saves.
        dl_button.setOnClickListener(hh-> {
            object.setisdl(true);
            dl_chbox.setChecked(object.getisdl());
            dl_chbox.setVisibility(object.getisdl() ? View.VISIBLE : View.GONE);
            dl_button.setVisibility(object.getisdl() ? View.GONE : View.VISIBLE);
        });

        // In read-only mode the fields are disabled. The checkbox becomes INVISIBLE rather than
        // GONE, so it still takes up layout space.
        if (object.cevent.RCanEditTeam() == false) {
            team_askbox_num.setEnabled(false);
            team_askbox_members.setEnabled(false);
            team_askbox_distance.setEnabled(false);
            team_askbox_memo.setEnabled(false);

            dl_chbox.setVisibility(View.INVISIBLE);
            dl_button.setEnabled(false);
        }

        // readActions runs before getActions so that the adapter is built from the team's current
        // actions.
        object.readActions();
        rowAdapterResult = new mObject_rAdapter<>(context, object.getActions(distance), new NavResult_HolderGenerator());
        rowAdapterResult.noAdd = true;
        rowAdapterResult.AttachToView(context, team_askbox_results,
                new SpaceDecorator(context), null);

        // reread runs on the UI thread before the spinner is stopped, so the indicator clears only
        // after the list has been replaced.
        team_askbox_swipe.setOnRefreshListener(() -> {
            reread();
            team_askbox_swipe.setRefreshing(false);
        });

        return v;
    }

    /**
     * Replaces the adapter's list with a new one and signals the change. This needs
     * rowAdapterResult, which exists only after onCreateViewInner has run with a non-null team.
     */
    protected void reread() {
        rowAdapterResult.flist = object.getActions(distance);
        rowAdapterResult.datasSetChanged();
    }

    @Override
    protected void UpdateObject(View view) {
        // Reads through mainView, not the view parameter. The distance is not read here because
        // the picker callback already stored it.
        final EditText team_askbox_num = mainView.findViewById(R.id.team_askbox_num);
        final EditText team_askbox_members = mainView.findViewById(R.id.team_askbox_members);
        final EditText team_askbox_memo = mainView.findViewById(R.id.team_askbox_memo);
        final CheckBox dl_chbox = mainView.findViewById(R.id.team_askbox_isdlch);

        object.name = team_askbox_num.getText().toString();
        object.memb = new ArrayList<>();
        // For example, "Ann, , Bob ," splits into "Ann", " ", " Bob "; after trimming and skipping
        // blanks, memb becomes [Ann, Bob].
        for (String s: team_askbox_members.getText().toString().split(",")) {
            String member = s.trim();
            if (member.isEmpty() == false) object.memb.add(member);
        }
        object.memo = team_askbox_memo.getText().toString();
        // Writes the field directly, while onCreateViewInner goes through setisdl/getisdl.
        object.isdl = dl_chbox.isChecked();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Takes the distance from object.getDistance(), not from the distance field. Any exception
        // is reported through AlertET rather than thrown out of onStart.
        try {
            // attach the KP action lists to this fragment
            for (cKp kp : object.getDistance().getKpList()) {
                // Control points without an action list are skipped.
                if (kp.actionList != null)
                    kp.actionList.attachNotify(this);
            }
        } catch (Exception e) {
            mCommon.AlertET(context, e, "");
        }
    }

    @Override
    public void onStop() {super.onStop();
        // Mirrors onStart, so the action lists stop notifying the fragment once it is stopped.
        try {
            // detach the KP action lists from this fragment
            for (cKp kp : object.getDistance().getKpList()) {
                if (kp.actionList != null) kp.actionList.detachNotify(this);
            }
        } catch (Exception e) {
            mCommon.AlertET(context, e, "");
        }
    }

/* -------------------  Notify to refresh ----------------- */

    @Override
    public void Notify(mObject param) {
        // The parameter is ignored: any change rebuilds the whole list.
        reread();
    }

/* ----------------------------------------------------------  */

    static class NavResult_HolderGenerator implements mObject_ViewHolder.HolderGenerator<cKpDistActions> {
        /**
         * Builds one holder for each result row from the team_result_row layout.
         */
        @Override
        public mObject_ViewHolder<cKpDistActions> newInstance(Context context, ViewGroup parent, mObject_rAdapter<cKpDistActions> rowAdapter) {
            View view = LayoutInflater.from(context).inflate(R.layout.team_result_row, parent, false);
            return new NavResult_ViewHolder(context, view, rowAdapter);
        }
    }
    /**
     * One result row: control point name, lap, a chronometer bound to the action, and an
     * expandable details area.
     */
    static class NavResult_ViewHolder extends mObject_ViewHolder<cKpDistActions> {
        private final TextView tkp;
        private final TextView tlap;
        private final xChronometer chrono;
        private final LinearLayout more_layout;

        NavResult_ViewHolder(Context context, View view, mObject_rAdapter<? extends mObject> rowAdapter) {
            super(context, view, rowAdapter);

            tkp = view.findViewById(R.id.team_result_row_kp);
            tlap = view.findViewById(R.id.team_result_row_lap);
            chrono = view.findViewById(R.id.team_result_row_chrono);
            TextView more_button = view.findViewById(R.id.team_result_row_more_button);
            more_layout = view.findViewById(R.id.team_result_row_more_layout);
            // Toggles the details area between GONE and VISIBLE on each tap.
            more_button.setOnClickListener(view1 -> {
                if (more_layout.getVisibility() == View.GONE)
                    more_layout.setVisibility(View.VISIBLE);
                else
                    more_layout.setVisibility(View.GONE);
            });
            // obj is read when the click happens, so the dialog opens for the item currently bound
            // to this recycled holder.
            chrono.setOnClickListener(view1 -> obj.action.AskBox(context,""));
        }

        @Override
        public void bind(cKpDistActions obj, mObject_rAdapter.OnMyItemClicked<cKpDistActions> listener) {
            super.bind(obj, listener);

            tkp.setText(obj.getName());
            // Only KP rows show a lap number. Locale.ROOT keeps the digits plain whatever the
            // device locale is.
            tlap.setText(obj.type != cKpDist.TYPE.KP ? "-" : String.format(Locale.ROOT, "%d", obj.lap));
            // START shows a time of day, FINISH uses the end-time mode, and KP and DISTANCE use
            // the standard mode.
            switch (obj.type) {
                case START: chrono.type = xChronometer.xCTYPE.TIME; break;
                case FINISH: chrono.type = xChronometer.xCTYPE.TIMEEND; break;
                case KP:
                case DISTANCE: chrono.type = xChronometer.xCTYPE.STANDARD; break;
            }
            chrono.setAction(obj.action);
            // The row is collapsed on every bind, so a recycled holder does not keep the expanded
            // state of the item it showed before.
            more_layout.setVisibility(View.GONE);
            obj.action.FillMoreLayout(context, more_layout,false);
        }
    }

}
