/*
 * Shows and drives the work screen for one cKp of the event selected in MainActivity. onCreate
 * resolves the cKp and its cDistance from the two argument ids. onCreateView builds the header,
 * the team-entry field and a RecyclerView of the cKp's cAction rows. onStart and onStop attach and
 * detach this fragment as listener on the action list and the event's team reader. Notify reacts
 * to their changes by sorting, re-filtering and setting needsFilter, which a 15-second
 * java.util.Timer turns into another refresh on the UI thread. The shared sorting field picks the
 * comparator built by getOrder, and the locked flag blocks clicks on both the fragment buttons and
 * the rows.
 */
package ru.nornevan.tursplit.fragments;

import static com.torvenex.for_ev_a.mlib.mCommon.AlertET;
import static com.torvenex.for_ev_a.mlib.mCommon.DSettings_Load;
import static com.torvenex.for_ev_a.mlib.mCommon.HideKeyboard;
import static com.torvenex.for_ev_a.mlib.mCommon.Log;
import static com.torvenex.for_ev_a.mlib.mCommon.NullCompare;
import static com.torvenex.for_ev_a.mlib.mCommon.ShowDialog;
import static com.torvenex.for_ev_a.mlib.mCommon.SupportDeveloper;
import static com.torvenex.for_ev_a.mlib.mCommon.Toast;
import static com.torvenex.for_ev_a.mlib.mFireBase.mfirebase.SetKey;
import static com.torvenex.for_ev_a.mlib.mFireBase.mfirebase.getServerTimeForEventD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvenex.for_ev_a.mlib.mException;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mObject.SpaceDecorator;
import com.torvenex.for_ev_a.mlib.mObject.interface_hasLock;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DeleteTouchHelper;
import com.torvenex.for_ev_a.mlib.mObject.mObject_SelectableAdapter;
import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;
import com.torvenex.for_ev_a.mlib.mUser;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import ru.nornevan.tursplit.Base;
import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cHalfAction;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.xChronometer;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link KP_Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class KP_Fragment extends Fragment implements interface_hasLock, mFireStoreCollection.MustBe_Notified<mObject>, View.OnClickListener {

    /**
     * Bundle keys for the cKp id and the cDistance id that newInstance stores and onCreate reads
     * back.
     */
    private static final String ARG_PARAM1 = "curkpid";
    private static final String ARG_PARAM2 = "curdiid";
    /**
     * Created in onCreate only when curKp resolves and cancelled in onDestroy, so it stays null
     * when the cKp was not found.
     */
    Timer timer;
    /**
     * Set only by newInstance; the empty constructor leaves it null. Every DSettings_Load, Toast
     * and adapter call in this class passes this field.
     */
    Context context;
    public cKp curKp;
    public cDistance curDi;
    Event curEvent;
    /**
     * Sort mode read by getOrder: 0 keeps arrival order, 1/-1 sort by team, 2/-2 by lap, 3/-3 by
     * line, and 4/-4 by duration, where the negative value reverses the order. Only the header
     * clicks in onClick change it.
     */
    int sorting;
    FloatingActionButton kpwork_actionbutton_add, kpwork_start, kpwork_lock, kpwork_startAll;
    AutoCompleteTextView kp_newTeamNum;
    EditText searchNum, searchLap, searchLine;
    RecyclerView lvKPView;
    public mObject_rAdapter<cAction> adapter;
    public mObject_SelectableAdapter<cTeam> tadapter;
    /**
     * needsFilter passes work from onCreate and Notify to TimerRoutin, which clears it after
     * re-filtering. locked is toggled by the lock button and reported by isLocked.
     */
    boolean needsFilter, locked;
    TextView kp_tIt, kp_list_num, kp_list_fio, kp_list_line, kp_list_lap, kp_list_btns2, kp_list_btns3;
    View kp_list_fiodiv, kp_list_linediv;

    public KP_Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment KP_Fragment.
     */
    public static KP_Fragment newInstance(Context acontext, String curkpid, String curdiid) {
        // The ids go into the arguments Bundle, which the system keeps when it recreates the
        // fragment; the context is only stored in a plain field.
        KP_Fragment fragment = new KP_Fragment();
        fragment.context = acontext;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, curkpid);
        args.putString(ARG_PARAM2, curdiid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure is reported through AlertET instead of being thrown, so the fragment is
        // still created, with curKp left null.
        try {
            super.onCreate(savedInstanceState);
            if(getActivity()==null){
                AlertET(null, new mException("KP_Fragment.onCreate","getActivity()==null"),"");
                return;
            }
            if(getArguments()==null){
                AlertET(null, new mException("KP_Fragment.onCreate","getArguments()==null"),"");
                return;
            }
            Log("Flow", "KP_Fragment.onCreate getArguments() = " + getArguments()+" "+System.identityHashCode(this));
            SetKey("fragment","KP_Fragment");
            // The cast needs MainActivity as host; with any other activity it throws, and the
            // catch below reports it.
            curEvent = ((MainActivity) getActivity()).selectedEvent;
            if(curEvent==null)return;
            // Both objects are looked up by id in the event's readers; the null checks below cover
            // an id with no match.
            curKp = curEvent.kpFReader.getbyid(getArguments().getString(ARG_PARAM1));
            curDi = curEvent.diFReader.getbyid(getArguments().getString(ARG_PARAM2));
            // Returning early leaves curKp null. Every later lifecycle method checks curKp before
            // doing anything. If only curDi is missing, the KP's own distance is taken.
            if(curKp==null)return;
            if(curDi==null)curDi = curKp.getDistance();
            Log("Flow", "KP_Fragment.onCreate " + curKp.name);
            // Paired with curKp.Stop() in onDestroy.
            curKp.Read();
            timer = new Timer();
            // Ticks start immediately and repeat every 15 s. The timer is created only when curKp
            // resolved, so it may be null later.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerRoutin();
                }
            }, 0L, 15000L);//java.util.Timer
            // The first tick runs at once, before onCreateView builds the adapter. That tick
            // returns without clearing this flag, so a later tick does the first sort and filter.
            needsFilter = true;
        } catch (Exception t) {
            AlertET(context, t, "KP_Fragment.onCreate");
        }
    }

    /**
     * Runs on the Timer thread. It only posts work to the UI thread, where the adapter and its
     * lists are touched. When the fragment is detached or the adapter is not built yet, it returns
     * with needsFilter still set, so a later tick does the pending refresh.
     */
    private void TimerRoutin() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (adapter == null) return;
            if (needsFilter) {
                try {
                    // Skipped for sorting 0, because getOrder(false) ranks every pair equal there
                    // and sorting would leave the order unchanged.
                    if (sorting != 0) adapter.flist.sort(getOrder(false));
                    // "last" keeps the search the user typed.
                    adapter.getFilter().filter("last");
                    adapter.notifyDataSetChanged();
                } catch (Exception t) {
                    AlertET(null, t, "");
                }
                // Cleared even when the refresh threw, so a failing filter is not retried on every
                // tick.
                needsFilter = false;
            }
        });
    }

    /**
     * When curKp is null, it returns the bare layout with all view fields and both adapters left
     * null. Notify and TimerRoutin check for that before touching the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log("Flow", "KP_Fragment.onCreate onCreateView: "+System.identityHashCode(this));
        View view = inflater.inflate(R.layout.fragment_kpwork, container, false);
        try {
            if(curKp==null){
                return view;
            }
            // Repeats the onCreate fallback to the cKp's own distance.
            if (curDi == null) curDi = curKp.getDistance();
            kp_tIt = view.findViewById(R.id.kp_tIt);
            searchNum = view.findViewById(R.id.kp_list_search_num);
            searchLap = view.findViewById(R.id.kp_list_search_lap);
            searchLine = view.findViewById(R.id.kp_list_search_line);
            // An edit in any of the three search fields only redraws the list; this watcher does
            // not re-run the adapter filter.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (adapter != null) adapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            searchNum.addTextChangedListener(watcher);
            searchLap.addTextChangedListener(watcher);
            searchLine.addTextChangedListener(watcher);
            kp_list_num = view.findViewById(R.id.kp_list_num);
            kp_list_fio = view.findViewById(R.id.kp_list_fio);
            kp_list_fiodiv = view.findViewById(R.id.kp_list_fiodiv);
            // The same view as kp_list_num. Its click selects the team sort in onClick.
            TextView num = view.findViewById(R.id.kp_list_num);
            num.setOnClickListener(this);
            // Tapping the time header cycles through the duration sorts in onClick.
            view.findViewById(R.id.kp_list_time).setOnClickListener(this);
            kp_list_line = view.findViewById(R.id.kp_list_line);
            kp_list_linediv = view.findViewById(R.id.kp_list_linediv);
            // With lins 0, the line column and its divider are removed from the header, and no
            // line-sort click is set. KPROW_ViewHolder hides the same column in each row.
            if (curKp.lins == 0) {
                kp_list_line.setVisibility(View.GONE);
                kp_list_linediv.setVisibility(View.GONE);
            } else {
                kp_list_line.setVisibility(View.VISIBLE);
                kp_list_linediv.setVisibility(View.VISIBLE);
                kp_list_line.setOnClickListener(this);
            }
            kp_list_lap = view.findViewById(R.id.kp_list_lap);
            kp_list_lap.setOnClickListener(this);
            kp_newTeamNum = view.findViewById(R.id.kp_newTeamNum);
            // A saved preference decides whether team ids are typed as free text or as numbers,
            // which also picks the soft keyboard type.
            if (DSettings_Load(context,R.string.pref_visuals_textteamnum, false)) {
                kp_newTeamNum.setHint("текст. ком.");
                kp_newTeamNum.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                kp_newTeamNum.setHint("ном. ком.");
                kp_newTeamNum.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            kpwork_actionbutton_add = view.findViewById(R.id.kpwork_actionbutton_add);
            kpwork_start = view.findViewById(R.id.kpwork_actionbutton_start);
            kpwork_startAll = view.findViewById(R.id.kpwork_actionbutton_startAll);
            kpwork_lock = view.findViewById(R.id.kpwork_actionbutton_lock);
            kp_list_btns2 = view.findViewById(R.id.kp_list_btns2);
            kp_list_btns3 = view.findViewById(R.id.kp_list_btns3);
            // The split header shows only for users who pass RCanDoKP when zasl is not empty. The
            // penalty header follows its own preference.
            kp_list_btns2.setVisibility(curKp.RCanDoKP()&&!curKp.zasl.isEmpty() ? View.VISIBLE : View.GONE);
            kp_list_btns3.setVisibility(DSettings_Load(context,R.string.pref_visuals_show_penalties_button, false)  ? View.VISIBLE : View.GONE);
            // Users who fail RCanDoKP get a read-only screen: there is no suggestion adapter, and
            // the four action buttons are hidden and have no listener. For them, onClick is
            // reached only from the header views.
            if (curKp.RCanDoKP()) {
                // Suggestions come from the distance's team list. Picking one writes the team name
                // into the field and closes the dropdown and the keyboard.
                tadapter = new mObject_SelectableAdapter<cTeam>(getActivity(), curDi.getTeamList()) {
                    @Override
                    public void rowSelected(int pos, cTeam team) {
                        kp_newTeamNum.setText(team.name);
                        kp_newTeamNum.dismissDropDown();
                        HideKeyboard(getActivity(), kp_newTeamNum);
                    }
                };

                tadapter.getFilter().filter("");

                kp_newTeamNum.setAdapter(tadapter);

                kp_newTeamNum.setOnClickListener(this);
                kpwork_actionbutton_add.setOnClickListener(this);
                kpwork_start.setOnClickListener(this);
                kpwork_startAll.setOnClickListener(this);
                kpwork_lock.setOnClickListener(this);
                kp_newTeamNum.setVisibility(View.VISIBLE);
                kpwork_start.show();
                kpwork_actionbutton_add.show();
                kpwork_startAll.show();
                kpwork_lock.show();
            } else {
                kp_newTeamNum.setVisibility(View.INVISIBLE);
                kpwork_start.hide();
                kpwork_actionbutton_add.hide();
                kpwork_startAll.hide();
                kpwork_lock.hide();
            }
            // When the show-unstarted preference is on, each team of the distance that has no isdl
            // flag, has a non-empty name and has no action at this cKp gets a new cAction appended
            // to curKp.actionList.list, so it appears as a row. Example: teams 1, 2 and 3 with an
            // action only for 2 add rows for 1 and 3.
            if (DSettings_Load(context,R.string.pref_visuals_showunstarted, false)) {
                for (cTeam team : curDi.getTeamList()) {
                    if (team.isdl) continue;
                    if ((team.name == null) || (team.name.isEmpty())) continue;
                    boolean notFound = true;
                    for (cAction ek : curKp.actionList.list) {
                        if (ek.tmid == null) continue;
                        // Teams are matched by id_2 against the action's tmid. Actions without a
                        // tmid never match.
                        if (ek.tmid.equals(team.id_2)) {
                            notFound = false;
                            break;
                        }
                    }
                    if (notFound) {
                        cAction ek = new cAction(curKp, team);
                        // The added action takes the team's id_2 as its own id_2.
                        ek.id_2 = team.id_2;
                        curKp.actionList.list.add(ek);
                    }
                }
            }
            // Rows are built by KPROW_HolderGenerator. The adapter's onClick hook is left empty
            // because each row handles its own clicks in KPROW_ViewHolder.onClick.
            adapter = new mObject_rAdapter<cAction>(context, curKp.actionList.list, new KPROW_HolderGenerator());
            adapter.onClick = item -> {
            };
            lvKPView = view.findViewById(R.id.event_listbox_listview);
            // Attaches the list with a spacing decorator and a delete touch helper whose
            // confirmation setting comes from a preference.
            adapter.AttachToView(context,lvKPView, new SpaceDecorator(context),
                    new mObject_DeleteTouchHelper<cAction>(context,DSettings_Load(context,R.string.pref_deleteconfirmation, false)));
            SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.kp_swipeRefreshLayout);
            // Pull-to-refresh is the only caller of getOrder(true). In sorting 0, that comparator
            // groups rows by status instead of keeping arrival order.
            swipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        if (adapter.flist == null) return;
                        adapter.flist.sort(this.getOrder(true));
                        adapter.getFilter().filter("last");
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
            );
        } catch (Exception t) {
            AlertET(requireActivity(), t, "KP_Fragment.onCreateView");
        }
        return view;
    }

    /**
     * Adds the kp, event and search menus to the activity's menu. The provider is bound to the
     * view's lifecycle with RESUMED as its state, so the menus exist only while the view is
     * resumed and are removed with the view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu,MenuInflater menuInflater) {
                Log("Flow", "KP_Fragment.onCreateOptionsMenu");
                menuInflater.inflate(R.menu.kp, menu);
                menuInflater.inflate(R.menu.event, menu);
                menuInflater.inflate(R.menu.search, menu);
                try {
                    // Both action views are cast from the inflated menu. If either item is
                    // missing, the exception is reported and the search listener is not set.
                    Base.SetClock((TextClock) menu.findItem(R.id.menu_event_action_clock).getActionView());
                    SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_item).getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // A toolbar search query replaces the adapter's filter text, unlike
                            // the three header fields, which only redraw.
                            adapter.getFilter().filter(newText);
                            adapter.notifyDataSetChanged();
                            return false;
                        }
                    });
                } catch (Exception t) {
                    AlertET(requireActivity(), t, "");
                }
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Stops the read started in onCreate and cancels the timer so no more ticks are posted.
     * Everything is skipped when curKp never resolved, and in that case no timer exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(curKp==null)return;
        Log("Flow", "KP_Fragment.onDestroy " + curKp.name);
        curKp.Stop();
        if (timer != null) timer.cancel();
    }

    /**
     * The lock button toggles locked before the lock check. The click that turns locking on
     * therefore also shows the lock toast. The click that turns it off matches none of the
     * branches below and does nothing more. The button turns red while locked and grey otherwise.
     */
    @Override
    public void onClick(View v) {
        Log("Flow", "KP_Fragment.onClick: view.name = " + (v.getTag() == null ? v.toString() : v.getTag()));
        if (v.getId() == R.id.kpwork_actionbutton_lock) {
            locked = !locked;
            kpwork_lock.setColorFilter(Color.parseColor(locked ? "#EE0000" : "#CCCCCC"));
        }
        if (locked) {
            Toast(context,"Включена блокировка");
            return;
        }
        // Starts every action in the cKp's list that has not started, including rows added for
        // unstarted teams.
        if (v.getId() == R.id.kpwork_actionbutton_startAll) {
            for (cAction ek : curKp.actionList.list) {
                if (!ek.hasstarted()) {
                    ek.Action(context, v);
                }
            }
            return;
        }
        if ((v.getId() == R.id.kpwork_actionbutton_start) ||
                (v.getId() == R.id.kpwork_actionbutton_add)) {
            // With text entered, the team is looked up by name in the event; if none is found, a
            // team is created on the current distance and written. An empty field gives a new
            // cTeam with no name and no Write call here.
            cTeam tm;
            String tnum = kp_newTeamNum.getText().toString();
            if (!tnum.isEmpty()) {
                // When isSorevnovanie is false, the event is capped at 25 teams unless
                // MasterState() returns 2, and a dialog with a support action is shown instead.
                // The check runs before the name lookup, so with 25 teams already present even an
                // existing name is refused.
                if ((!curEvent.isSorevnovanie())
                        && (curEvent.teamFReader.list.size() >= 25) && (mUser.MasterState() != 2)) {
                    ShowDialog(context,
                            "Для тренировки можно создать только 25 Комманд.\n" +
                                    "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать...",
                            "Тренировка", () -> SupportDeveloper(context),
                            null);
                    return;
                }
                tm = curEvent.teamFReader.getbyName(tnum);
                if (tm == null) {
                    tm = new cTeam(curEvent);
                    tm.name = tnum;
                    tm.diid = curDi.id_2;
                    tm.Write();
                }
            } else {
                tm = new cTeam(curEvent);
            }
            // The action receives the clicked button's id, so start and add differ only inside
            // cAction.Action. The field is then cleared for the next team.
            cAction k = new cAction(curKp, tm);
            k.Action(context, v.getId(), null);
            kp_newTeamNum.setText("");
        } else if (v.getId() == R.id.kp_newTeamNum) {
            ((AutoCompleteTextView) v).showDropDown();
        } else if (v.getId() == R.id.kp_list_time) {
            // The time header cycles 0 → 4 → -4 → 0: arrival order, then ascending duration, then
            // descending duration.
            sorting = sorting == 0 ? 4 : sorting == 4 ? -4 : 0;
            // Header clicks sort the adapter's tlist, while Notify, TimerRoutin and
            // pull-to-refresh sort flist.
            adapter.tlist.sort(getOrder(false));
            adapter.notifyDataSetChanged();
            switch (sorting) {
                case -4:
                    Toast(context,"Результат по убыванию...");
                    break;
                case 4:
                    Toast(context,"Результат по возрастанию...");
                    break;
                case 0:
                    Toast(context,"Отсортировано по приходу...");
                    break;
            }
        } else if (v.getId() == R.id.kp_list_num) {
            // From any other mode this selects 1. Further taps flip between 1 and -1. The lap and
            // line headers below use the same pattern with 2 and 3.
            sorting = sorting == 1 ? -1 : 1;
            adapter.tlist.sort(getOrder(false));
            adapter.notifyDataSetChanged();
            Toast(context,"Сортировка по номеру...");
        } else if (v.getId() == R.id.kp_list_lap) {
            sorting = sorting == 2 ? -2 : 2;
            adapter.tlist.sort(getOrder(false));
            adapter.notifyDataSetChanged();
            Toast(context,"Сортировка по кругу...");
        } else if (v.getId() == R.id.kp_list_line) {
            sorting = sorting == 3 ? -3 : 3;
            adapter.tlist.sort(getOrder(false));
            adapter.notifyDataSetChanged();
            Toast(context,"Сортировка по нитке...");
        }
    }

    /**
     * Registers for action and team changes, applies the names-column preference to the header
     * widths, announces the fragment to MainActivity, records presence for this cKp and refreshes
     * the header. onStop undoes the listeners, the announcement and the presence.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(curKp==null)return;
        Log("Flow", "KP_Fragment.onStart " + curKp.name + ", " + this);
        curKp.actionList.attachNotify(this);
        curEvent.teamFReader.attachNotify(this);
        // With member names shown, weights 8 and 22 split the number and names columns. Without
        // them, the number column gets weight 10. bind applies the same weights to each row so the
        // header and rows line up.
        if (DSettings_Load(context,R.string.pref_visuals_fioinkp, false)) {
            kp_list_fio.setVisibility(View.VISIBLE);
            kp_list_fiodiv.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) kp_list_num.getLayoutParams();
            p.weight = 8f;
            kp_list_num.setLayoutParams(p);
            p = (LinearLayout.LayoutParams) kp_list_fio.getLayoutParams();
            p.weight = 22f;
            kp_list_fio.setLayoutParams(p);
        } else {
            kp_list_fio.setVisibility(View.GONE);
            kp_list_fiodiv.setVisibility(View.GONE);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) kp_list_num.getLayoutParams();
            p.weight = 10f;
            kp_list_num.setLayoutParams(p);
        }
        if (getActivity() != null)
            ((MainActivity) getActivity()).onFragmentInteraction(OnFragmentInteractionListener.TYPE.FragmentStart, this);
        // Paired with RemovePresence in onStop; both use the same "K" key and cKp.
        mfirebase.AddPresence(context, "K", curKp);
        UpdateViv();
    }

    // remove the listener
    @Override
    public void onStop() {
        super.onStop();
        if(curKp==null)return;
        Log("Flow", "KP_Fragment.onStop " + curKp.name + ", " + this);
        curKp.actionList.detachNotify(this);
        curEvent.teamFReader.detachNotify(this);
        if (getActivity() != null)
            ((MainActivity) getActivity()).onFragmentInteraction(OnFragmentInteractionListener.TYPE.FragmentStop, this);
        mfirebase.RemovePresence(context, "K", curKp);
    }

    /**
     * The comparator reads the sorting field each time it compares, not when it is built. For
     * 1/-1, it compares teams with cTeam.Compare (ascending when sorting is 1) and breaks ties
     * with the higher lap first. For sorting 0 with bystatus false, every pair is equal, so a
     * stable sort leaves the order as it is.
     */
    public Comparator<cAction> getOrder(final boolean bystatus) {
        return (t1, t2) -> {
            int result = 0;
            switch (sorting) {
                case -4:
                    result = -NullCompare(t1.duration(), t2.duration());
                    break;
                case 4:
                    result = NullCompare(t1.duration(), t2.duration());
                    break;
                case -3:
                    result = -Double.compare(t1.line, t2.line);
                    break;
                case 3:
                    result = Double.compare(t1.line, t2.line);
                    break;
                case -2:
                    result = -Double.compare(t1.lap, t2.lap);
                    break;
                case 2:
                    result = Double.compare(t1.lap, t2.lap);
                    break;
                case -1:
                case 1:
                    result = cTeam.Compare(sorting == 1, t1.getTeam(), t2.getTeam());
                    if (result == 0)
                        result = -Double.compare(t1.lap, t2.lap);
                    break;
                case 0:
                    // With bystatus true, isdl rows come first, then unfinished rows, then
                    // finished rows. Inside each of the last two groups, rows are ordered by the
                    // negated NullCompare of their inTime.
                    if (bystatus) {
                    if (t1.isdl) result = t2.isdl ? 0 : -1;
                    else if (t2.isdl) result = 1;
                    else if (t1.hasfinished() && t2.hasfinished())
                        result = -NullCompare(t1.inTime, t2.inTime);
                    else if (t1.hasfinished()) result = 1;
                    else if (t2.hasfinished()) result = -1;
                    else result = -NullCompare(t1.inTime, t2.inTime);
                }
            }
            return result;
        };

    }

    /**
     * Called by the action list and the team reader registered in onStart. A team change reloads
     * the suggestion list from the distance. An action change sets needsFilter, sorts flist and
     * re-runs the filter. Both cases end by rebuilding the header text. Any failure is reported
     * through AlertET.
     */
    @Override
    public void Notify(mObject eventArgs) {
        try {
            if (curKp ==null) return;
            if (adapter == null) return;
            if (adapter.tlist == null) return;
            if (eventArgs == null) return;
            if (eventArgs instanceof cTeam) {
                if (tadapter != null) {
                    tadapter.fullList = curDi.getTeamList();
                    tadapter.notifyDataSetChanged();
                }
            } else {
                if (eventArgs instanceof cAction) {
                    needsFilter = true;
                    // In arrival mode, when the changed action is last in flist, it swaps places
                    // with the first action that has no isdl flag and has finished. Example: flist
                    // [A finished, B, C] with C changed gives i=2 and j=0, and becomes [C, B, A].
                    // An empty flist skips the loop.
                    if (sorting == 0) {
                        int i = adapter.flist.indexOf(eventArgs);
                        if (i == adapter.flist.size() - 1) {
                            for (int j = 0; j < adapter.flist.size(); j++) {
                                cAction k = adapter.flist.get(j);
                                if ((!k.isdl) && (k.hasfinished())) {
                                    adapter.flist.set(i, k);
                                    adapter.flist.set(j, ((cAction) eventArgs));
                                    break;
                                }
                            }
                        }
                        // With sorting 0, this comparator ranks every pair equal, so the swap
                        // above is kept.
                        adapter.flist.sort(getOrder(false));
                    } else adapter.flist.sort(getOrder(false));
                    adapter.getFilter().filter("last");
                    adapter.notifyDataSetChanged();
                }
            }
            UpdateViv();
        } catch (Exception t) {
            AlertET(requireActivity(), t, "");
        }
    }

    /**
     * Builds two texts: a toolbar title passed to MainActivity and the header in kp_tIt. The title
     * cuts curKp.toString() when it is longer than 6 characters, keeping the first 5 plus "...",
     * then appends inActionCount. Example: "Finish12" with 3 in action gives "Finis..." followed
     * by the count 3. The method returns early when detached or when curKp is null.
     */
    private void UpdateViv() {
        try {
            if (getActivity() == null) return;
            if (curKp ==null) return;
            String stt = curKp.toString();
            if (stt.length() > 6)
                stt = stt.substring(0, 5) + "...";
            stt = (stt +
                    String.format(Locale.ROOT, " раб: %d", curKp.inActionCount()));
            // An empty distance id_2 shows the fixed text "Все" instead of the distance name.
            // Distance names over 16 characters become their first 15 plus "...", and cKp names
            // over 10 characters become their first 9 plus "...". line5 shows cmTeamCount over the
            // distance's team count. When lines are used, it also shows free lines, as lins minus
            // usedLines over lins; for example, lins 5 with 2 used shows 3/5.
            String line3 = !Objects.equals(curDi.id_2, "") ?
                    String.format(Locale.ROOT, "ДИСТ=%s", curDi.name.length() > 16 ? curDi.name.substring(0, 15) + "..." : curDi.name)
                    : "Все",
                    line4 = String.format(Locale.ROOT, ", ТК=%s", curKp.name.length() > 10 ? curKp.name.substring(0, 9) + "..." : curKp.name),
                    line5 = String.format(Locale.ROOT, "\nком: %d/%d", curKp.cmTeamCount(), curDi.getTeamList().size());

            if (curKp.lins != 0)
                line5 = line5 + String.format(Locale.ROOT, ", ниток %d/%d", curKp.lins - curKp.usedLines(), curKp.lins);
            kp_tIt.setText(line3 + line4 + line5);
            ((MainActivity) getActivity()).onFragmentInteraction(OnFragmentInteractionListener.TYPE.TITLEUPDATE, stt);
            // The start-all button shows only when the cKp has unstarted actions and the user
            // passes RCanDoKP; every other combination hides it.
            if (curKp.hasUnstarted()) if (curKp.RCanDoKP()) kpwork_startAll.show();
            else kpwork_startAll.hide();
            else kpwork_startAll.hide();
        } catch (Exception t) {
            AlertET(requireActivity(), t, "");
        }
    }

    /**
     * Empty while curKp is null, otherwise the cKp's own text. The onStart and onStop logs
     * concatenate this fragment, so they print this text.
     */
    @NonNull
    @Override
    public String toString() {
        String result = "";
        if (curKp != null) result = result + curKp;
        return result;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * Supplies row holders to mObject_rAdapter by inflating fragment_kpwork_list_row for each new
     * holder.
     */
    class KPROW_HolderGenerator implements mObject_ViewHolder.HolderGenerator<cAction> {
        public mObject_ViewHolder<cAction> newInstance(Context context, ViewGroup parent, mObject_rAdapter<cAction> adapter) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_kpwork_list_row, parent, false);
            return new KPROW_ViewHolder(context, view, adapter);
        }
    }

    /**
     * One reusable row for a cAction. modelObject is replaced on each bind, and the listeners set
     * once in the constructor read that field, so they act on the action bound at click time.
     */
    class KPROW_ViewHolder extends mObject_ViewHolder<cAction> {
        private final TextView tnum, tfio, tlap, tline;
        private final View tfiodiv;
        private final TextView tot;
        private final Button bstart, bfinish, bsplit;
        private final xChronometer chronometer;
        private cAction modelObject;

        KPROW_ViewHolder(final Context context, View vi, mObject_rAdapter<? extends mObject> adapter) {
            super(context, vi, adapter);
            View tlinediv;
            tnum = vi.findViewById(R.id.kpwork_row_num);
            tfio = vi.findViewById(R.id.kpwork_row_fio);
            tfiodiv = vi.findViewById(R.id.kpwork_row_fiodiv);
            tlap = vi.findViewById(R.id.kpwork_row_lap);
            tline = vi.findViewById(R.id.kpwork_row_line);
            tlinediv = vi.findViewById(R.id.kpwork_row_linediv);
            tot = vi.findViewById(R.id.kpwork_row_ots);
            chronometer = vi.findViewById(R.id.kpwork_row_xchrono);
            bstart = vi.findViewById(R.id.kpwork_row_button_start);
            bfinish = vi.findViewById(R.id.kpwork_row_button_finish);
            bsplit = vi.findViewById(R.id.kpwork_row_button_split);
            Button bpenalty = vi.findViewById(R.id.kpwork_row_button_penalty);
            vi.setOnClickListener(this);
            tnum.setOnClickListener(this);
            // A long press on the number reassigns the row to another team. The typed name is
            // looked up in the event, or a new team is created and written. A DT half-action
            // recording the old team is added, and then UpdateTeam switches the action to the new
            // team. The dialog's EditText is found again through the fixed id 123.
            tnum.setOnLongClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);


                builder.setTitle("Изменить комманду");
                builder.setMessage("Введите правильный номер команды:");

                EditText input = new EditText(context);
                input.setId(123);
                builder.setView(input);

                builder.setPositiveButton("Изменить", (dialog, which) -> {
                    EditText inputt = ((Dialog) dialog).findViewById(123);
                    String str = inputt.getText().toString();
                    cTeam team = modelObject.ckp.cevent.teamFReader.getbyName(str);
                    if (team == null) {
                        team = new cTeam(modelObject.ckp.cevent);
                        team.name = str;
                        team.Write();
                    }
                    cHalfAction ha = new cHalfAction();
                    ha.time = getServerTimeForEventD();
                    ha.setType(cHalfAction.HalfActionTypes.DT);
                    ha.data = "Удалена команда: " + modelObject.getTeam();
                    modelObject.FAddHalfAction(context, ha, true);
                    modelObject.UpdateTeam(team);
                });
                builder.setNegativeButton("Отмена", (dialog, which) -> {

                });
                builder.show();

                return true;
            });
            tfio.setOnClickListener(this);
            chronometer.setOnClickListener(this);
            bpenalty.setOnClickListener(this);
            // Lap, line and the three action buttons respond only for users who pass RCanDoKP. The
            // number, names, chronometer and penalty views and the row itself respond for every
            // user, and onClick sends them to AskBox.
            if (curKp.RCanDoKP()) {
                tlap.setOnClickListener(this);
                tline.setOnClickListener(this);
                bstart.setOnClickListener(this);
                bfinish.setOnClickListener(this);
                bsplit.setOnClickListener(this);
            }
            if (curKp.lins == 0) {
                tline.setVisibility(View.GONE);
                tlinediv.setVisibility(View.GONE);
            } else {
                tline.setVisibility(View.VISIBLE);
                tlinediv.setVisibility(View.VISIBLE);
            }
            bpenalty.setVisibility(DSettings_Load(context,R.string.pref_visuals_show_penalties_button, false) ? View.VISIBLE : View.GONE);
        }


        /**
         * Number and names are cleared first because holders are reused across rows. A tmid that
         * teamFReader does not resolve leaves them blank. A lap or line of 0 is shown as "-".
         */
        @Override
        public void bind(cAction model, mObject_rAdapter.OnMyItemClicked<cAction> onClick) {
            super.bind(model, onClick);
            try {
                modelObject = model;
                chronometer.setAction(modelObject);
                tnum.setText("");
                tfio.setText("");

                cTeam modelTeam = curEvent.teamFReader.getbyid(modelObject.tmid);
                tlap.setText(modelObject.lap == 0 ? "-" : String.format(Locale.ROOT, "%d", modelObject.lap));
                tline.setText(modelObject.line == 0 ? "-" : String.format(Locale.ROOT, "%d", modelObject.line));
                tot.setText(modelObject.otText());
                if (modelTeam != null) tnum.setText(modelTeam.name);
                if (DSettings_Load(context,R.string.pref_visuals_fioinkp, false)) {
                    tfio.setVisibility(View.VISIBLE);
                    tfiodiv.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tnum.getLayoutParams();
                    p.weight = 8f;
                    tnum.setLayoutParams(p);
                    p = (LinearLayout.LayoutParams) tfio.getLayoutParams();
                    p.weight = 22f;
                    tfio.setLayoutParams(p);
                    if (modelTeam != null) tfio.setText(modelTeam.getmembersstring());
                } else {
                    tfio.setVisibility(View.GONE);
                    tfiodiv.setVisibility(View.GONE);
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tnum.getLayoutParams();
                    p.weight = 10f;
                    tnum.setLayoutParams(p);
                }
                tnum.setTextColor(Color.GRAY);
                // Finished actions are drawn grey and unfinished ones black, in the number, line
                // and lap columns.
                if (modelObject.hasfinished()) {
                    tnum.setTextColor(Color.GRAY);
                    tline.setTextColor(Color.GRAY);
                    tlap.setTextColor(Color.GRAY);
                } else {
                    tnum.setTextColor(Color.BLACK);
                    tline.setTextColor(Color.BLACK);
                    tlap.setTextColor(Color.BLACK);
                }

                bfinish.setVisibility(View.GONE);
                bsplit.setVisibility(View.GONE);

                // For users who pass RCanDoKP, start wins over finish because canStart is checked
                // last and hides finish. The ots text shows only when neither button does. With
                // zasl set, the split button is INVISIBLE rather than GONE when canZasech is
                // false, so it keeps its space in the row.
                if (curKp.RCanDoKP()) {
                    tot.setVisibility(View.VISIBLE);
                    bfinish.setVisibility(View.GONE);
                    bstart.setVisibility(View.GONE);
                    if (modelObject.canFinish() && (!modelObject.hasfinished())) {
                        bfinish.setVisibility(View.VISIBLE);
                        bstart.setVisibility(View.GONE);
                        tot.setVisibility(View.GONE);
                    }
                    if (modelObject.canStart()) {
                        bstart.setVisibility(View.VISIBLE);
                        bfinish.setVisibility(View.GONE);
                        tot.setVisibility(View.GONE);
                    }
                    if (!curKp.zasl.isEmpty()) {
                        if (modelObject.canZasech()) {
                            bsplit.setVisibility(View.VISIBLE);
                        } else {
                            bsplit.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception t) {
                AlertET(requireActivity(), t, "");
            }
        }

        /**
         * The fragment's locked flag blocks row clicks the same way it blocks the fragment
         * buttons. Lap and line open pickers only for users who pass RCanDoKP. Start, finish and
         * split pass the view to cAction.Action. Penalty opens AskBox with "penalty", and any
         * other view opens it with an empty string.
         */
        @Override
        public void onClick(View v) {//Обработчики нажатий на списке
            int id = v.getId();
            if (locked) {
                Toast(context,"Включена блокировка");
                return;
            }
            if (id == R.id.kpwork_row_lap) {
                if (curKp.RCanDoKP()) cAction.showpMenu_LapSelect(context, tlap, modelObject);
            } else if (id == R.id.kpwork_row_button_penalty) {
                modelObject.AskBox(context, "penalty");
            } else if (id == R.id.kpwork_row_line) {
                if (curKp.RCanDoKP()) cAction.showpMenu_LineSelect(context, tline, modelObject);
            } else if ((id == R.id.kpwork_row_button_start) ||
                    (id == R.id.kpwork_row_button_finish) || (id == R.id.kpwork_row_button_split)) {
                modelObject.Action(context, v);
            } else modelObject.AskBox(context, "");
        }
    }


}
