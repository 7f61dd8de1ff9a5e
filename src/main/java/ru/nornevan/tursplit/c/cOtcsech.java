/*
 * Keeps an in and out time with a memo, and reports the interval's length in milliseconds.
 */
package ru.nornevan.tursplit.c;

import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;

import java.util.Date;

public class cOtcsech {
    public String memo;
    public Date intime;
    public Date outtime;
    cOtcsech(Date intime,Date outtime,String memo){
        this.intime=intime;
        this.outtime=outtime;
        this.memo=memo;
    }
    public long duration(){
        // With no start the result is 0. An open interval runs up to the server clock, so a start
        // 5000 ms before server time gives 5000.
        if (intime==null) return 0;
        if (outtime!=null) return outtime.getTime()-intime.getTime();
        return mfirebase.getServerTime()-intime.getTime();
    }
}
