/*
 * Holds one event row's image and five text views, looked up once when the holder is built. Each
 * bind lets the base class take the item and click handler, then has the event fill those views
 * itself through FillMainView.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.Event;

class Event_ViewHolder extends mObject_ViewHolder<Event> {

    private final ImageView iview;
    private final TextView lname;
    private final TextView ldates;
    private final TextView ldata;
    private final TextView lotv;
    private final TextView lol;

    Event_ViewHolder(Context _context, View itemView, mObject_rAdapter<? extends mObject> adapter) {
        super(_context, itemView, adapter);
        iview = itemView.findViewById(R.id.event_listbox_row_image);
        lname = itemView.findViewById(R.id.event_listbox_row_name);
        ldates = itemView.findViewById(R.id.event_listbox_row_dates);
        ldata=itemView.findViewById(R.id.event_listbox_row_creator);
        lotv=itemView.findViewById(R.id.event_listbox_row_otv);
        lol=itemView.findViewById(R.id.event_listbox_row_ol);
    }



    @Override
    public void bind(Event mitem, mObject_rAdapter.OnMyItemClicked<Event> click) {
        super.bind(mitem, click);
        // The views are passed in FillMainView's parameter order: image, name, dates, then the
        // row_creator, otv and ol views.
        mitem.FillMainView(iview, lname, ldates,ldata,lotv,lol);
    }


}
