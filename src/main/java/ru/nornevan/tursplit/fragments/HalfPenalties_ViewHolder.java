/*
 * Shows one penalty entry of an action as a row with its name, its count and plus and minus
 * buttons, and supplies its own generator for the row layout. Bind reaches the penalty definition
 * and the point value through the entry's action, its KP and the event. The buttons change the
 * count in place and ask the adapter to redraw.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import java.util.Locale;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.cHalfPenalties;
import ru.nornevan.tursplit.c.cPenalties;

class HalfPenalties_ViewHolder  extends mObject_ViewHolder<cHalfPenalties> {

    private final TextView tname;
    private final TextView tadd;
    private final TextView tcoun;
    private final TextView tdel;

    HalfPenalties_ViewHolder(Context _context, View itemView, mObject_rAdapter<cHalfPenalties> adapter) {
        super(_context, itemView, adapter);
        tname=itemView.findViewById(R.id.kpwork_oldteam_halfpenalties_name);
        tadd=itemView.findViewById(R.id.kpwork_oldteam_halfpenalties_add);
        tcoun=itemView.findViewById(R.id.kpwork_oldteam_halfpenalties_coun);
        tdel=itemView.findViewById(R.id.kpwork_oldteam_halfpenalties_del);
    }

    public static class cHalfPenalties_HolderGenerator implements mObject_ViewHolder.HolderGenerator<cHalfPenalties>{
        @Override
        public mObject_ViewHolder<cHalfPenalties> newInstance(Context context, ViewGroup parent, mObject_rAdapter<cHalfPenalties> adapter) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.kpwork_oldteam_halfpenalties, parent, false);
            return new HalfPenalties_ViewHolder(context,itemView,adapter);
        }
    }


    @Override
    public void bind(cHalfPenalties mitem, mObject_rAdapter.OnMyItemClicked<cHalfPenalties> click) {
        super.bind(mitem, click);
        // The name comes from the event's penalty list by pnid; if no penalty matches, the name is
        // not set.
        cPenalties pn=mitem.caction.ckp.cevent.penaltiesFReader.getbyid(mitem.pnid);
        if (null!=pn){
            tname.setText(pn.toString());
        }

        // The count is shown alone, or with its total points when the event's penaltiesValue is
        // non-zero: coun 3 and value 5 give "3/15".
        String txt=String.format(Locale.ROOT,"%d",mitem.coun);
        if(mitem.caction.ckp.cevent.penaltiesValue!=0){
            txt+=String.format(Locale.ROOT,"/%d",mitem.coun*mitem.caction.ckp.cevent.penaltiesValue);
        }
        tcoun.setText(txt);

        // Listeners are set on every bind, so a recycled row always edits the item it now shows.
        tadd.setOnClickListener((e)->{
            mitem.coun=mitem.coun+1;
            adapter.datasSetChanged();
        });

        // The count goes down to zero, which drops the entry when the action is written.
        tdel.setOnClickListener((e)->{
            if (mitem.coun>0) mitem.coun=mitem.coun-1;
            adapter.datasSetChanged();
        });

        // Both buttons are enabled only when the KP's RCanDoKP allows work on it.
        tadd.setEnabled(mitem.caction.ckp.RCanDoKP());
        tdel.setEnabled(mitem.caction.ckp.RCanDoKP());

    }


}
