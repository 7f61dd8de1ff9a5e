/*
 * Base row holder for the RecyclerView adapter. bind stores the item, the click listener the
 * adapter passes in and the adapter's long-click listener, and makes the holder itself handle taps
 * and long presses on the row view. A tap forwards the item to the click listener and shows any
 * exception as an alert. HolderGenerator is the factory the adapter calls to create each holder.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenex.for_ev_a.mlib.mCommon;

public abstract class mObject_ViewHolder<E extends mObject> extends RecyclerView.ViewHolder
        implements mObject_interface_bind<E>, View.OnClickListener, View.OnLongClickListener {
    public Context context;
    /**
     * Must not be null, since bind reads its long-click listener.
     */
    public mObject_rAdapter<? extends mObject> adapter;
    public E obj;
    mObject_rAdapter.OnMyItemClicked onCl;
    mObject_rAdapter.OnMyItemClicked onLongCl;
    public mObject_ViewHolder(Context pcontext, View itemView, mObject_rAdapter<? extends mObject> padapter) {
        super(itemView);
        context = pcontext;
        adapter = padapter;
    }

    @Override
    public void bind(E pobj, mObject_rAdapter.OnMyItemClicked<E> listener) {
        // Both listeners are read again on every bind, so a change to the adapter's listeners
        // reaches each row when it next rebinds.
        onCl = listener;
        onLongCl = adapter.onLongClick;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        obj = pobj;
    }

    @Override
    public void onClick(View v) {
        if (onCl == null) return;
        try {
            //noinspection unchecked
            onCl.onItemClick(obj);
        } catch (Exception e) {
            mCommon.AlertET(context,e,"");
        }
    }

    /**
     * Order: the adapter's long-click listener wins. Otherwise, items without an ask box get the
     * holder's plain click once, and the long press is consumed so no click follows it. Everything
     * else opens its AskBox.
     */
    @Override
    public boolean onLongClick(View v) {
        if (onLongCl != null) {
            //noinspection unchecked
            onLongCl.onItemClick(obj);
            return true;
        }
        if (!(obj instanceof mObject.mObject_hasAskBox)) {
            if (onCl != null) {
                try {
                    onClick(v);
                } catch (Exception e) {
                    mCommon.AlertET(context,e,"");
                }
            }
            return true;
        }
        new mObject_Dialogs<>(context).AskBox(obj);
        return true;
    }

    /**
     * The adapter's onCreateViewHolder calls this with the adapter itself, which later supplies
     * the holder's long-click listener.
     */
    public interface HolderGenerator<K extends mObject> {
        mObject_ViewHolder<K> newInstance(Context rcontext, ViewGroup parent, mObject_rAdapter<K> adapter);
    }
}
