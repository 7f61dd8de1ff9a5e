/*
 * Runs the app's main screen: a content area that holds one fragment at a time, plus a navigation
 * drawer that lists the distances, KPs and teams of the selected event. onCreate wires the views,
 * subscribes to the event collection and the user list, and then either starts login or calls
 * LoadBaseData. LoadBaseData fills the pending ids (waitingEv, waitingDi, waitingKP) from a deep
 * link or from saved preferences and starts reading the event. Notify receives each loaded object;
 * when its id matches a pending id, it calls showEvent, showDistance or showKp. showEvent
 * subscribes to the event's readers and rebuilds the drawer adapters. Fragments report back
 * through onFragmentInteraction, which sets selectedKp and selectedDi when a fragment starts and
 * clears them when it stops.
 */
package ru.nornevan.tursplit.activities;

import static com.torvenex.for_ev_a.mlib.mCommon.AlertE;
import static com.torvenex.for_ev_a.mlib.mCommon.AlertET;
import static com.torvenex.for_ev_a.mlib.mCommon.DSettings_Load;
import static com.torvenex.for_ev_a.mlib.mCommon.DSettings_Save;
import static com.torvenex.for_ev_a.mlib.mCommon.Log;
import static com.torvenex.for_ev_a.mlib.mCommon.ShowDialog;
import static com.torvenex.for_ev_a.mlib.mCommon.ShowPromptDialog;
import static com.torvenex.for_ev_a.mlib.mCommon.Toast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mException;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mFireStore;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection.MustBe_Notified;
import com.torvenex.for_ev_a.mlib.mFirebaseAnalytics;
import com.torvenex.for_ev_a.mlib.mFirebaseAuth;
import com.torvenex.for_ev_a.mlib.mObject.SpaceDecorator;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DeleteTouchHelper;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;
import com.torvenex.for_ev_a.mlib.mRemoteConfig;
import com.torvenex.for_ev_a.mlib.mUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.nornevan.tursplit.Base;
import ru.nornevan.tursplit.Demonstration;
import ru.nornevan.tursplit.InformerIntent;
import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.Share;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cInvite;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.fragments.Distance_Fragment;
import ru.nornevan.tursplit.fragments.EventSelect_Fragment;
import ru.nornevan.tursplit.fragments.KP_Fragment;
import ru.nornevan.tursplit.fragments.OnFragmentInteractionListener;
import ru.nornevan.tursplit.fragments.SettingsFragment;

/**
 * Plays three listener roles: MustBe_Notified receives data objects from collections and readers,
 * OnClickListener handles drawer header and button clicks, and OnFragmentInteractionListener
 * receives start, stop and title messages from the hosted fragments.
 */
public class MainActivity extends AppCompatActivity implements MustBe_Notified<mObject>, View.OnClickListener, OnFragmentInteractionListener {
    /**
     * Drawer tab label that is currently active. It decides which list is visible, which adapter
     * the search box filters and what kind of object the add button creates.
     */
    View headerSelectorCurrent;
    /**
     * Set back to false on every tab switch and flipped on each repeated click of the active tab,
     * so the first repeated click sorts descending.
     */
    boolean headerSelectorSortDesc;
    EditText navigation_header_search;
    TextView navigation_header_dist, navigation_header_kp, navigation_header_team;
    /**
     * Only the list that belongs to the active tab is VISIBLE; the other two are INVISIBLE.
     */
    RecyclerView navigation_boddy_list_di, navigation_boddy_list_kp, navigation_boddy_list_team;
    /**
     * A null value means no event has been opened yet; the toolbar, the drawer-open listener, menu
     * actions and the header refresh all check for it.
     */
    public Event selectedEvent;
    /**
     * Set by showDistanceAfter and showKpAfter once a fragment reports that it has started, and
     * cleared on FragmentStop. The share text and the report actions read them.
     */
    cDistance selectedDi;
    cKp selectedKp;
    /**
     * Rebuilt by LoadNavigator for each event shown and set to null in showEvent before that, so
     * Notify and the search watcher null-check them.
     */
    mObject_rAdapter<cDistance> rowAdapterDi;
    mObject_rAdapter<cKp> rowAdapterKp;
    mObject_rAdapter<cTeam> rowAdapterTeam;
    Intent informerIntent;
    /**
     * Event collection that this activity listens to; ReadById calls on it deliver the events to
     * Notify.
     */
    mFireStoreCollection<Event> eList;
    /**
     * Parsed deep link. While it is non-null, every Event notification passes it to AcceptInvite.
     */
    Share share;
    /**
     * Ids to open once the matching object arrives in Notify. A null value means nothing is
     * pending. After a distance or KP match, Notify sets the id to an empty string, which
     * showEvent treats the same as null.
     */
    String waitingEv, waitingDi, waitingKP;
    /**
     * Both are non-null together while a demonstration runs; the menu toggle and showEventSelect
     * stop the demonstration and shut the executor down.
     */
    Demonstration demonstration;
    ScheduledExecutorService demonstrationExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log("Flow", "MainActivity.onCreate");
        super.onCreate(savedInstanceState);

        try {
            // Library setup comes before any view or data work. The surrounding try sends any
            // failure during setup to AlertET instead of letting it propagate.
            mfirebase.InitBase(this, "");
            Base.onStart(this);

            setContentView(R.layout.activity_main);
            mfirebase.SetKey("activity", "MainActivity");
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // A toolbar tap does something only when no event is open: it then offers the event
            // list.
            toolbar.setOnClickListener((View v) -> {
                if (selectedEvent == null)
                    showEventSelect();
            });
            findViewById(R.id.navigation_header_view).setOnClickListener(this);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's drawer icon to the drawer; syncState sets the icon to
            // match the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            // Opening the drawer with no event open redirects to event selection and closes the
            // drawer again, because LoadNavigator builds no adapters until an event is shown.
            drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (selectedEvent == null) {
                        showEventSelect();
                        closeDrawer();
                    }
                }
            });

            ((TextView) findViewById(R.id.mainactivity_version)).setText(mCommon.VersionName(this));

            navigation_header_search = findViewById(R.id.navigation_header_search);
            navigation_header_dist = findViewById(R.id.navigation_header_dist);
            navigation_header_kp = findViewById(R.id.navigation_header_kp);
            navigation_header_team = findViewById(R.id.navigation_header_team);
            navigation_boddy_list_di = findViewById(R.id.navigation_boddy_list_di);
            navigation_boddy_list_kp = findViewById(R.id.navigation_boddy_list_kp);
            navigation_boddy_list_team = findViewById(R.id.navigation_boddy_list_team);

            // Must run after the header labels, lists and search field are looked up: it styles
            // all three labels and clears the search text. It runs before the watcher is added, so
            // this first call triggers no filtering.
            headerSelectorChanged(navigation_header_dist);
            navigation_header_search.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mObject_rAdapter<?> rowAdapter;
                    // Filters only the adapter of the active tab; any id other than KP or team
                    // falls back to the distance adapter. Before an event is shown the adapter is
                    // null, and typed text is ignored.
                    int id = headerSelectorCurrent.getId();
                    if (id == R.id.navigation_header_kp)
                        rowAdapter = rowAdapterKp;
                    else if (id == R.id.navigation_header_team)
                        rowAdapter = rowAdapterTeam;
                    else
                        rowAdapter = rowAdapterDi;
                    if (rowAdapter != null) {
                        rowAdapter.getFilter().filter(s.toString());
                        rowAdapter.notifyDataSetChanged();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });

            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    // Only inflates the menu; the item actions are handled in
                    // onOptionsItemSelected.
                    menuInflater.inflate(R.menu.main_activity, menu);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    return true;
                }
            });
            // Forces onPrepareOptionsMenu to run again, so the master group's visibility reflects
            // the current MasterState.
            invalidateOptionsMenu();
            // The keep-screen-on preference defaults to true when it has not been set.
            if (DSettings_Load(this, R.string.pref_visuals_keepscreenon, true))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Both subscriptions are made before login or loading starts, so the reads that follow
            // can reach Notify.
            eList = new mFireStoreCollection<>(new Event());
            eList.attachNotify(this);

            mUser.Init();
            mUser.uList.attachNotify(this);

            // A null or empty user id sends the app through login, whose success callback runs
            // LoadBaseData; otherwise data is loaded at once.
            if (mUser.getCurrentUserID() == null || mUser.getCurrentUserID().isEmpty())
                doLogin(false);
            else
                LoadBaseData();
        } catch (Exception e) {
            AlertET(this, e, "MainActivity.onCreate");
        }
    }

    /**
     * force is passed straight to mFirebaseAuth.Init, and only the exit-account action passes
     * true. A successful login runs LoadBaseData; the not-logged-in callback only writes a log
     * entry.
     */
    public void doLogin(boolean force) {
        Log("FLOW", "LoginActivity.doLogin");
        mFirebaseAuth.Init(this, R.drawable.stsp, R.style.AuthTheme, force, () -> {
            Log("FLOW", "LoginActivity.Init.Run");
            LoadBaseData();
        }, () -> Log("FLOW", "doLogin.NotLoggedIn"));
    }

    /**
     * Called from onActivityResult when the auth result is not RESULT_OK. The dialog cannot be
     * dismissed without a choice: retry calls doLogin(false), and cancel finishes the activity.
     */
    private void AskForRetry() {
        try {
            if (isFinishing())
                return;
            new AlertDialog.Builder(this)
                    .setTitle("Ошибка Авторизации")
                    .setMessage("Не удалось авторизоваться, попробуйте подключиться к интернету.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        doLogin(false);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            AlertE(e, "onActivityResult.runOnUiThread");
        }
    }

    private void LoadBaseData() {
        Log("MainActivity", "LoadUserDefs");
        // Marks the user present and drops presence for any previous event. selectedEvent is then
        // cleared, so the next matching Event notification counts as new and gets shown.
        mfirebase.AddPresence(this, "U", mUser.getCurrentUserID());
        mfirebase.RemovePresence(this, "E", selectedEvent);
        selectedEvent = null;

        try {
            Uri data = getIntent().getData();
            // Without deep-link data, pending ids come from the preference keys that SaveLast
            // writes. This happens only when waitingEv is null, so a pending event id already in
            // memory is kept.
            if (data == null) {
                if (waitingEv == null) {
                    waitingEv = DSettings_Load(this, R.string.pref_shared_last_event, null);
                    waitingKP = DSettings_Load(this, R.string.pref_shared_last_kp, null);
                    waitingDi = DSettings_Load(this, R.string.pref_shared_last_di, null);
                }
            } else {
                Log("MainActivity", "LoadUserDefs: uri = " + data);
                // A deep link triggers a one-time read of the event whose id is share.ei. On
                // success, the pending ids come from the found event's id_2 and from share.ki and
                // share.di; the event is shown, and eList.ReadById starts the ongoing read so
                // later changes arrive in Notify. If the document does not exist, a dialog is
                // shown and then event selection.
                share = new Share(data);
                new mFireStoreCollection<Event>(new Event()) {
                    public void callBack(Event c) {
                        Log("FLOW", "LoadBaseData.share.callBack: c = " + c);
                        waitingEv = c.id_2;
                        waitingKP = share.ki;
                        waitingDi = share.di;
                        showEvent(c);
                        eList.ReadById(waitingEv);
                        super.callBack(c);
                    }

                    public void callbackDocumentNotExists() {
                        Log("FLOW", "LoadBaseData.share.callbackDocumentNotExists");
                        ShowDialog(MainActivity.this, "Событие на найдено!", "Приглашение");
                        showEventSelect();
                        super.callbackDocumentNotExists();
                    }
                }.ReadByIdOnce(share.ei);
            }
            // With a pending event id, the read is started and Notify opens the event when it
            // arrives; with none, the event list is shown.
            if (waitingEv != null)
                eList.ReadById(waitingEv);
            else
                showEventSelect();
        } catch (Exception e) {
            AlertET(this, e, "LoadDefs");
        }
    }

    @Override
    protected void onStart() {
        Log("Flow", "MainActivity.onStart");
        super.onStart();
        // Presence is added here and removed in onStop, keeping the user and event markers tied to
        // the visible lifetime of the activity.
        mfirebase.AddPresence(this, "U", mUser.getCurrentUserID());
        mfirebase.AddPresence(this, "E", selectedEvent);
    }

    @Override
    protected void onStop() {
        Log("Flow", "MainActivity.onStop");
        super.onStop();
        mfirebase.RemovePresence(this, "U", mUser.getCurrentUserID());
        mfirebase.RemovePresence(this, "E", selectedEvent);
    }

    @Override
    protected void onPause() {
        Log("Flow", "MainActivity.onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log("Flow", "MainActivity.onResume");
        super.onResume();
        mfirebase.initOffset(this);
    }

    @Override
    protected void onDestroy() {
        Log("Flow", "MainActivity.onStop");
        // Unsubscribes from everything showEvent and onCreate subscribed to, including fragments
        // that listen on the distance reader. It then stops the informer and saves the pending ids
        // through SaveLast.
        if (eList != null) {
            eList.detachNotify(this);
            if (selectedEvent != null) {
                selectedEvent.kpFReader.detachNotify(this);
                selectedEvent.diFReader.detachNotify(this);
                selectedEvent.penaltiesFReader.detachNotify(this);
                selectedEvent.teamFReader.detachNotify(this);
                for (Fragment f : getCurFragments())
                    if (f instanceof MustBe_Notified<?>)
                        selectedEvent.diFReader.detachNotify((MustBe_Notified<mObject>) f);
            }
        }
        InformerIntent.Stop();
        SaveLast();
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log("Flow", "MainActivity.onPrepareOptionsMenu, title = " + getTitle());
        // The master menu group is visible only when MasterState is above zero.
        menu.findItem(R.id.menu_main_mastergroup).setVisible(mUser.MasterState() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            Log("Flow", "MainActivity.onOptionsItemSelected: " + item);

            // Without a logged-in user, any menu item starts login instead of its own action.
            if (mUser.currentUser == null) {
                doLogin(false);
                return super.onOptionsItemSelected(item);
            }

            int id = item.getItemId();
            if (id == R.id.menu_main_users) {
                (new mObject_Dialogs<mUser>(this)).ListBox(mUser.uList.list, mUser.class, mObject_Dialogs.LISTBOXTPES.EDIT, null);
            } else if (id == R.id.menu_main_share) {
                // With no event open, the app's site link is shared. A training event
                // (isSorevnovanie false) offers support instead unless MasterState is 2. Otherwise
                // the text names the event, adds the distance only when its id_2 is non-empty,
                // adds the KP if one is selected, and ends with the link from genLink.
                if (selectedEvent == null)
                    mCommon.UpdateShare(this, "Tursplit v" + mCommon.VersionName(this), "Ссылка на приложение: " + mRemoteConfig.getInstance().app_site);
                else {
                    if (!selectedEvent.isSorevnovanie() && mUser.MasterState() != 2)
                        mCommon.ShowDialog(this, "Данная функция недоступна в тренировках.\n" +
                                "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать...", "Тренировка", () -> {
                            mCommon.SupportDeveloper(this);
                        }, null);
                    else {
                        Share link = new Share(selectedEvent, selectedDi, selectedKp, null);
                        String text = "Соревнование: " + selectedEvent.getDisplayName() + "\n";

                        if (selectedDi != null && !selectedDi.id_2.isEmpty())
                            text += "Дистанция: " + selectedDi.name + "\n";
                        if (selectedKp != null)
                            text += "ТК: " + selectedKp.name + "\n";

                        text += link.genLink();
                        mCommon.UpdateShare(this, "Tursplit v" + mCommon.VersionName(this), text);
                    }
                }
            } else if (id == R.id.menu_main_invite) {
                if (selectedEvent == null)
                    mCommon.UpdateShare(this, "Tursplit v" + mCommon.VersionName(this), "Ссылка на приложение: " + mRemoteConfig.getInstance().app_site);
                else {
                    if (!selectedEvent.isSorevnovanie() && mUser.MasterState() != 2)
                        mCommon.ShowDialog(this, "Данная функция недоступна в тренировках.\n" +
                                "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать...", "Тренировка", () -> {
                            mCommon.SupportDeveloper(this);
                        }, null);
                    else {
                        // An invitation with role N for the current event and KP is created and
                        // opened in an edit dialog; it follows the same training restriction as
                        // sharing.
                        cInvite inv = new cInvite(selectedEvent, selectedKp, Event.ROLES.N);
                        new mObject_Dialogs<>(this).AskBox(inv);
                    }
                }
            } else if (id == R.id.menu_main_master) {
                // Flipping master mode re-runs showEvent so the views are rebuilt; with no event
                // open, showEvent falls through to event selection.
                mUser.masterMode = !mUser.masterMode;
                mCommon.Toast(this, String.format(Locale.ROOT, "Режим мастера %s", mUser.masterMode ? "активирован" : "отключен"));
                showEvent(selectedEvent);
            } else if (id == R.id.menu_master_demonstration_mode) {
                // The first press asks for confirmation, then uses the selected distance, or else
                // the event distance whose id is the empty string, and stops if neither exists.
                // doOnce runs on one background thread, first at once and then with a one-second
                // gap between runs; the scheduled future is kept in _sf. The next press stops the
                // demonstration and shuts down the executor.
                if (demonstration == null) {
                    mCommon.ShowDialog(this, "Будет запущена демонстрация для текущей дистанции.\n" +
                            "Программа начнет создавать произвольные действия для команд на текущей дистанции.", "Демонстрация", () -> {
                        cDistance d = selectedDi != null ? selectedDi : selectedEvent != null ? selectedEvent.diFReader.getbyid("") : null;
                        if (d == null)
                            return;
                        demonstration = new Demonstration(this, d);
                        demonstrationExecutor = Executors.newSingleThreadScheduledExecutor();
                        demonstration._sf = demonstrationExecutor.scheduleWithFixedDelay(demonstration::doOnce, 0, 1, TimeUnit.SECONDS);
                    }, null);
                } else {
                    demonstration.Stop();
                    demonstrationExecutor.shutdown();
                    demonstration = null;
                    mCommon.Toast(this, "Режим демонстрации отключен");
                }
            } else if (id == R.id.menu_main_toggle_on_off_line) {
                mFireStore.toggleonofline(this, -1);
            } else if (id == R.id.menu_main_error) {
                // The typed description is wrapped in an mException and sent through AlertET; when
                // the prompt yields null text, nothing is sent.
                ShowPromptDialog(this, "Пожалуйста, опишите ошибку:", "Сообщить об ошибке", new mCommon.Runnable_withText() {
                    public void run() {
                        if (text != null)
                            AlertET(MainActivity.this, new mException(text, "Отправить лог разработчику"), text);
                    }
                });
            } else if (id == R.id.menu_main_about)
                mCommon.WebDialog(this, "about.html");
            else if (id == R.id.menu_main_donate)
                mCommon.SupportDeveloper(this);
            else if (id == R.id.menu_main_settings)
                ReplaceFragmnets(new SettingsFragment());
            else if (id == R.id.menu_main_exit) {
                finish();
                // finish alone would leave the process running; System.exit ends it.
                System.exit(0);
            } else if (id == R.id.menu_main_exitacc) {
                // Clears the pending ids and writes them through SaveLast, removes event and user
                // presence, drops all fragments, and then forces a fresh login.
                waitingEv = null;
                waitingDi = null;
                waitingKP = null;
                SaveLast();
                mfirebase.RemovePresence(this, "E", selectedEvent);
                mfirebase.RemovePresence(this, "U", mUser.getCurrentUserID());
                removeAllFragmnets();
                doLogin(true);
            } else if (id == R.id.menu_distance_report) {
                if (selectedDi != null)
                    selectedDi.Report(this);
            } else if (id == R.id.menu_kp_report) {
                if (selectedKp != null)
                    selectedKp.Report(this);
            } else if (id == R.id.menu_master_loadall) {
                // Reads the whole collection that dummyE refers to.
                mFireStoreCollection<Event> allEvents = new mFireStoreCollection<Event>(new Event()) {
                };
                allEvents.Read(allEvents.dummyE.collectionReference());
            } else if (id == R.id.menu_master_compact) {
                // Delegates to Event.CleanAllISDL with this activity as context.
                Event.CleanAllISDL(this);
            }

        } catch (Exception e) {
            AlertET(this, e, "");
        }
        return super.onOptionsItemSelected(item);
    }

    private void SaveLast() {
        // Writes to the same three preference keys that LoadBaseData reads when no deep link is
        // present.
        DSettings_Save(this, R.string.pref_shared_last_event, waitingEv);
        DSettings_Save(this, R.string.pref_shared_last_di, waitingDi);
        DSettings_Save(this, R.string.pref_shared_last_kp, waitingKP);
    }

    @Override
    public void onClick(View v) {
        try {
            Log("Flow", "MainActivity.onClick: view.name = " + (v.getTag() == null ? v.toString() : v.getTag()));

            int id = v.getId();
            // The header row opens the selected event's dialog and closes the drawer. The
            // other-event button drops the event's presence and returns to event selection.
            if (id == R.id.navigation_header_view) {
                if (selectedEvent != null)
                    selectedEvent.AskBox(MainActivity.this);
                closeDrawer();
            } else if (id == R.id.navigation_bottom_anotherevent) {
                mfirebase.RemovePresence(MainActivity.this, "E", selectedEvent);
                showEventSelect();
                closeDrawer();
            } else if (id == R.id.navigation_header_dist || id == R.id.navigation_header_kp || id == R.id.navigation_header_team) {
                // Clicking a different tab switches to it. Clicking the active tab flips the sort
                // direction and re-sorts that adapter's tlist: the comparator result times -1
                // reverses the order. Example: names A,B sort to B,A on the first repeated click
                // and back to A,B on the next. Teams are compared with cTeam.Compare(true, ...)
                // instead of by name.
                if (headerSelectorCurrent != v) {
                    headerSelectorChanged(v);
                } else {
                    headerSelectorSortDesc = !headerSelectorSortDesc;
                    if (id == R.id.navigation_header_dist) {
                        rowAdapterDi.tlist.sort((d1, d2) -> (headerSelectorSortDesc ? -1 : 1) * mCommon.NullCompare(d1.name, d2.name));
                        rowAdapterDi.notifyDataSetChanged();
                    } else if (id == R.id.navigation_header_kp) {
                        rowAdapterKp.tlist.sort((k1, k2) -> (headerSelectorSortDesc ? -1 : 1) * mCommon.NullCompare(k1.name, k2.name));
                        rowAdapterKp.notifyDataSetChanged();
                    } else {
                        rowAdapterTeam.tlist.sort((k1, k2) -> (headerSelectorSortDesc ? -1 : 1) * cTeam.Compare(true, k1, k2));
                        rowAdapterTeam.notifyDataSetChanged();
                    }
                }
            } else if (id == R.id.navigation_header_addnew) {
                // selectedEvent is used without a null check here. The add button is hidden by
                // headerSelectorChanged when there is no event.
                int selectorId = headerSelectorCurrent.getId();
                // Training events cannot get distances unless MasterState is 2. After a save,
                // waitingDi takes the new id and waitingKP is cleared, so when Notify receives the
                // distance it sets selectedDi and, with no KP pending, opens it.
                if (selectorId == R.id.navigation_header_dist) {
                    if (!selectedEvent.isSorevnovanie() && mUser.MasterState() != 2)
                        mCommon.ShowDialog(this, "Создание Дистанций доступно только для соревнований.\n" +
                                "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать...", "Тренировка", () -> {
                            mCommon.SupportDeveloper(this);
                        }, null);
                    else {
                        cDistance d = new cDistance(selectedEvent);
                        new mObject_Dialogs<cDistance>(this) {
                            protected void callbackS(cDistance d) {
                                if (d == null)
                                    return;
                                waitingDi = d.id_2;
                                waitingKP = null;
                                closeDrawer();
                            }
                        }.AskBox(d);
                    }
                } else if (selectorId == R.id.navigation_header_kp) {
                    // Training events are limited to one KP unless MasterState is 2: a list size
                    // of 1 already shows the dialog. A saved KP becomes waitingKP, so Notify opens
                    // it on arrival.
                    if (!selectedEvent.isSorevnovanie() && selectedEvent.kpFReader.list.size() >= 1 && mUser.MasterState() != 2)
                        mCommon.ShowDialog(this, "Для тренировки можно создать только 1 ТК.\n" +
                                "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать...", "Тренировка", () -> {
                            mCommon.SupportDeveloper(this);
                        }, null);
                    else {
                        cKp k = new cKp(selectedEvent);
                        new mObject_Dialogs<cKp>(this) {
                            protected void callbackS(cKp k) {
                                if (k == null)
                                    return;
                                waitingDi = null;
                                waitingKP = k.id_2;
                                closeDrawer();
                            }
                        }.AskBox(k);
                    }
                } else if (selectorId == R.id.navigation_header_team) {
                    // Training events are capped at 25 teams unless MasterState is 2: 24 teams
                    // still allows adding, 25 shows the dialog.
                    if (!selectedEvent.isSorevnovanie() && selectedEvent.teamFReader.list.size() >= 25 && mUser.MasterState() != 2)
                        mCommon.ShowDialog(this, "Для тренировки можно создать только 25 Комманд.\n" +
                                "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать...", "Тренировка", () -> {
                            mCommon.SupportDeveloper(this);
                        }, null);
                    else
                        new cTeam(selectedEvent).AskBox(this);
                }
            }
        } catch (Exception e) {
            AlertET(this, e, "");
        }
    }

    private void headerSelectorChanged(View view) {
        // headerSelectorCurrent is assigned before the search text is cleared, so the watcher
        // fired by setText filters the new tab's adapter with the empty string.
        headerSelectorCurrent = view;
        headerSelectorSortDesc = false;
        navigation_header_search.setText("");

        // The active label is bold at 16sp and the others are normal at 14sp.
        for (TextView tv : new TextView[]{navigation_header_dist, navigation_header_kp, navigation_header_team})
            if (view == tv) {
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

        // INVISIBLE rather than GONE keeps the hidden lists' layout space.
        navigation_boddy_list_di.setVisibility(headerSelectorCurrent == navigation_header_dist ? View.VISIBLE : View.INVISIBLE);
        navigation_boddy_list_kp.setVisibility(headerSelectorCurrent == navigation_header_kp ? View.VISIBLE : View.INVISIBLE);
        navigation_boddy_list_team.setVisibility(headerSelectorCurrent == navigation_header_team ? View.VISIBLE : View.INVISIBLE);

        View addNew = findViewById(R.id.navigation_header_addnew);
        // The add button is hidden without an event. For distances and KPs it is shown when
        // RCanEditEvent is true, and for teams when RCanEditTeam is true; the divider copies its
        // visibility.
        if (selectedEvent == null)
            addNew.setVisibility(View.GONE);
        else {
            int selectorId = headerSelectorCurrent.getId();
            if (selectorId == R.id.navigation_header_dist || selectorId == R.id.navigation_header_kp)
                addNew.setVisibility(selectedEvent.RCanEditEvent() ? View.VISIBLE : View.GONE);
            else if (selectorId == R.id.navigation_header_team)
                addNew.setVisibility(selectedEvent.RCanEditTeam() ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.navigation_header_addnew_divider).setVisibility(addNew.getVisibility());
    }

    public void openDrawer() {
        Log("Flow", "MainActivity.openDrawer");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Any lock mode is cleared first, so the open request is not blocked.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawer.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        Log("Flow", "MainActivity.closeDrawer");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    @Override
    public void Notify(mObject mob) {
        // Central dispatcher for every collection and reader this activity subscribes to; each
        // type updates the drawer and may complete a pending open.
        Log("MainActivity", "Notify: mob = " + mob);
        if (mob instanceof mUser) {
            LoadNavHeader();
        }
        // An Event refreshes the header and, with a share link present, accepts the invite. If it
        // is the pending event and the user's role is N, event selection is shown. Otherwise it is
        // shown unless it is already selected, and waitingEv is cleared. Any later update of the
        // selected event re-runs showEvent.
        if (mob instanceof Event) {
            LoadNavHeader();
            if (share != null)
                ((Event) mob).AcceptInvite(MainActivity.this, share);
            if (waitingEv != null && waitingEv.equals(((Event) mob).getid())) {
                if (((Event) mob).CurRole() == Event.ROLES.N)
                    showEventSelect();
                else {
                    if (!mob.equals(selectedEvent))
                        showEvent((Event) mob);
                    waitingEv = null;
                }
            } else if (mob.equals(selectedEvent))
                showEvent((Event) mob);
        }
        // A pending distance becomes selectedDi; it is opened only when no KP is pending, so a
        // pending KP's view wins. Example: with waitingDi "d1" and waitingKP "k1", distance d1 is
        // stored but not opened, and KP k1 then opens the KP view. Updates to an already selected
        // distance reopen it.
        if (mob instanceof cDistance) {
            if (rowAdapterDi != null)
                rowAdapterDi.datasSetChanged((cDistance) mob);
            if (waitingDi != null && waitingDi.equals(((cDistance) mob).getid())) {
                selectedDi = (cDistance) mob;
                if (waitingKP == null)
                    showDistance((cDistance) mob);
                waitingDi = "";
            } else if (mob.equals(selectedDi))
                showDistance((cDistance) mob);
        }
        // A pending KP is stored and opened at once; waitingKP becomes empty, and later updates of
        // the selected KP reopen it.
        if (mob instanceof cKp) {
            if (rowAdapterKp != null)
                rowAdapterKp.datasSetChanged((cKp) mob);
            if (waitingKP != null && waitingKP.equals(((cKp) mob).getid())) {
                selectedKp = (cKp) mob;
                showKp((cKp) mob);
                waitingKP = "";
            } else if (mob.equals(selectedKp))
                showKp((cKp) mob);
        }
        if (mob instanceof cTeam) {
            if (rowAdapterTeam != null) {
                rowAdapterTeam.datasSetChanged((cTeam) mob);
            }
        }
    }

    public void LoadNavHeader() {
        Log("Flow", "MainActivity.LoadNavHeader");
        // Does nothing without an event; otherwise it renders the event into the drawer header and
        // uses its display name as the title.
        if (selectedEvent == null)
            return;
        selectedEvent.RowView(this, findViewById(R.id.navigation_header_view));
        setTitle(selectedEvent.getDisplayName());
    }

    public void LoadNavigator() {
        Log("Flow", "MainActivity.LoadNavHeader");
        if (selectedEvent == null)
            return;

        // The three adapters wrap the lists of the event's distance, KP and team readers. New rows
        // are disabled, and each adapter gets spacing and a delete touch helper that honours the
        // delete-confirmation preference, which defaults to true.
        rowAdapterDi = new mObject_rAdapter<cDistance>(this, selectedEvent.diFReader.list, new NavDI_HolderGenerator()) {
            public boolean CustomFilter(cDistance t) {
                return super.CustomFilter(t);
            }
        };
        // A distance click opens it, saves it through Base.SaveLast with no KP, and closes the
        // drawer.
        rowAdapterDi.onClick = d -> {
            if (d == null)
                return;
            showDistance(d);
            Base.SaveLast(MainActivity.this, d, null);
            closeDrawer();
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        };
        rowAdapterDi.noAdd = true;
        rowAdapterDi.AttachToView(MainActivity.this, navigation_boddy_list_di, new SpaceDecorator(MainActivity.this), new mObject_DeleteTouchHelper(MainActivity.this, DSettings_Load(this, R.string.pref_deleteconfirmation, true)));

        rowAdapterKp = new mObject_rAdapter<cKp>(this, selectedEvent.kpFReader.list, new NavKP_HolderGenerator());
        rowAdapterKp.onClick = k -> {
            if (k == null)
                return;
            showKp(k);
            Base.SaveLast(MainActivity.this, null, k);
            closeDrawer();
        };
        rowAdapterKp.noAdd = true;
        rowAdapterKp.AttachToView(MainActivity.this, navigation_boddy_list_kp, new SpaceDecorator(MainActivity.this), new mObject_DeleteTouchHelper(MainActivity.this, DSettings_Load(this, R.string.pref_deleteconfirmation, true)));

        rowAdapterTeam = new mObject_rAdapter<cTeam>(this, selectedEvent.teamFReader.list, new NavTeam_HolderGenerator());
        rowAdapterTeam.onClick = t -> {
            if (t == null)
                return;
            // When neither a KP nor a distance is selected, the team's distance is opened first,
            // then the team dialog.
            if (selectedKp == null && selectedDi == null)
                showDistance(t.getDistance());
            t.AskBox(MainActivity.this);
            closeDrawer();
        };
        rowAdapterTeam.noAdd = true;
        rowAdapterTeam.AttachToView(MainActivity.this, navigation_boddy_list_team, new SpaceDecorator(MainActivity.this), new mObject_DeleteTouchHelper(MainActivity.this, DSettings_Load(this, R.string.pref_deleteconfirmation, true)));
    }

    public void showEvent(final Event e) {
        // Clears fragments first; a null event leads to event selection instead.
        removeAllFragmnets();
        if (e == null) {
            showEventSelect();
            return;
        }
        selectedEvent = e;
        mfirebase.AddPresence(this, "E", selectedEvent);
        Log("Flow", "showEvent: showEvent=" + selectedEvent + ", waitingDi=" + waitingDi + ", waitingKP=" + waitingKP);

        // Old adapters are dropped before the tab switch, so clearing the search text filters
        // nothing, and the add button's visibility is computed against the new event.
        rowAdapterKp = null;
        rowAdapterDi = null;
        rowAdapterTeam = null;

        headerSelectorChanged(navigation_header_kp);
        selectedDi = null;
        selectedKp = null;

        // Starts the event read and subscribes to its four readers, so their objects reach Notify.
        selectedEvent.Read();
        selectedEvent.kpFReader.attachNotify(this);
        selectedEvent.diFReader.attachNotify(this);
        selectedEvent.penaltiesFReader.attachNotify(this);
        selectedEvent.teamFReader.attachNotify(this);

        // The drawer opens only when no distance or KP is pending; null and empty both count as
        // not pending.
        if ((waitingDi == null || waitingDi.isEmpty()) && (waitingKP == null || waitingKP.isEmpty()))
            openDrawer();

        LoadNavHeader();
        LoadNavigator();
        invalidateOptionsMenu();

        // The informer service is started when the notifications preference, which defaults to
        // false, is set, and stopped otherwise; either way it is told to watch this event.
        if (DSettings_Load(this, R.string.pref_notifications_intent, false)) {
            informerIntent = new Intent(this, InformerIntent.class);
            startService(informerIntent);
        } else
            InformerIntent.Stop();

        InformerIntent.Watch(selectedEvent);
    }

    public void showKp(cKp k) {
        mfirebase.LogEvent_Select(this, "kp", String.format("%s (%s)", k, k.id_2));
        Log("Flow", "MainActivity.showKp ckp = " + k);
        // Objects flagged isdl are not opened. selectedKp is not set here; it is set when the
        // fragment reports FragmentStart through showKpAfter.
        if (k.isdl)
            return;
        ReplaceFragmnets(KP_Fragment.newInstance(this, k.id_2, ""));
    }

    public void showKpAfter(cKp ckp, cDistance cdi) {
        Log("Flow", "MainActivity.showKpAfter ckp = " + ckp + ", cdi = " + cdi);
        // Called from onFragmentInteraction with the fragment's own KP and distance; the informer
        // then watches the KP.
        selectedKp = ckp;
        selectedDi = cdi;
        InformerIntent.Watch(selectedKp);
    }

    public void showDistance(cDistance d) {
        Log("Flow", "MainActivity.showDistance  di = " + d);
        mfirebase.LogEvent_Select(this, "di", String.format("%s (%s)", d, d.id_2));

        // Same isdl rule as showKp; selectedDi is set later through showDistanceAfter.
        if (d.isdl)
            return;
        ReplaceFragmnets(Distance_Fragment.newInstance(this, d.id_2));
    }

    public void showDistanceAfter(cDistance d) {
        Log("Flow", "MainActivity.showDistanceAfter  di = " + d);
        selectedDi = d;
        InformerIntent.Watch(selectedDi);
    }

    public void showEventSelect() {
        Log("Flow", "showEventSelect");
        // Clears pending ids, unsubscribes from and stops the current event, and stops any running
        // demonstration before showing the event list. selectedEvent keeps its value here.
        waitingEv = waitingKP = waitingDi = null;
        if (selectedEvent != null) {
            selectedEvent.kpFReader.detachNotify(this);
            selectedEvent.diFReader.detachNotify(this);
            selectedEvent.penaltiesFReader.detachNotify(this);
            selectedEvent.teamFReader.detachNotify(this);
            selectedEvent.Stop();
        }
        if (demonstration != null) {
            demonstration.Stop();
            demonstrationExecutor.shutdown();
            demonstration = null;
        }
        removeAllFragmnets();
        ReplaceFragmnets(EventSelect_Fragment.newInstance(this));
        InformerIntent.Watch((Event) null);
    }

    void removeFragmnet() {
        Log("Flow", "MainActivity.removeFragmnets");
        try {
            // Pops the whole back stack, including its first entry. Exceptions other than
            // IllegalStateException are reported.
            getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            // IllegalStateException здесь не критично
            if (!(e instanceof IllegalStateException))
                AlertET(this, e, "removeFragmnets");
        }
    }

    void removeAllFragmnets() {
        Log("Flow", "MainActivity.removeFragmnets");
        try {
            // Removes each attached fragment in its own transaction, allowing state loss so the
            // removal can happen after state is saved; back stack entries are not popped.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f != null) {
                    getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            AlertET(this, e, "removeAllFragmnets");
        }
    }

    public List<Fragment> getCurFragments() {
        Log("Flow", "MainActivity.getCurFragments");
        // Collects the non-null attached fragments; if an error occurs, the entries gathered so
        // far are returned.
        List<Fragment> res = new ArrayList<>();
        try {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f != null) {
                    res.add(f);
                }
            }
        } catch (Exception e) {
            AlertET(this, e, "getCurFragments");
        }
        return res;
    }

    void ReplaceFragmnets(Fragment f) {
        Log("Flow", "MainActivity.ReplaceFragmnets: fragment = " + f);
        mFirebaseAnalytics.LogEvent(this, "select_content",
                "item_id", f.getClass().getSimpleName(),
                "item_name", f.toString());
        try {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A fragment that is already added only produces a toast. Otherwise it replaces the
            // content area and is put on the back stack, so the back action returns to the
            // previous fragment.
            if (f.isAdded())
                Toast(MainActivity.this, "fragment.isAdded() ????");
            else {
                ft.replace(R.id.content_main, f);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            AlertET(this, e, "ReplaceFragmnets");
        }
    }

    public void onFragmentInteraction(TYPE it, Object o) {
        Log("Flow", "MainActivity.onFragmentInteraction: it = " + it + ", o = " + o);
        try {
            // FragmentStop from a KP fragment clears both selections; from a distance fragment it
            // clears the distance and points the informer back at the event. The title then shows
            // the event name, and an empty back stack reopens the drawer. STOP pops every
            // fragment, and FragmentStart records the objects the fragment shows.
            switch (it) {
                case FragmentStop:
                    if (o instanceof KP_Fragment) {
                        selectedKp = null;
                        selectedDi = null;
                    } else if (o instanceof Distance_Fragment) {
                        selectedDi = null;
                        InformerIntent.Watch(selectedEvent);
                    }
                    if (selectedEvent == null)
                        setTitle("");
                    else {
                        setTitle(selectedEvent.getDisplayName());
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                            openDrawer();
                    }
                    break;
                case TITLEUPDATE:
                    setTitle(o.toString());
                    break;
                case STOP:
                    removeFragmnet();
                    break;
                case FragmentStart:
                    setTitle(o.toString());
                    if (o instanceof KP_Fragment) {
                        showKpAfter(((KP_Fragment) o).curKp, ((KP_Fragment) o).curDi);
                    } else if (o instanceof Distance_Fragment) {
                        showDistanceAfter(((Distance_Fragment) o).curDi);
                    }
                    break;
            }
        } catch (Exception e) {
            AlertET(this, e, "");
        }
    }

    /**
     * Inner class because its holder reads selectedEvent and opens dialogs through
     * MainActivity.this.
     */
    class NavDI_HolderGenerator implements mObject_ViewHolder.HolderGenerator<cDistance> {
        public NavDI_ViewHolder newInstance(Context context, ViewGroup parent, mObject_rAdapter<cDistance> adapter) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.nav_distance_row, parent, false);
            return new NavDI_ViewHolder(context, view, adapter);
        }
    }

    class NavDI_ViewHolder extends mObject_ViewHolder<cDistance> {
        private final TextView ttext;
        private final ImageView edit;

        NavDI_ViewHolder(Context context, View v, mObject_rAdapter<? extends mObject> adapter) {
            super(context, v, adapter);
            ttext = v.findViewById(R.id.nav_distance_row_name);
            edit = v.findViewById(R.id.nav_distance_row_edit);
        }

        /**
         * Returns after the base bind without setting text when no event is open. The edit icon is
         * hidden for a distance with an empty id_2 and whenever RCanEditEvent is false; the click
         * handler repeats the id check.
         */
        public void bind(cDistance t, mObject_rAdapter.OnMyItemClicked<cDistance> listener) {
            super.bind(t, listener);
            if (selectedEvent == null)
                return;
            ttext.setText(t.name);
            edit.setVisibility(t.id_2 == null || t.id_2.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            edit.setOnClickListener((View v) -> {
                if (t.id_2 == null || t.id_2.isEmpty())
                    return;
                new mObject_Dialogs<cDistance>(MainActivity.this).AskBox(t, false);
            });
            if (!selectedEvent.RCanEditEvent())
                edit.setVisibility(View.INVISIBLE);
        }

        /**
         * Returning true consumes long presses on drawer rows.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    class NavKP_HolderGenerator implements mObject_ViewHolder.HolderGenerator<cKp> {
        public NavKP_ViewHolder newInstance(Context context, ViewGroup parent, mObject_rAdapter<cKp> adapter) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.nav_kp_row, parent, false);
            return new NavKP_ViewHolder(context, view, adapter);
        }
    }

    class NavKP_ViewHolder extends mObject_ViewHolder<cKp> {
        private final TextView ttext;
        private final ImageView edit;

        NavKP_ViewHolder(Context context, View v, mObject_rAdapter<? extends mObject> adapter) {
            super(context, v, adapter);
            ttext = v.findViewById(R.id.nav_kp_row_name);
            edit = v.findViewById(R.id.nav_kp_row_edit);
        }

        public void bind(cKp t, mObject_rAdapter.OnMyItemClicked<cKp> listener) {
            super.bind(t, listener);
            ttext.setText(t.name);
            // A KP is shown bold when its jlst contains the current user's id_2.
            ttext.setTypeface(null, (t.jlst.contains(mUser.currentUser.id_2) ? Typeface.BOLD : Typeface.NORMAL));

            edit.setOnClickListener((View v) -> {
                new mObject_Dialogs<cKp>(MainActivity.this).AskBox(t, false);
            });
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    /**
     * Static because team rows need neither the selected event nor the activity instance.
     */
    static class NavTeam_HolderGenerator implements mObject_ViewHolder.HolderGenerator<cTeam> {
        public NavTeam_ViewHolder newInstance(Context context, ViewGroup parent, mObject_rAdapter<cTeam> adapter) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.nav_team_row, parent, false);
            return new NavTeam_ViewHolder(context, view, adapter);
        }
    }

    static class NavTeam_ViewHolder extends mObject_ViewHolder<cTeam> {
        private final TextView ttext;

        NavTeam_ViewHolder(Context context, View v, mObject_rAdapter<? extends mObject> adapter) {
            super(context, v, adapter);
            ttext = v.findViewById(R.id.nav_team_row_name);
        }

        public void bind(cTeam t, mObject_rAdapter.OnMyItemClicked<cTeam> listener) {
            super.bind(t, listener);
            String ts = t.toString();
            // Text longer than 25 characters is cut to 25 and followed by an ellipsis: a
            // 30-character name shows as 28 characters.
            ttext.setText((ts.length() > 25 ? ts.substring(0, 25) + "..." : ts));
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log("FLOW", "LoginActivity.onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + Objects.requireNonNullElse(data, "NULL"));
        super.onActivityResult(requestCode, resultCode, data);
        // 123 - код запроса авторизации
        if (requestCode == mFirebaseAuth.FAUTH_CODE) {
            if (resultCode != RESULT_OK) {
                try {
                    runOnUiThread(() -> {
                        AskForRetry();
                    });
                } catch (Exception e) {
                    AlertET(this, e, "onActivityResult");
                }
            }
        }
    }

}
