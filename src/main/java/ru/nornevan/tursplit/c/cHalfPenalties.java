/*
 * Holds one penalty entry of an action: the penalty id, a count, and the user and server time
 * stamped at creation, stored under short Firestore names.
 */
package ru.nornevan.tursplit.c;

import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mUser;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

import java.util.Date;

public class cHalfPenalties extends mObject {
    @PropertyName("pn")
    public String pnid;
    @PropertyName("cn")
    public long coun;
    public cHalfPenalties() {
        if (mUser.currentUser == null) return;
        user = mUser.currentUser.getid();
        time = mfirebase.getServerTimeD();
    }

    @PropertyName("us")
    public String user;
    @PropertyName("tm")
    public Date time;

    @Exclude
    public Date gettime() {
        return time;
    }

    /**
     * The count starts at 1. A null penalty leaves pnid null, and toString then prints null.
     * caction links back to the owning action and is not stored.
     */
    public cHalfPenalties(cPenalties penalties, cAction caction) {
        this();
        this.caction = caction;
        if (penalties != null)
            pnid = penalties.id_2;
        coun = 1;
    }

    @Exclude
    public cAction caction;

    @Override
    public String toString() {
        if (pnid == null)
            return "null";
        return pnid + " " + gettime() + " " + coun;
    }
}
