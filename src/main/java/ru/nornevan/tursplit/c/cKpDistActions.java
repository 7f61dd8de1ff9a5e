/*
 * Pairs a distance point with one attempt made at it.
 */
package ru.nornevan.tursplit.c;

public class cKpDistActions extends cKpDist {

    public final cAction action;            //попытка

    public cKpDistActions (cKpDist keyed, cAction action) {
        super(keyed.kp, keyed.lap, keyed.type);
        this.action=action;
    }

}
