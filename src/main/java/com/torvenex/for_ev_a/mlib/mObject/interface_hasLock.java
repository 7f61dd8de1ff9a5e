/*
 * Lets a fragment report a lock; swipe-deletion is refused while a visible fragment is locked.
 */
package com.torvenex.for_ev_a.mlib.mObject;

public interface interface_hasLock {
    boolean isLocked();
}
