/*
 * Carries event, distance, item and invite ids between objects and link query parameters. One
 * constructor takes them from objects, the other parses a Uri, and genLink writes them after the
 * remote-config site address.
 */
package ru.nornevan.tursplit.c;

import android.net.Uri;

import com.torvenex.for_ev_a.mlib.mRemoteConfig;

public class Share {
    public Share(Event e, cDistance d, cKp k, cInvite inv) {
        if (e != null) ei = e.id_2;
        // An empty distance id, such as Event.Read's synthetic entry, is omitted.
        if (d != null && !d.id_2.isEmpty()) di = d.id_2;
        if (k != null) ki = k.id_2;
        // Invites with role N are left out.
        if (inv != null && inv.rl != Event.ROLES.N) ii = inv.id_2;
    }

    public Share(Uri data) {
        if (data == null) return;
        String str = data.getQueryParameter("ei");
        if (str != null) ei = str;
        str = data.getQueryParameter("di");
        if (str != null) di = str;
        str = data.getQueryParameter("ki");
        if (str != null) ki = str;
        str = data.getQueryParameter("ii");
        if (str != null) ii = str;
    }

    /**
     * Each present id is followed by "&", so the link ends in "?" or "&", as in "/?ei=e1&ii=i1&".
     */
    public String genLink() {
        String res = mRemoteConfig.getInstance().app_site + "/?";
        if (ei != null) res += "ei=" + ei + "&";
        if (di != null) res += "di=" + di + "&";
        if (ki != null) res += "ki=" + ki + "&";
        if (ii != null) res += "ii=" + ii +  "&";
        return res;
    }

    public String ei,di,ki,ii;
}
