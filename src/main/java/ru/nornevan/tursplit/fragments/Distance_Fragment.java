/*
 * Shows one distance's teams as a list, one row per team, with a name and one chronometer per
 * action at the distance's points, under a header whose team-number cell and point cells change
 * the sort. onCreate resolves the distance from the id argument through the host activity's
 * selected event and starts a 15-second timer. onCreateView builds the header (Redraw) and the
 * adapter. onStart and onStop attach and detach this fragment as a listener on the event's team,
 * point and distance readers and on each point's action list. Notify sends team and action changes
 * to onTeamUpdate, which sets needsFilter for the timer's next re-sort, and sends distance and
 * point changes to Redraw; the shared field sorting carries the chosen sort key and direction.
 */
package ru.nornevan.tursplit.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mException;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mObject.SpaceDecorator;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DeleteTouchHelper;
import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.nornevan.tursplit.Base;
import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cKpDist;
import ru.nornevan.tursplit.c.cKpDistActions;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.xChronometer;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Distance_Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Distance_Fragment extends Fragment implements
        mFireStoreCollection.MustBe_Notified<mObject>,
        View.OnClickListener {

    /**
     * Bundle key that carries the distance id from newInstance to onCreate.
     */
    private static final String ARG_PARAM1 = "curdiid";
    /**
     * Null when the id did not resolve; onCreateView then returns the bare layout, and onStart and
     * onStop return at once.
     */
    public cDistance curDi;
    /**
     * Set only in newInstance; the adapter, the delete helper and the row holders all use it.
     */
    Context context;
    /**
     * Created in onCreate and cancelled in onDestroy; it may stay null when onCreate returns
     * early, which is why onDestroy checks it.
     */
    Timer timer;
    /**
     * Built in onCreateView over curDi.getTeamList(); TimerRoutin sorts its flist and onTeamUpdate
     * replaces it, while header clicks sort tlist.
     */
    mObject_rAdapter<cTeam> adapter;
    View mainView;
    TextView da_header_teamnum;
    LinearLayout da_header_kplist;
    Event curEvent;
    RecyclerView lvDIView;
    /**
     * Filled by Redraw from getKpListLaps; a header cell's index in this list is what its click
     * stores in sorting.
     */
    List<cKpDist> cKpDists;
    /**
     * Set by onCreate and onTeamUpdate and cleared by TimerRoutin, so there is at most one re-sort
     * per 15-second tick however many updates arrive.
     */
    boolean needsFilter;
    /**
     * 0 means no sort, 1 and -1 mean team order ascending and descending through cTeam.Compare,
     * and ±(n+10) means the point column n; e.g. the first click on column 2 stores 12 and a
     * second click stores -12.
     */
    int sorting;

    public Distance_Fragment() {
    }

    /**
     * Puts the context straight on the instance and the distance id in the arguments, so onCreate
     * can look the distance up.
     */
    public static Distance_Fragment newInstance(Context context, String curDiID) {

        Distance_Fragment fragment = new Distance_Fragment();
        fragment.context = context;
        Bundle args = new Bundle();
        args.putString("id", " Distance_Fragment_" + curDiID);
        args.putString(ARG_PARAM1, curDiID);//cDistance
        fragment.setArguments(args);
        return fragment;
    }


    // =================================================================================================================
    // Жиклы
    // =================================================================================================================
    @Override
    public void onCreate(Bundle savedSessionState) {
        // Each missing prerequisite is alerted and returns before the timer exists; every
        // exception is caught and alerted.
        try {
            super.onCreate(savedSessionState);
            if (getActivity() == null) {
                mCommon.AlertET(requireActivity(), new mException("Distance_Fragment.onCreate", "getActivity()==null"), "");
                return;
            }
            if (getArguments() == null) {
                mCommon.AlertET(requireActivity(), new mException("Distance_Fragment.onCreate", "getArguments()==null"), "");
                return;
            }
            mfirebase.SetKey("fragment", "Distance_Fragment");
            mCommon.Log("Flow", "Distance_Fragment.onCreate getArguments() = " + getArguments());
            // The cast assumes the host is a MainActivity; the event is whatever it has selected
            // now.
            curEvent = ((MainActivity) getActivity()).selectedEvent;
            if (curEvent == null) {
                mCommon.AlertET(requireActivity(), new mException("Distance_Fragment.onCreate", "curEvent==null"), "");
                return;
            }
            curDi = curEvent.diFReader.getbyid(getArguments().getString(ARG_PARAM1));//тут DI
            // A null distance is alerted but does not return, so the timer still starts; later
            // methods guard on curDi.
            if (curDi == null)
                mCommon.AlertET(requireActivity(), new mException("Distance_Fragment.onCreate", "curDi==null"), "");

            // TimerTask runs on the Timer's own thread, so TimerRoutin moves its work onto the UI
            // thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   TimerRoutin();
                               }
                           },
                    0L, 15000);

            // The first tick has no delay; if it comes before onCreateView has built the adapter,
            // TimerRoutin returns without clearing this flag, so the sort waits for a later tick.
            needsFilter = true;
        } catch (Exception ex) {
            mCommon.AlertET(requireActivity(), ex, "Distance_Fragment.onCreate");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view's lifecycle at RESUMED, so the items exist only while the fragment is
        // resumed and go away with its view.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.distance, menu);
                menuInflater.inflate(R.menu.event, menu);
                menuInflater.inflate(R.menu.search, menu);

                try {
                    // A missing item makes getActionView throw, and the catch below alerts it
                    // without stopping the inflate.
                    TextClock clock = (TextClock) menu.findItem(R.id.menu_event_action_clock).getActionView();
                    Base.SetClock(clock);
                    SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search_item).getActionView();
                    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            adapter.getFilter().filter(newText);
                            adapter.notifyDataSetChanged();
                            return false;
                        }
                    });
                } catch (Exception ex) {
                    mCommon.AlertET(requireActivity(), ex, "");
                }
            }

            // Returning false marks every item as unhandled here, so other providers or the
            // activity handle the selection.
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * The timer's callback: applies a pending re-sort and re-filter once the adapter exists.
     */
    private void TimerRoutin() {

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        // Adapter lists and views are touched only on the UI thread; the activity check first
        // avoids posting once the fragment is detached.
        activity.runOnUiThread(() -> {
            if (adapter == null)
                return;
            if (needsFilter) {
                try {
                    // With sorting at 0 no column has been chosen and flist keeps the adapter's
                    // order.
                    if (sorting != 0)
                        adapter.flist.sort(getOrder());
                    // "last" keeps the search the user typed.
                    adapter.getFilter().filter("last");
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    mCommon.AlertET(requireActivity(), ex, "");
                }
                // Cleared even when the sort or filter threw, so a failing sort is not tried again
                // until another team update sets the flag.
                needsFilter = false;

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mCommon.Log("Flow", "Distance_Fragment.onCreateView, " + this);
        mainView = inflater.inflate(R.layout.fragment_distance, container, false);

        try {
            // Without a distance the adapter stays null, which makes TimerRoutin and the search
            // filter have nothing to act on.
            if (curDi == null)
                return mainView;
            mCommon.Log("Flow", "Distance_Fragment.onCreateView " + curDi.name + ", " + this);

            da_header_teamnum = mainView.findViewById(R.id.fragment_distance_header_teamnum);
            da_header_teamnum.setOnClickListener(this);
            // Redraw reads mainView, so it must come after inflation; the adapter its click
            // handlers use is only needed when a header cell is tapped.
            Redraw();

            adapter = new mObject_rAdapter<cTeam>(context, curDi.getTeamList(), new DIROW_HolderGenerator()) {
                public boolean CustomFilter(cTeam model) {
                    return super.CustomFilter(model);
                }
            };
            lvDIView = mainView.findViewById(R.id.fragment_distance_list);
            // The delete touch helper asks for confirmation according to the saved preference,
            // which defaults to true.
            adapter.AttachToView(
                    context,
                    lvDIView,
                    new SpaceDecorator(context),
                    new mObject_DeleteTouchHelper<>(context, mCommon.DSettings_Load(
                            context,
                            R.string.pref_deleteconfirmation,
                            true)));
            SwipeRefreshLayout mSwipeRefreshLayout = mainView.findViewById(R.id.di_swipeRefreshLayout);
            // Pull-to-refresh reapplies the last search and then hides the spinner.
            mSwipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        if (adapter.flist == null)
                            return;
                        adapter.getFilter().filter("last");
                        adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
            );
        } catch (Exception ex) {
            mCommon.AlertET(requireActivity(), ex, "Distance_Fragment.onCreate");
        }
        return mainView;
    }

    /**
     * Rebuilds the header cells from the distance's point list with laps; called from onCreateView
     * and whenever a distance or point notifies. The log line reads curDi.name before the guards,
     * so curDi must be non-null here.
     */
    public void Redraw() {
        mCommon.Log("Flow", "Distance_Fragment.Redraw " + curDi.name + ", " + this);
        if (getActivity() == null)
            return;
        if (curEvent == null)
            return;
        int n = 0;
        // Сначала подгружаем КП дистанции
        cKpDists = curDi.getKpListLaps();
        // Only points with an id_2 and an actionList are read again.
        for (cKpDist kp : cKpDists) {
            if (kp.kp.id_2 != null)
                if (kp.kp.actionList != null)
                    kp.kp.Read();
        }

        da_header_kplist = mainView.findViewById(R.id.fragment_distance_header_kplist);
        da_header_kplist.removeAllViews();
        // Null entries are skipped, but n still advances, so a cell's index matches its place in
        // cKpDists and not its place in the header row.
        for (n = 0; n < cKpDists.size(); n++) {
            final int nn = n;
            cKpDist kp = cKpDists.get(n);
            if (kp == null) continue;
            if (kp.kp == null) continue;
            View kview = getActivity().getLayoutInflater().inflate(R.layout.fragment_distance_header_kp, da_header_kplist, false);
            kview.setOnClickListener(
                    v -> {
                        try {
                            // Toggles the direction for this column and switches any other key to
                            // it: with nn = 2, 12 becomes -12 and -12 or any other value becomes
                            // 12.
                            sorting = sorting == nn + 10 ? -(nn + 10) : nn + 10;
                            // A failure here goes to the crash report with the column and point id
                            // and is not shown to the user.
                            adapter.tlist.sort(getOrder());
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            mfirebase.sendCrash(
                                    ex,
                                    new String[]{"Distance_Fragment.Redraw.kview.OnClickListener: n=" + nn + ", kp = " + kp.kp.id_2});

                        }
                    });
            TextView da_kp_name = kview.findViewById(R.id.da_header_kp_name);
            da_kp_name.setText(kp.getName());
            da_header_kplist.addView(kview);
        }
    }

    /**
     * Stops the timer and every point of the event, not only the points of this distance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        if (curEvent == null) return;
        for (cKp kp : curEvent.kpFReader.list) {
            kp.Stop();
        }

    }

    /**
     * A tap on the team-number cell toggles between 1 and -1; 0 or a point-column value becomes 1.
     */
    @Override
    public void onClick(View view) {

        mCommon.Log("Flow", "KP_Fragment.onClick: view.name = " + (view.getTag() == null ? view.toString() : view.getTag()));
        if (view.getId() == R.id.fragment_distance_header_teamnum) {
            sorting = sorting == 1 ? -1 : 1;
            adapter.tlist.sort(getOrder());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (curDi == null) {
            return;
        }
        mCommon.Log("Flow", "Distance_Fragment.onStart " + curDi.name + ", " + this);

        // onStop detaches this same set; curEvent is non-null here because curDi was found through
        // it.
        curEvent.teamFReader.attachNotify(this);
        curEvent.kpFReader.attachNotify(this);
        curEvent.diFReader.attachNotify(this);
        // Listens on getKpList, whereas the header comes from getKpListLaps.
        for (cKp kp : curDi.getKpList())
            kp.actionList.attachNotify(this);

        // Tells the host that this fragment has started; onStop sends the matching FragmentStop.
        if (getActivity() != null)
            ((MainActivity) getActivity()).onFragmentInteraction(OnFragmentInteractionListener.TYPE.FragmentStart, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (curDi == null) {
            return;
        }
        mCommon.Log("Flow", "Distance_Fragment.onStop " + curDi.name + ", " + this);
        if (curEvent == null) {
            return;
        }
        // A failure while detaching is swallowed, so the host still gets FragmentStop.
        try {
            curEvent.teamFReader.detachNotify(this);
            curEvent.kpFReader.detachNotify(this);
            curEvent.diFReader.detachNotify(this);
            for (cKp kp : curDi.getKpList())
                kp.actionList.detachNotify(this);
        } catch (Exception ex) {

        }
        if (getActivity() != null)

            ((MainActivity) getActivity()).onFragmentInteraction(OnFragmentInteractionListener.TYPE.FragmentStop, this);
    }

    /**
     * Below 10 the order is team comparison with sorting >= 0 as the ascending flag, so 1 sorts
     * ascending and -1 descending.
     */
    public Comparator<cTeam> getOrder() {

        if (Math.abs(sorting) < 10)
            return (c1, c2) -> cTeam.Compare(sorting >= 0, c1, c2);
        // A KP column (|sorting| >= 10) compares the durations of the teams' actions at that point,
        // each team's worked out once per sort.
        int n = Math.abs(sorting) - 10;
        Map<cTeam, Long> durations = new IdentityHashMap<>();
        // n indexes the team's getActions(curDi) list; the IdentityHashMap is new for each
        // getOrder call, so each duration is computed once per sort. E.g. sorting = -12 orders by
        // the third action's duration, longest first.
        Comparator<cTeam> order = Comparator.comparingLong(t -> durations.computeIfAbsent(t, x -> x.getActions(curDi).get(n).action.duration()));
        return sorting > 0 ? order : order.reversed();
    }

    // =================================================================================================================
    // Notify обработка
    // =================================================================================================================

    public void onTeamUpdate(cTeam team) {
        // Handles a changed team: null and teams of other distances are ignored, and a deleted
        // team that is not listed is ignored too.
        if (team == null) {
            return;
        }
        if (!curDi.id_2.equals(team.diid)) {
            return;
        }

        // если isDeleleted и его и нету- ничего не поделаешь, мы его не дождемся
        if (team.getisdl() && !adapter.flist.contains(team)) {
            return;
        } // удалили

        // A sort key may have changed, so the next tick re-sorts.
        needsFilter = true; // поменяли для сортировки
        // A deleted team, or one not yet in flist, means the list must be rebuilt from the
        // distance; either way only this team's row is told to update.
        if (team.getisdl() || !adapter.flist.contains(team)) {
            adapter.flist = curDi.getTeamList();
        }
        adapter.datasSetChanged(team);
    }

    // =================================================================================================================
    // Инфо и accessories
    // =================================================================================================================


    @Override
    public void Notify(mObject task) {
        // Null goes to onTeamUpdate, which ignores it; an action is passed on as its team, and
        // distance or point changes rebuild the header. Any other type is ignored.
        if (task == null || task instanceof cTeam) {

            onTeamUpdate((cTeam) task);
        } else if (task instanceof cAction) {

            onTeamUpdate(((cAction) task).getTeam());
        } else if (task instanceof cDistance) {
            Redraw();
        } else if (task instanceof cKp) {

            Redraw();
        }
    }

    public String toString() {

        // Empty when no distance was resolved; otherwise the distance's own string.
        return "" + (curDi == null ? "" : curDi);
    }

    /**
     * Gives the adapter one DIROW_ViewHolder per row, inflated from the row layout.
     */
    class DIROW_HolderGenerator implements mObject_ViewHolder.HolderGenerator<cTeam> {
        public mObject_ViewHolder<cTeam> newInstance(Context context, ViewGroup parent,
                                                     mObject_rAdapter<cTeam> adapter) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_distance_row, parent, false);
            return new DIROW_ViewHolder(context, view, adapter);
        }
    }

    /**
     * Keeps the team it was last bound to and one chronometer per action, and reuses them across
     * binds.
     */
    class DIROW_ViewHolder extends mObject_ViewHolder<cTeam>
            implements View.OnClickListener {
        private final TextView da_row_teamnum;
        private final LinearLayout da_row_kplist;
        private cTeam team;
        private List<xChronometer> rchros;

        DIROW_ViewHolder(Context context, View itemView, mObject_rAdapter<? extends mObject> adapter) {
            super(context, itemView, adapter);
            da_row_teamnum = itemView.findViewById(R.id.da_row_teamnum);
            da_row_kplist = itemView.findViewById(R.id.da_row_kplist);

            da_row_teamnum.setOnClickListener(this);
        }

        void createChronos(List<cKpDistActions> actions) {
            // The chronometers are reused when the count is unchanged; e.g. 5 actions after 5
            // keeps them, and 4 after 5 rebuilds the row.
            if (rchros != null && rchros.size() == actions.size()) {
                return;
            }
            da_row_kplist.removeAllViews();
            rchros = new ArrayList<>();
            for (int n = 0; n < actions.size(); n++) {

                // The cast assumes the adapter's context is an Activity.
                View kview =
                        ((Activity) context).
                                getLayoutInflater().
                                inflate(R.layout.fragment_distance_row_kp, da_row_kplist, false);
                xChronometer da_row_kp =
                        kview.findViewById(R.id.fragment_distance_row_kp_chrono);
                rchros.add(da_row_kp);
                da_row_kplist.addView(kview);
            }
        }

        @Override
        public void bind(cTeam team, mObject_rAdapter.OnMyItemClicked<cTeam> onMyItemClicked) {
            super.bind(team, onMyItemClicked);
            try {
                // Kept so that onClick opens the dialog for the team now shown.
                this.team = team;
                // Rows whose team has no actions for this distance show the name alone.
                List<cKpDistActions> actions = team.getActions(curDi);
                da_row_teamnum.setText(this.team.name);
                // An empty list clears any chronometers left from an earlier team.
                if (actions == null) {
                    createChronos(new ArrayList<>());
                    return;
                }

                createChronos(actions);
                try {
                    for (int n = 0; n < actions.size(); n++) {
                        final cAction action = actions.get(n).action;
                        xChronometer da_row_chro = rchros.get(n);
                        final cKpDist cUnionKp = actions.get(n);
                        // The display mode follows the point type; a type outside these cases
                        // leaves the reused chronometer's earlier mode and action.
                        switch (cUnionKp.type) {
                            case START:
                                da_row_chro.type = xChronometer.xCTYPE.TIME;
                                da_row_chro.setAction(action);
                                break;
                            case FINISH:
                                da_row_chro.type = xChronometer.xCTYPE.TIMEEND;
                                da_row_chro.setAction(action);
                                break;
                            case KP:
                            case DISTANCE:
                                da_row_chro.type = xChronometer.xCTYPE.STANDARD;
                                da_row_chro.setAction(action);
                                break;
                        }//switch
                        // Tapping a chronometer opens that action's dialog.
                        da_row_chro.setOnClickListener(
                                view -> action.AskBox(context, "")
                        );//onclick
                    }//for n
                } catch (Exception ex) {
                    mCommon.AlertET(requireActivity(), ex, "");
                }//try
            } catch (Exception ex) {
                mCommon.AlertET(requireActivity(), ex, "");
            }//try
        }

        @Override
        public void onClick(View v) {
            // Opens the dialog for the team this holder was last bound to.
            if (v.getId() == R.id.da_row_teamnum) {
                team.AskBox(Distance_Fragment.this.getContext());
            }
        }
    }
}
