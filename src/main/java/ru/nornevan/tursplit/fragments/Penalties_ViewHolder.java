/*
 * Displays one penalty definition as a row of three text views, found once at construction. Bind
 * lets the base class take the item and click handler, then shows the penalty's skey, name and
 * coun.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import java.util.Locale;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.cPenalties;

class Penalties_ViewHolder extends mObject_ViewHolder<cPenalties> {

    private final TextView tnum;
    private final TextView tnam;
    private final TextView tval;

    Penalties_ViewHolder(Context _context, View itemView, mObject_rAdapter<? extends mObject> adapter) {
        super(_context, itemView, adapter);
        tnum = itemView.findViewById(R.id.penalties_row_num);
        tnam = itemView.findViewById(R.id.penalties_row_name);
        tval = itemView.findViewById(R.id.penalties_row_val);
    }

    @Override
    public void bind(cPenalties item, mObject_rAdapter.OnMyItemClicked<cPenalties> click) {
        super.bind(item, click);
        tnum.setText(item.skey);
        tnam.setText(item.name);
        // coun goes through %s, so its toString form is shown as it is, with no number formatting.
        tval.setText(String.format(Locale.ROOT, "%s", item.coun));
    }


}
