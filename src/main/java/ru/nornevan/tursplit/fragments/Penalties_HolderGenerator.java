/*
 * Creates penalty list rows for mObject_rAdapter. It inflates penalties_row, leaves it unattached
 * for RecyclerView to add, and wraps it in a Penalties_ViewHolder, which fills the number, name
 * and value fields.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.cPenalties;

public class Penalties_HolderGenerator implements mObject_ViewHolder.HolderGenerator<cPenalties> {

    @Override
    public mObject_ViewHolder<cPenalties> newInstance(Context context, ViewGroup parent, mObject_rAdapter<cPenalties> adapter) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.penalties_row, parent, false);
        return new Penalties_ViewHolder(context,itemView,adapter);
    }

}
