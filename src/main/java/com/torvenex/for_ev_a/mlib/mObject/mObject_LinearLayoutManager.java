package com.torvenex.for_ev_a.mlib.mObject;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout that mObject_rAdapter.AttachToView gives every RecyclerView.
 */
public class mObject_LinearLayoutManager extends LinearLayoutManager {
    public mObject_LinearLayoutManager(Context context) {
        super(context);
    }
}
