/*
 * Names one point of a distance for a team: a KP on a given lap, or a start, finish or distance
 * entry, with a display name for each.
 */
package ru.nornevan.tursplit.c;

import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.google.firebase.firestore.Exclude;

public class cKpDist extends mObject {

    public enum TYPE {
        START,
        FINISH,
        DISTANCE,
        KP,
    }

    public final cKp kp;               //ссылка на КП
    public final int lap;              //круг
    public TYPE type;

    public  cKpDist(cKp kp, int lap, cKpDist.TYPE type) {
        this.kp=kp;
        this.lap=lap;
        this.type=type;
    }

    @Exclude
    public cAction findAction(cTeam team) {
        // Looks up the attempt at this KP and this point's lap.
        return kp.findAction(team, lap);
    }

    @Exclude
    public String getName() {
        switch (this.type) {
            default: return "";
            case START:return "Старт";
            case FINISH:return "Финиш";
            case DISTANCE:return "Дистанция";
            case KP:
                StringBuilder nmbr = new StringBuilder().append(kp.name);
                // Only laps past the first are added to the name: KP "K1" on lap 2 reads "K1 : 2".
                if (lap>1) nmbr.append(" : ").append(lap);
                return nmbr.toString();
        }
    }
}
