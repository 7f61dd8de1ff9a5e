/*
 * Row view for one MUser_SelS. It shows the user's display text and rule, greys out default rules
 * and uses black for all others.
 */
package com.torvenex.for_ev_a.mlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import ru.nornevan.mlibrary.R;

class MUser_SelS_ViewHolder extends mObject_ViewHolder<MUser_SelS> {
    private final TextView tname, trule;

    MUser_SelS_ViewHolder(Context context, View itemView, mObject_rAdapter<?> arv) {
        super(context, itemView,arv);
        tname=itemView.findViewById(R.id.mouser_rule_name);
        trule=itemView.findViewById(R.id.mouser_rule_rule);
    }

    @Override
    public void  bind( final MUser_SelS mouser_selS, mObject_rAdapter.OnMyItemClicked<MUser_SelS> Onclicked){
        super.bind(mouser_selS, Onclicked);
        try {
            // Runs after super.bind, so click handling is wired even when the user is missing and
            // the text is left untouched.
            if(mouser_selS.mouser==null) return;
            tname.setText(mouser_selS.mouser.toString());
            trule.setText(mouser_selS.rule);
            // Both colours are set each time because recycled rows keep the colour of the item
            // they showed before.
            if(mouser_selS.isDefaultRule()) {
                tname.setTextColor(Color.GRAY);
                trule.setTextColor(Color.GRAY);
            }else{
                tname.setTextColor(Color.BLACK);
                trule.setTextColor(Color.BLACK);
            }

        }catch (Exception e){mCommon.AlertET(context, e,"");}

    }
}
