/*
 * Factory that the adapter calls to build rows: it inflates the user-rule row layout and wraps it
 * in a MUser_SelS_ViewHolder. Passing the parent with attachToRoot false lets the RecyclerView
 * attach the view itself.
 */
package com.torvenex.for_ev_a.mlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvenex.for_ev_a.mlib.mObject.mObject_ViewHolder;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;

import ru.nornevan.mlibrary.R;

public class MUser_SelS_HolderGenerator implements mObject_ViewHolder.HolderGenerator<MUser_SelS>  {
    @Override
    public mObject_ViewHolder<MUser_SelS> newInstance(Context context, ViewGroup parent, mObject_rAdapter<MUser_SelS> arv){
        View view= LayoutInflater.from(context).inflate(R.layout.mouser_rule_view, parent, false);
        return new MUser_SelS_ViewHolder(context, view, arv);

    }

}
