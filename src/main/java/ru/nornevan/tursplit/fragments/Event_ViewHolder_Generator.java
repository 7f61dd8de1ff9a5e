/*
 * Builds event list rows for mObject_rAdapter. It inflates the event_view layout against the
 * parent without attaching it, since RecyclerView adds the row itself, and wraps it in an
 * Event_ViewHolder.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.Event;

class Event_ViewHolder_Generator implements mObject_ViewHolder.HolderGenerator<Event>{
    @Override
    public mObject_ViewHolder<Event> newInstance(Context context, ViewGroup parent,mObject_rAdapter<Event> adapter){
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.event_view, parent, false);
        return new Event_ViewHolder(context,itemView,adapter);
    }
}
