/*
 * Records one timestamped event of a team action, stored in Firestore under short property names,
 * with its type kept as the enum constant's name. The constructor stamps the current user id and
 * the server time, and leaves both null when no user is signed in. getType maps the stored text
 * back to the enum.
 */
package ru.nornevan.tursplit.c;

import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mUser;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

import java.util.Date;

public class cHalfAction {

    @Exclude
    public HalfActionTypes getType()
    {return HalfActionTypes_TEXT(type);}

    @Exclude
    public void setType(HalfActionTypes type)
    {this.type = type.toString();}

    @PropertyName("tp")
    public String type;
    @PropertyName("dt")
    public String data;
    @PropertyName("us")
    public String user;
    @PropertyName("tm")
    public Date time;

    public cHalfAction() {
        if (mUser.currentUser == null) return;
        user = mUser.currentUser.getid();
        time = mfirebase.getServerTimeD();
    }

    @Override
    public String toString() {
        if (getType() == null)
            return "null";
        // Only an empty data string suppresses the bracketed part; null data prints as (null).
        return getType() + " " + time + (!"".equals(data) ? "(" + data + ")" : "");
    }

    public enum HalfActionTypes
    {
        ST, //Старт
        EN, //Завершение
        OS, //Отсечка
        OE, //Окончание отсечки
        DT, //Данные прикладываются в штрафы
        ZS, //Закрыть старт
        DC //Дисквалификация
    }


    /**
     * Null or unrecognised text maps to DT instead of throwing.
     */
    private static HalfActionTypes HalfActionTypes_TEXT(String type)
    {
        if (type == null) return HalfActionTypes.DT;

        try{
            return HalfActionTypes.valueOf(type);
        }
        catch (Exception ex) { return HalfActionTypes.DT; }
    }
}
