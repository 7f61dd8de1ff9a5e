/*
 * Lets an adapter hand an item and its click listener to a holder.
 */
package com.torvenex.for_ev_a.mlib.mObject;

public interface mObject_interface_bind<E extends mObject> {
    void bind(E p, mObject_rAdapter.OnMyItemClicked<E> listener);

}
