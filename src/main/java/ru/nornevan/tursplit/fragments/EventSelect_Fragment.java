/*
 * Shows the signed-in user's events in a sorted, filterable card list and opens one when it is
 * tapped. onCreate builds the shared event collection and starts its queries. onCreateView wraps
 * that collection in an adapter and wires taps, the add button and the two view switches. onStart
 * and onStop attach and detach this fragment as a listener, so Notify refreshes the list whenever
 * the collection or the user list changes. If no user is signed in, onCreate asks for login and
 * leaves the collection null, and each later step checks for that before using it.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mObject.CardDecorator;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DeleteTouchHelper;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;
import com.torvenex.for_ev_a.mlib.mUser;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.Query;

import ru.nornevan.tursplit.Base;
import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;

public class EventSelect_Fragment extends Fragment implements mFireStoreCollection.MustBe_Notified<mObject> {
    /**
     * Stores the Context on the instance. onCreate, the adapter callbacks and every error alert
     * use this field, and it is set only here, so the fragment should be made through this
     * factory.
     */
    public static EventSelect_Fragment newInstance(Context context) {
        EventSelect_Fragment fragment = new EventSelect_Fragment();
        fragment.context = context;
        return fragment;
    }

    private Context context;
    private View mainview;
    /**
     * Adapter over eList.list. It stays null until onCreateView gets past the eList check, which
     * is why Notify tests it.
     */
    private mObject_rAdapter<Event> listboxadapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Without a user there is nothing to query, so login is requested through the hosting
            // MainActivity and eList stays null.
            if(mUser.currentUser==null){
                ((MainActivity)context).doLogin(false);
                return;
            }
            mfirebase.SetKey("fragment","EventSelect_Fragment");
            mCommon.Log("Flow","Distance_Fragment.onCreate getArguments() = " + getArguments());
            // Must exist before QueryEvents, which reads into it, and before onCreateView, which
            // returns the bare layout when it is null.
            eList = new mFireStoreCollection<Event>(new Event()) {};
            QueryEvents();
        } catch (Exception error){
            mCommon.AlertET(context,error,"EventSelect_Fragment.onCreate");
        }
    }

    private TextView event_listbox_perek_all;
    private TextView event_listbox_perek_recent;


    /**
     * Marks which filter label is active: the tapped label v is drawn at 18sp and the other one at
     * 16sp.
     */
    private void event_listbox_perekChanged(View v)
    {
        for (TextView item : new TextView[]{event_listbox_perek_all,event_listbox_perek_recent})
        {
            if(v==item){
                item.setTypeface(null, Typeface.BOLD);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            else
            {
                item.setTypeface(null,Typeface.BOLD);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCommon.Log("Flow","EventSelect_Fragment.onCreateView, "+this);
        mainview = inflater.inflate(R.layout.fragment_selectevent, container, false);
        try {
            // eList is null only when onCreate found no user; the layout is then returned with no
            // list wired up.
            if(eList==null){return mainview;}
            //noinspection unchecked
            listboxadapter = new mObject_rAdapter<Event>(context,eList.list, new Event_ViewHolder_Generator()){};

            listboxadapter.onClick= obj -> {
                try{
                    mCommon.Log("Flow","listBoxAdapter.onClick - "+ obj);
                    // The tapped event is remembered through Base.SaveLast before MainActivity
                    // shows it. The null check covers a tap that arrives after the fragment has
                    // left its activity.
                    Base.SaveLast(getContext(),obj);
                    MainActivity activity=(MainActivity)getActivity();
                    if(null!=activity){
                        activity.showEvent(obj);
                    }
                } catch (Exception error){
                    mCommon.AlertET(context,error,"");
                }
            };

            // The long-press editor is offered only when MasterState is non-zero; otherwise
            // onLongClick is left unset.
            if(mUser.MasterState()!=0) {
                listboxadapter.onLongClick = (obj) -> {
                    try {
                        mCommon.Log("Flow", "listBoxAdapter.onLongClick - " + obj);
                        Base.SaveLast(context, obj);
                        obj.AskBox(context);
                    } catch (Exception error) {
                        mCommon.AlertET(context, error, "");
                    }
                };
            }

            listboxadapter.noAdd=true;
            // Negating compareTo sorts by getdbeg in descending order. If e1 is earlier, compareTo
            // is negative and the result positive, so e1 goes after e2 and the latest start comes
            // first.
            listboxadapter.getorder=()->
                    (e1, e2) -> -e1.getdbeg().compareTo(e2.getdbeg());


            RecyclerView event_listbox_listview = mainview.findViewById(R.id.event_listbox_listview);

            listboxadapter.AttachToView(context,event_listbox_listview,
                    new CardDecorator(-1),
                    new mObject_DeleteTouchHelper<Event>(context,false));



            FloatingActionButton fabadd = mainview.findViewById(R.id.event_listbox_add);
            fabadd.setOnClickListener((c)->{
                // A new default event owned by the current user is written first. It is then
                // opened for editing, remembered via SaveLast and shown. The button itself is
                // visible only when Event.RCanCreateE() allows it.
                Event item = Event.CreateDeafaultS(mUser.currentUser.getid());
                item.Write();
                item.AskBox(getContext());
                Base.SaveLast(getContext(),item);
                MainActivity activity=(MainActivity)getActivity();
                if(null!=activity){
                    activity.showEvent(item);
                }
            });
            if(Event.RCanCreateE()){fabadd.show();}else{fabadd.hide();}
            event_listbox_perek_all=mainview.findViewById(R.id.event_listbox_perek_all);
            event_listbox_perek_recent=mainview.findViewById(R.id.event_listbox_perek_recent);
            // The recent label starts highlighted. showIsDl is not set here, only by the two click
            // handlers below.
            event_listbox_perekChanged(event_listbox_perek_recent);

            event_listbox_perek_recent.setOnClickListener((c)->{
                // Switching to recent only flips showIsDl and redraws from what eList already
                // holds.
                listboxadapter.showIsDl=false;
                listboxadapter.datasSetChanged(true);
                event_listbox_perekChanged(event_listbox_perek_recent);
            });

            event_listbox_perek_all.setOnClickListener((c)-> {
                // Switching to all sets showIsDl and reruns QueryEvents, so results that arrive
                // later refresh the list through Notify while the fragment is attached.
                listboxadapter.showIsDl=true;
                QueryEvents();
                listboxadapter.datasSetChanged(true);
                event_listbox_perekChanged(event_listbox_perek_all);
            });

            // creates a default event when the current user's document is missing
            new mFireStoreCollection<Event>(new Event()){
                @Override
                public void callbackDocumentNotExists() {
                    // This throwaway collection only probes for a document with the current user's
                    // ID, and its reads do not go into eList. QueryEvents is therefore rerun after
                    // the default event is created, so that the new event reaches the list.
                    mCommon.Log("FLOW","LoadEventselectFragmnet.checkTren.callbackDocumentNotExists");
                    Event.CreateDefaultEvent(EventSelect_Fragment.this.context,mUser.getCurrentUserID());
                    EventSelect_Fragment.this.QueryEvents();
                    super.callbackDocumentNotExists();
                }
            }.ReadByIdOnce(mUser.getCurrentUserID());
        } catch (Exception error){
            mCommon.AlertET(context,error,"EventSelect_Fragment.onCreateView");
        }

        return mainview;
    }

    /**
     * Shared collection that every QueryEvents read fills; null when no user was signed in at
     * onCreate.
     */
    private mFireStoreCollection<Event> eList;


    @Override
    public void onStart() {
        super.onStart();
        // Listening to both the user list and eList means a change in either one triggers Notify.
        // onStop detaches the same two, so refreshes stop while the fragment is stopped.
        if(mUser.uList!=null){mUser.uList.attachNotify(this);}
        if (eList!=null){eList.attachNotify(this);}
        // MainActivity is told this fragment has started and is given the list title.
        if(null!=getActivity()){
            ((MainActivity)getActivity()).onFragmentInteraction(OnFragmentInteractionListener.TYPE.FragmentStart,this);
            ((MainActivity)getActivity()).onFragmentInteraction(OnFragmentInteractionListener.TYPE.TITLEUPDATE,"Выберите соревнование:");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mUser.uList!=null){mUser.uList.detachNotify(this);}
        if(null!=eList){eList.detachNotify(this);}
        if(null!=getActivity()){
            ((MainActivity)getActivity()).onFragmentInteraction(OnFragmentInteractionListener.TYPE.FragmentStop,this);
        }
    }

    @Override
    public void Notify(mObject sender) {
        // Any change from a watched collection redraws the whole list. Before onCreateView builds
        // the adapter there is nothing to redraw.
        if(null!=listboxadapter){listboxadapter.datasSetChanged(true);}
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider is tied to the view lifecycle at RESUMED, so the search and master menus
        // are added only while this view is resumed and removed afterwards.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                mCommon.Log("Flow","Event_Wizard_Fragment.onCreateOptionsMenu");
                menuInflater.inflate(R.menu.search, menu);
                menuInflater.inflate(R.menu.master, menu);
                try {
                    SearchView sv =(SearchView)menu.findItem(R.id.menu_search_item).getActionView();
                    sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {return false;}
                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Each keystroke filters the adapter by the typed text. Returning
                            // false from both callbacks leaves SearchView's default handling in
                            // place.
                            listboxadapter.getFilter().filter(newText);
                            listboxadapter.notifyDataSetChanged();
                            return false;
                        }
                    });

                    // The load-all and compact entries appear only at MasterState 2.
                    menu.findItem(R.id.menu_master_loadall).setVisible(mUser.MasterState()==2);
                    menu.findItem(R.id.menu_master_compact).setVisible(mUser.MasterState()==2);

                } catch (Exception error){
                    mCommon.AlertET(context,error,"");
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }



    /**
     * Needs eList set: onCreate assigns it before the first call, and the other callers exist only
     * once it is non-null.
     */
    private void QueryEvents(){
        // loads the user's own events and the events the user has a role in
        try {
            if(mUser.currentUser==null)return;
            // Three reads fill the same eList. The first gets the document whose ID is id_2, the
            // second gets events whose cr equals id_2, and the third gets events whose rm map
            // holds a string at or above "A" under getid(). Events without that entry are left
            // out.
            eList.ReadByIdOnce(mUser.currentUser.id_2);

            Query query = new Event().collectionReference().
                    whereEqualTo("cr", mUser.currentUser.id_2);
            eList.Read(query,"query events by cr");

            Query query2 = new Event().collectionReference().
                    whereGreaterThanOrEqualTo("rm."+mUser.currentUser.getid(), "A");
            eList.Read(query2,"query events by rm");

        } catch (Exception error) {
            mCommon.AlertET(context,error,"QueryEvents");
        }
    }



}
