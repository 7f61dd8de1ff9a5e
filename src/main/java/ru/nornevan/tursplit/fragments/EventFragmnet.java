/*
 * Builds a three-tab editing dialog for one Event, fills its widgets from the event, and copies
 * the text fields back into it in UpdateObject. Dates and the isdl switch are written straight
 * into the event as they change. Roles, invites and the setup wizard open further dialogs, and all
 * three are blocked for non-competition events unless MasterState() is 2. The penalties tab shows
 * object.penaltiesFReader.list through an adapter. The fragment listens to that reader only
 * between onStart and onStop, and each Notify redraws the list.
 */
package ru.nornevan.tursplit.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenex.for_ev_a.mlib.MUser_SelS;
import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mObject.SpaceDecorator;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DeleteTouchHelper;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DialogsFragment;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;
import com.torvenex.for_ev_a.mlib.mUser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cInvite;
import ru.nornevan.tursplit.c.cPenalties;

public class EventFragmnet extends mObject_DialogsFragment<Event> implements mFireStoreCollection.MustBe_Notified<mObject>{

    /**
     * Stays null until onCreateViewInner builds the penalties list; Notify takes null to mean
     * there is no list to refresh and leaves the screen instead.
     */
    mObject_rAdapter<cPenalties> adapter;

    @Override
    public View onCreateViewInner(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.event_askbox, container, false);

        TextView event_askbox_tab_main = view.findViewById(R.id.event_askbox_tab_main);
        TextView event_askbox_tab_penalties = view.findViewById(R.id.event_askbox_tab_penalties);
        TextView event_askbox_tab_others = view.findViewById(R.id.event_askbox_tab_others);

        LinearLayout event_askbox_frame_main = view.findViewById(R.id.event_askbox_frame_main);
        LinearLayout event_askbox_frame_penalties = view.findViewById(R.id.event_askbox_frame_penalties);
        LinearLayout event_askbox_frame_others = view.findViewById(R.id.event_askbox_frame_others);


        // One listener serves all three tab labels and picks the frame by the clicked view's id;
        // hidden frames use INVISIBLE, so they still take up layout space.
        View.OnClickListener l = v-> {
            int id = v.getId();
            if (id == R.id.event_askbox_tab_main) {
                event_askbox_frame_main.setVisibility(View.VISIBLE);
                event_askbox_frame_penalties.setVisibility(View.INVISIBLE);
                event_askbox_frame_others.setVisibility(View.INVISIBLE);
            } else if (id == R.id.event_askbox_tab_penalties) {
                event_askbox_frame_main.setVisibility(View.INVISIBLE);
                event_askbox_frame_penalties.setVisibility(View.VISIBLE);
                event_askbox_frame_others.setVisibility(View.INVISIBLE);
            } else if (id == R.id.event_askbox_tab_others) {
                event_askbox_frame_main.setVisibility(View.INVISIBLE);
                event_askbox_frame_penalties.setVisibility(View.INVISIBLE);
                event_askbox_frame_others.setVisibility(View.VISIBLE);
            }
        };


        event_askbox_tab_main.setOnClickListener(l);
        event_askbox_tab_penalties.setOnClickListener(l);
        event_askbox_tab_others.setOnClickListener(l);

        EditText promptsevent_name = view.findViewById(R.id.promptsevent_name);
        EditText promptsevent_place = view.findViewById(R.id.promptsevent_place);

        TextView promptsevent_dateBeg = view.findViewById(R.id.promptsevent_dateBeg);
        TextView promptsevent_dateEnd = view.findViewById(R.id.promptsevent_dateEnd);

        EditText promptsevent_vladelc = view.findViewById(R.id.promptsevent_vladelc);
        final TextView promptsevent_eventidtext = view.findViewById(R.id.promptsevent_eventidtext);
        final CheckBox promptsevent_webcast = view.findViewById(R.id.promptsevent_webcast);
        final EditText promptsevent_webcastpin = view.findViewById(R.id.promptsevent_webcastpin);
        final EditText promptsevent_penv = view.findViewById(R.id.promptsevent_penv);

        TextView promptsevent_share = view.findViewById(R.id.promptsevent_share);
        TextView promptsevent_invites = view.findViewById(R.id.promptsevent_invites);
        TextView promptsevent_online = view.findViewById(R.id.promptsevent_online);
        final SwitchCompat promptsevent_isdl = view.findViewById(R.id.promptsevent_isdl);
        final TextView promptsevent_isdl_text = view.findViewById(R.id.promptsevent_isdl_text);

        // The raw event id is shown only when MasterState() is non-zero; for a new event id_2 may
        // still be null here.
        promptsevent_eventidtext.setText(String.format("id = %s",object.id_2));
        promptsevent_eventidtext.setVisibility(mUser.MasterState() != 0 ? View.VISIBLE : View.GONE);

        promptsevent_name.setText(object.name);
        promptsevent_place.setText(object.place);
        // An event with no creatorUserID shows a fixed placeholder; otherwise the creator's
        // display name comes from mUser.getNameById.
        if (object.creatorUserID==null)
        {
            promptsevent_vladelc.setText(" не задан ");
        }
        else
        {
            promptsevent_vladelc.setText(mUser.getNameById(object.creatorUserID));
        }

        // Dates are shown with the full month name in the device locale; an unset date leaves the
        // field with its layout text.
        if (object.getdbeg()!=null) promptsevent_dateBeg.setText((new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())).format(object.getdbeg()));
        promptsevent_dateBeg.setOnClickListener(v->{
            // context is cast to Activity, so this listener assumes the fragment was initialised
            // with an Activity; no picker opens while it is finishing.
            if (((Activity) context).isFinishing()) return;

            Calendar trgc = Calendar.getInstance();
            // The picker opens on the stored begin date, or on today when none is set.
            if (object.getdbeg()!=null) trgc.setTime(object.getdbeg());

            new DatePickerDialog(context, (view1, year, month, dayOfMonth)->{
                // Calendar.getInstance() starts from the current moment and set(year, month,
                // dayOfMonth) replaces only the date fields. The stored value therefore keeps the
                // time of day the pick was made, not midnight. month is zero-based both as
                // delivered by DatePickerDialog and as read by Calendar.set.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);

                // The date goes into the event at once, not through UpdateObject, so it counts
                // even if the text fields are never saved.
                object.dateBeg = calendar.getTime();

                if (object.getdbeg()!=null) promptsevent_dateBeg.setText((new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())).format(object.getdbeg()));
            },trgc.get(Calendar.YEAR), trgc.get(Calendar.MONTH), trgc.get(Calendar.DAY_OF_MONTH)).show();

        });

        // Same flow as the begin date, applied to dateEnd.
        if (object.getdend()!=null) promptsevent_dateEnd.setText((new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())).format(object.getdend()));
        promptsevent_dateEnd.setOnClickListener(v->{
            if (((Activity) context).isFinishing()) return;

            Calendar trgc = Calendar.getInstance();
            if (object.getdend()!=null) trgc.setTime(object.getdend());

            new DatePickerDialog(context, (view1, year, month, dayOfMonth)->{
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);

                object.dateEnd = calendar.getTime();

                if (object.getdend()!=null) promptsevent_dateEnd.setText((new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())).format(object.getdend()));
            },trgc.get(Calendar.YEAR), trgc.get(Calendar.MONTH), trgc.get(Calendar.DAY_OF_MONTH)).show();

        });

        promptsevent_webcast.setChecked(object.webCastAllowed);
        promptsevent_webcastpin.setText(object.webCastPassword);
        // Locale.ROOT keeps the penalty value in plain digits whatever the device locale;
        // UpdateObject reads this field back through mCommon.MVal.
        promptsevent_penv.setText(String.format(Locale.ROOT,"%d",object.penaltiesValue));

        // The whole date row is hidden for events of type T.
        view.findViewById(R.id.promptsevent_dateslayout).setVisibility(object.getEventType()== Event.EVENTTYPES.T ? View.GONE : View.VISIBLE);

        promptsevent_share.setOnClickListener(v->{

            // For a non-competition event, any user whose MasterState() is not 2 gets an
            // explanatory dialog offering mCommon.SupportDeveloper, and nothing else happens.
            if (!object.isSorevnovanie() && mUser.MasterState()!=2)
            {
                mCommon.ShowDialog(context, "Данная функция недоступна в тренировках.\n" +
                                "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать..."
                        , "Тренировка",()->{
                            mCommon.SupportDeveloper(context);
                        },null);

                return;
            }

            // The role picker starts from the current rulmap and offers roles N, S, J and A. Its
            // last argument is true when the user cannot edit the event. A null result means the
            // picker was dismissed and nothing changes; any other result replaces rulmap and
            // writes the event at once.
            MUser_SelS.ListBoxS(context, object.rulmap, Arrays.asList(Event.ROLES.N.toString(), Event.ROLES.S.toString(), Event.ROLES.J.toString(), Event.ROLES.A.toString()), v1 -> {

                if (v1 == null) return;

                object.rulmap = v1;

                object.Write();

            },!object.RCanEditEvent());
        });

        promptsevent_invites.setOnClickListener(v-> {

            // An event without id_2 is written before the competition check, so even a refused
            // click saves a new event.
            if (object.id_2 == null) object.Write();

            if (!object.isSorevnovanie() && mUser.MasterState()!=2)
            {
                mCommon.ShowDialog(context, "Данная функция недоступна в тренировках.\n" +
                                "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать..."
                        , "Тренировка",()->{
                            mCommon.SupportDeveloper(context);
                        },null);

                return;
            }

            // The collection is built from a placeholder invite bound to this event, and Read
            // loads from that placeholder's collectionReference.
            mFireStoreCollection collection = new mFireStoreCollection<>(new cInvite(object, null, null));

            collection.Read(((cInvite) collection.dummyE).collectionReference());

            // Overriding the plus button makes every new invite belong to this event with role N
            // and open straight in AskBox; any construction error is shown instead of thrown.
            mObject_Dialogs<cInvite> invites = new mObject_Dialogs<cInvite>(getActivity()){
                @Override
                public void ListBoxPlusButton(Class<cInvite> mObjectE, LISTBOXTPES REGIM) {
                    try {
                        final cInvite AddNewObj = new cInvite(EventFragmnet.this.object, null, Event.ROLES.N);
                        AskBox(AddNewObj);
                    } catch (Exception e) {
                        mCommon.AlertET(EventFragmnet.this.context, e, "");
                    }
                }
            };
            // The dialog is attached for updates before the list is shown, so invites that arrive
            // after Read started still reach it.
            collection.attachNotify(invites);
            invites.ListBox(collection.list, cInvite.class, mObject_Dialogs.LISTBOXTPES.EDIT, null);
        });

        RecyclerView event_askbox_frame_penalties_list = view.findViewById(R.id.event_askbox_frame_penalties_list);
        TextView promptsevent_penaltys_add = view.findViewById(R.id.promptsevent_penaltys_add);

        // Sorts the reader's own list in place by skey, so the order also holds for other users of
        // that list; an entry with a null skey makes the sort throw.
        object.penaltiesFReader.list.sort(Comparator.comparing(f -> f.skey));

        // The adapter is given the reader's list itself, so refreshing it in Notify shows whatever
        // the reader has loaded.
        adapter = new mObject_rAdapter<cPenalties>(context, object.penaltiesFReader.list, new Penalties_HolderGenerator());
        // Tapping a penalty opens it for editing; the callbackS override only passes the result to
        // the base class.
        adapter.onClick = new mObject_rAdapter.OnMyItemClicked<cPenalties>() {
            @Override
            public void onItemClick(cPenalties item) {
                new mObject_Dialogs<cPenalties>(EventFragmnet.this.context){
                    @Override
                    protected void callbackS(cPenalties penalty) {
                        super.callbackS(penalty);
                    }
                }.AskBox(item);
            }
        };
        adapter.noAdd = true;

        // Items are spaced by SpaceDecorator and can be swiped away; the delete helper asks for
        // confirmation according to the pref_deleteconfirmation setting, which defaults to true.
        adapter.AttachToView(context, event_askbox_frame_penalties_list,
                new SpaceDecorator(context),
                new mObject_DeleteTouchHelper<cPenalties>(context, mCommon.DSettings_Load(context, R.string.pref_deleteconfirmation, true)));

        promptsevent_penaltys_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new penalty is created for this event. After the dialog confirms it, the
                // adapter is told about that penalty before the base callback runs.
                cPenalties ev = new cPenalties(EventFragmnet.this.object);

                new mObject_Dialogs<cPenalties>(EventFragmnet.this.context){

                    @Override
                    protected void callbackS(cPenalties penalty) {

                        EventFragmnet.this.adapter.datasSetChanged(penalty);

                        super.callbackS(penalty);
                    }
                }.AskBox(ev);

            }
        });

        final TextView promptsevent_wisard = view.findViewById(R.id.promptsevent_wisard);

        promptsevent_wisard.setOnClickListener(v ->{
            if (!object.isSorevnovanie() && mUser.MasterState()!=2)
            {
                mCommon.ShowDialog(context, "Данная функция недоступна в тренировках.\n" +
                                "С другой стороны, если вы поддержите проект, то мы постараемся что-нибудь придумать..."
                        , "Тренировка",()->{
                            mCommon.SupportDeveloper(context);
                        },null);

                return;
            }

            // The event is saved first so the full-screen wizard works on stored data; the
            // fragment is shown under the tag "123".
            object.Write();

            EventWizardFragment promptsevent_wisard_frag = new EventWizardFragment();
            promptsevent_wisard_frag.Init(context, object, mObject_DialogsFragment.TYPES.FULLSCREEN);

            promptsevent_wisard_frag.show(((AppCompatActivity)context).getSupportFragmentManager().beginTransaction(), "123");
        });

        // Presence is counted under key "E" for this event's id. A null result shows N/A. The
        // label gets its click handler only once this callback runs, so tapping it earlier does
        // nothing.
        mfirebase.CountPresence(context, "E" ,object.id_2,users->{

            try {
                if (users == null)
                {
                    promptsevent_online.setText("Онлайн: N/A");
                }
                else
                {
                    promptsevent_online.setText(String.format("Онлайн: %s",users.size()));
                }

                promptsevent_online.setOnClickListener(v->{
                    StringBuilder sb = new StringBuilder();
                    if (users!=null)
                    {
                        // User ids not found in mUser.uList are skipped, and a null users list
                        // gives an empty dialog.
                        for (String ID:users){
                            mUser user = mUser.uList.getbyid(ID);

                            if (user==null) continue;

                            sb.append(user).append("\n");
                        }
                    }

                    mCommon.ShowDialog(context, sb.toString(), "Онлайн");
                });

            }
            catch (Exception e)
            {
                mCommon.AlertET(context, e,"mfirebase.CountPresence");
            }
        });

        // The isdl switch and its caption appear only for competitions.
        promptsevent_isdl.setVisibility(object.isSorevnovanie()?View.VISIBLE:View.GONE);
        promptsevent_isdl_text.setVisibility(object.isSorevnovanie()?View.VISIBLE:View.GONE);

        // A null isdl shows as unchecked. The listener writes each toggle into the event at once,
        // and UpdateObject writes the same value again.
        promptsevent_isdl.setChecked(Objects.requireNonNullElse(object.isdl, false));
        promptsevent_isdl.setOnCheckedChangeListener((buttonView, isChecked) -> object.isdl = isChecked);

        // Without edit rights every input is disabled. The share label stays enabled and opens the
        // role picker with the read-only flag instead, and the online label stays usable.
        if (!object.RCanEditEvent())
        {
            promptsevent_name.setEnabled(false);
            promptsevent_place.setEnabled(false);
            promptsevent_dateBeg.setEnabled(false);
            promptsevent_dateEnd.setEnabled(false);
            promptsevent_penaltys_add.setEnabled(false);
            promptsevent_penv.setEnabled(false);
            promptsevent_webcast.setEnabled(false);
            promptsevent_webcastpin.setEnabled(false);
            promptsevent_wisard.setEnabled(false);
            promptsevent_invites.setEnabled(false);
            promptsevent_isdl.setEnabled(false);
        }

        // Only MasterState() of 2 shows the extra buttons: one runs CleanISDL, the other asks for
        // confirmation before DeletePermanently.
        if (mUser.MasterState()==2)
        {
            view.findViewById(R.id.promptsevent_masterbuttons_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.promptsevent_masterbuttons_compact).setOnClickListener(v-> object.CleanISDL(context));
            view.findViewById(R.id.promptsevent_masterbuttons_delete).setOnClickListener(v-> new AlertDialog.Builder(context)
                    .setTitle("Удаление")
                    .setMessage("Вы уверены, что хотите удалить это событие?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> object.DeletePermanently(
                            ()-> mCommon.Toast(context, "Готово"),
                            new mCommon.Runnable_withException() {
                                @Override
                                public void run() {
                                    // The base run executes first, then the failure is shown as
                                    // the exception's text.
                                    super.run();
                                    mCommon.ShowDialog(EventFragmnet.this.context, exception.toString(), "Ошибка удаления");
                                }
                            }
                    ))
                    .setNegativeButton(android.R.string.no, null).show());

        }

        return view;
    }

    @Override
    protected void UpdateObject(View view) {
        // Views are looked up again in the passed view; only the free-text, switch and checkbox
        // fields are copied here, because dates were stored as they were picked.
        final EditText promptsevent_name = view.findViewById(R.id.promptsevent_name);
        final EditText promptsevent_place = view.findViewById(R.id.promptsevent_place);
        final SwitchCompat promptsevent_isdl = view.findViewById(R.id.promptsevent_isdl);
        final CheckBox promptsevent_webcast = view.findViewById(R.id.promptsevent_webcast);
        final EditText promptsevent_webcastpin = view.findViewById(R.id.promptsevent_webcastpin);
        final EditText promptsevent_penv = view.findViewById(R.id.promptsevent_penv);

        object.name = promptsevent_name.getText().toString();
        object.place = promptsevent_place.getText().toString();

        // MVal parses the penalty field and the result is cast to int, so any fractional part is
        // dropped.
        object.penaltiesValue = (int) mCommon.MVal(promptsevent_penv.getText());
        object.isdl = promptsevent_isdl.isChecked();
        object.webCastAllowed = promptsevent_webcast.isChecked();
        object.webCastPassword = promptsevent_webcastpin.getText().toString();
    }

    @Override
    public void Notify(mObject mob) {
        mCommon.Log("Flow","EventFragmnet.Notify: mob = " + mob);
        try {
            // A null adapter means the penalties list was never built; the screen is closed
            // through the activity's back handling, when an activity is attached, rather than
            // refreshed.
            if (adapter==null)
            {
                Activity activity = getActivity();
                if (activity!=null)
                {
                    activity.onBackPressed();
                }
                return;
            }

            // A plain refresh redraws the whole list from the reader's data, whatever mob was
            // changed.
            adapter.datasSetChanged();

        }
        catch (Exception e)
        {
            mCommon.AlertET(context,e,"EventFragmnet.Notify: mob = "+mob);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and removing in onStop limits notifications to the time the fragment is
        // started; the two calls must stay paired so the reader holds no stale listener.
        this.object.penaltiesFReader.attachNotify(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.object.penaltiesFReader.detachNotify(this);
        // The drawer header and the title show the selected event, so they are redrawn after it
        // was edited here.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).selectedEvent == object)
            ((MainActivity) getActivity()).LoadNavHeader();
    }
}
