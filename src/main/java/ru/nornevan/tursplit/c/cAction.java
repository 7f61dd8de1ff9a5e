/*
 * Models one team's run through the owning ckp as a Firestore document. Only the team id, lap,
 * line, the ordered half-action log and the penalties are stored. Update() replays that log to
 * rebuild the excluded state: start and finish times, pauses, splits, memos, the judge's decision
 * and error notes. Update() is called after each load and after DoStart or DoFinish. UI button ids
 * are turned into new half actions, and FAddHalfAction appends each one, writes the document, adds
 * a line to a text journal in public Documents and can offer an undo that writes back a prior
 * snapshot. Durations come from the rebuilt times minus pauses and are checked against the ckp
 * time limit to get a decision.
 */
package ru.nornevan.tursplit.c;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mFirebaseAnalytics;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DialogsFragment;
import com.torvenex.for_ev_a.mlib.mUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.fragments.ActionFragment;

public class cAction extends mFireStoreDocument {
    /**
     * OK, FKV and FEL are the values offered in the decision menu. WRK is only returned by
     * trudecision for an unfinished action and has no description text.
     */
    public enum DECISION_TYPES {OK, FKV, FEL, WRK}
    @Exclude
    public cKp ckp;

    @PropertyName("tm")
    public String tmid="";
    @PropertyName("lp")
    public int lap;
    @PropertyName("ln")
    public int line;
    @Exclude
    public Date inTime, outTime;
    @Exclude
    public String decision;
    /**
     * Returns the Russian label for a value. Null and WRK both give an empty string.
     */
    public static String DECISION_TYPES_Description(DECISION_TYPES decision) {
        if (decision==null)
            return "";
        switch (decision){
            case OK:
                return "Успешно";
            case FKV:
                return "Снятие КВ";
            case FEL:
                return "Снятие другое";
            default:
                return "";}
    }
    @Exclude
    public DECISION_TYPES getdecision() {
        if (decision==null)
            return null;
       // Enum valueOf throws IllegalArgumentException for any text that is not exactly a constant
       // name. The menu in showpMenu_DECISIONSelect only stores such names.
       return DECISION_TYPES.valueOf(decision);
    }

    @Exclude
    @Override
    public String toString() {return String.format(Locale.ROOT,"%s [%d]", getTeam().toString(), lap);}

    @PropertyName("ha")
    public List<cHalfAction> halfActions = new ArrayList<>();

    @PropertyName("hp")
    public final List<cHalfPenalties> halfPenalties = new ArrayList<>();
    @Exclude
    public final List<String> memo = new ArrayList<>();
    @Exclude
    public final List<cOtcsech> otlist = new ArrayList<>();
    @Exclude
    public final List<Date> zalist = new ArrayList<>();
    @Exclude
    public final List<String> errorslist = new ArrayList<>();

    @Exclude
    public void UpdateTeam(cTeam e) {
        if (e==null)
            tmid = null;
        else {
            tmid = e.id_2;
            lap = 0;
            CalcLap();
        }
        Write();
    }

    @Exclude
    private void UpdateLap(int lap) {
        this.lap = lap;
        UpdateProperty("lp", lap);
    }

    @Exclude
    private void UpdateLine(int line) {
        this.line = line;
        UpdateProperty("ln", line);
    }

    @Override
    public void getFValueExtra(mFireStoreDocument c, DocumentSnapshot doc) {
        ((cAction) c).ckp = ckp;
        ((cAction) c).Update();
        for(cHalfPenalties e: ((cAction)c).halfPenalties)
            e.caction = this;
    }

    @Override
    public CollectionReference collectionReference() {
        if (ckp==null) return null;
        if (ckp.id_2==null) return null;
        return ckp.collectionReference().document(ckp.id_2).collection("A");
    }

    @Override
    public void WriteData(DocumentReference dr) {
        for (cHalfPenalties e: halfPenalties)
            e.caction = this;
        halfPenalties.removeIf(c -> c.coun == 0);
        super.WriteData(dr);
    }

    @Exclude
    public void FAddHalfAction(Context context,cHalfAction ha, boolean manual) {

        mFirebaseAnalytics.LogEvent(context, "post_score", "character", ha.getType().toString());

        // The snapshot keeps its own copy of the halfActions list. The penalty list is filled with
        // the same cHalfPenalties objects, not copies.
        final cAction snapshot = new cAction(ckp);
        snapshot.tmid = tmid;
        snapshot.line = line;
        snapshot.lap = lap;
        snapshot.halfActions = new ArrayList<>(halfActions);
        snapshot.halfPenalties.addAll(halfPenalties);
        snapshot.isdl = isdl;

        writeToJournal(context,ha,false);
        halfActions.add(ha);
        Write();
        snapshot.id_2 = id_2;

        // Only manual calls show the undo bar. The cast means context must be an Activity here.
        if(manual)
            mCommon.Snackbar(context, ((Activity) context).getWindow().getDecorView().getRootView(), "Отменить последнее действие", "Отменить",

                    () -> {
                        snapshot.Write();
                        writeToJournal(context,ha,true);
                        return 0;
                    });

    }

    @Exclude
    public cTeam getTeam(){
        cTeam team = ckp.cevent.teamFReader.getbyid(tmid);
        if (team==null)
        {team = new cTeam(ckp.cevent);
        team.id_2 = tmid;}
        return team;}

    @Exclude
    public String otText() {
        String res = "";
        if (errorslist!=null&&!errorslist.isEmpty())
            res+="!";
        if (memo!=null&&!memo.isEmpty())
            res+="?";
        if (!otlist.isEmpty())
            res+=" +" + String.format(Locale.ROOT,"%d",otlist.size());
        return res;
    }

    public cAction(){}
    public cAction(cKp ckp,cTeam t){this(ckp);
        tmid = t.id_2;
        CalcLap();
    }
    public cAction(cKp ckp,cTeam t,int lap) {this(ckp,t);
        this.lap = lap;}

    public cAction(cKp ckp) {
        this();
        this.ckp = ckp;}

    @Exclude
    public long duration() {
        try{
            if (inTime==null)
                return 0;
            long t = 0;
            if (hasfinished()) {
                t = outTime.getTime() - inTime.getTime();
            }
            else {
                t = mfirebase.getServerTime() - inTime.getTime();
            }
            t-=otsechkiDurIn();
            return t;
        }catch (Exception e){mCommon.AlertET(null,e,"");}
        return 0;
    }

    @Exclude
    public Date durationT() {return mCommon.getDateFromMilli(duration());}

    @Exclude
    private boolean kvFailed(){
        if (ckp==null) return false;
        if (ckp.kvsc==0)
            return ckp.sredKV!=0&&duration()>ckp.sredKV;
        else
            return duration()>(long)ckp.kvsc*1000;
    }
    @Exclude
    public DECISION_TYPES trudecision(){
        if (this.getdecision()!=null)
            return this.getdecision();
        if (hasfinished()) {
            if (ckp != null && ckp.kvsc == 0)
                return DECISION_TYPES.OK;
            if (kvFailed())
                return DECISION_TYPES.FKV;
            return DECISION_TYPES.OK;
        }
        else return DECISION_TYPES.WRK;
    }

    @Exclude
    public int trudecisionColor(){
        switch (trudecision()){
            case OK:
                return Color.rgb(29,133,8);
            case FEL:
                return Color.rgb(143,99,17);
            case FKV:
                return Color.rgb(168,7,26);
            case WRK:
                return Color.rgb(0,0,0);
        }
        return Color.GRAY;
    }

    @Exclude
    public void CalcLap() {
        if (lap!=0) return;
        if (tmid==null||ckp.actionList.list==null) return;
        int mlap = 1;
        for (cAction a: ckp.actionList.list) {
            if (a.isdl||a.getid().equals(getid())) continue;
            if (tmid.equals(a.tmid)) {
                if (mlap<=a.lap)
                    mlap = a.lap + 1;}
        }
        lap = mlap;
    }

    @Exclude
    public boolean naotsechke(){
        try{
            if (otlist.isEmpty()) return false;
            return otlist.get(otlist.size()-1).outtime==null;
        }catch (Exception e){return false;}
    }

    @Exclude
    public long naotsechkeDur(){
        try{
            if (otlist.isEmpty()) return 0;
            return otlist.get(otlist.size()-1).duration();
        }catch (Exception e){return 0;}
    }

    @Exclude
    private long otsechkiDurIn() {
        try{
            long t = 0;
            for (cOtcsech ot: otlist)
                if (ot.intime!=null)
                    if (ot.intime.after(inTime))
                        if (outTime==null||ot.intime.before(outTime))
                            t+=ot.duration();
            return t;
        }catch (Exception e){return 0;}
    }

    @Exclude
    public long getpenalties() {
        try{
        long t = 0;
        for (cHalfPenalties hp: halfPenalties)
            {
                cPenalties p = ckp.cevent.penaltiesFReader.getbyid(hp.pnid);
                if (p!=null) {
                    t+= p.coun * hp.coun;}
            }
        return t;}catch (Exception e){return 0;}
    }
    @Exclude
    public long penaltiDurInS() {
        try{
            return getpenalties() * ckp.cevent.penaltiesValue;}
        catch (Exception e){return 0;}
    }
    @Exclude
    public long penaltiDurInM() {
        return penaltiDurInS()*1000;
    }

    @Exclude
    public List<Date> getZasFullList(){
        List<Date> res;
        if (ckp.zasl.isEmpty())
            return null;
        res = new ArrayList<>();
        if (!ckp.zasl.isEmpty()){
            res.add(inTime);
            for (int i = 0;i < ckp.zasl.size()-1;i++)
                if (i<zalist.size())
                    res.add(zalist.get(i));
                    else res.add(null);
            res.add(outTime);
        }
        return res;
    }
    @Exclude
    public boolean canStart() {
        if (hasstarted())
            return false;
        if (hasfinished())
            return false;
        return true;
    }

    @Exclude
    public boolean canFinish() {
        if (ckp.nofinish)
            return false;
        if (hasfinished()) {
            Calendar c = Calendar.getInstance();
            c.setTime(outTime);
            c.add(Calendar.MINUTE,20);
            return c.getTime().after(mCommon.LongToDate(mfirebase.getServerTime()));
        }
        else{
            if (naotsechke())
                return false;
            return true;
        }
    }

    @Exclude
    public boolean canStartO() {
        if (naotsechke())
            return false;
        if (hasfinished())
            return false;
        return true;
    }

    @Exclude
    public boolean canFinishO() {
        if (!naotsechke())
            return false;
        if (!hasstarted())
            return false;
        return true;
    }

    @Exclude
    public boolean canZasech() {
        if (ckp.zasl.isEmpty())
            return false;
        if (!hasstarted())
            return false;
        if (hasfinished())
            return false;
        if (ckp.zasl.size()-1<=zalist.size())
            return false;
        return true;
    }

    @Exclude
    public boolean hasstarted() {
        if (inTime==null) return false;
        if(outTime==null) return true;
            return outTime.getTime()-inTime.getTime()!=0;
    }

    @Exclude
    public boolean hasfinished() {
        if (inTime==null||outTime==null) return false;
        else
            return outTime.getTime()-inTime.getTime()!=0;
    }

    // in != null opens a new pause, in == null closes the last one at out
    @Exclude
    private void Addots(Date in, Date out) {
        // Repairs the sequence while replaying. Closing a pause with a null intime sets its intime
        // to the close time and logs an error. Opening a new pause while the last one is still
        // open first closes that one with zero length and logs an error. With an empty list a new
        // entry is always created, so a close alone produces a pause whose intime is null.
        cOtcsech tocs;
        boolean newPause;
        if (otlist.isEmpty()) {
            tocs = null;
            newPause = true;
        } else {
            tocs = otlist.get(otlist.size() - 1);
            if (in == null) {
                if (tocs.intime==null){
                    tocs.intime = out;
                    errorslist.add("отсечка не открыта");
                }
                newPause = false;
            }
            else {
                if (tocs.outtime==null) {
                    tocs.outtime = tocs.intime;
                    errorslist.add("отсечка не закрыта");
                }
                newPause = true;
            }
        }
        if (newPause) {
            tocs = new cOtcsech(in, out,"");
            otlist.add(tocs);
        } else {
            tocs.outtime = out;
            tocs.memo = "" + tocs.memo;
        }
    }

    /**
     * Rebuilds the excluded fields by replaying halfActions in stored order, so a later ST or EN
     * overwrites the earlier time and logs both times in errorslist. They are cleared first, so
     * a replay on an object already built (DoStart, DoFinish) gives exact state too.
     */
    public void Update() {
        try{
            inTime = null;
            outTime = null;
            decision = null;
            memo.clear();
            otlist.clear();
            zalist.clear();
            errorslist.clear();
            for (cHalfAction ha : halfActions) {
                // Null entries and entries without a type are skipped rather than stopping the
                // replay.
                if (ha == null) continue;
                if (ha.getType() == null) continue;
                switch (ha.getType()) {
                    case ST:
                        // A repeated start is logged with both times as HH:mm:ss, and the later
                        // one is kept.
                        if (inTime != null)
                        {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            errorslist.add("повтор старта("+sdf.format(inTime)+"->"+sdf.format(ha.time)+")");
                        }
                        inTime = ha.time;
                        break;
                    case EN:
                        if (outTime != null)
                        {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            errorslist.add("повтор финиша("+sdf.format(outTime)+"->"+sdf.format(ha.time)+")");
                        }
                        outTime = ha.time;

                        // Folds this run into the running average for the ckp, using the list size
                        // minus one as the earlier count. With 4 actions, sredKV 600,000 and a run
                        // of 900,000, the result is (1,800,000 + 900,000) / 4 = 675,000. The
                        // duration only subtracts pauses replayed before this EN, and an empty
                        // list (−1) skips the update.
                        int laps = ckp.actionList.list.size()-1;
                        int time = (int)duration();
                        if (laps!=-1) ckp.sredKV = (ckp.sredKV * laps+time)/(laps+1);
                        break;
                    case OS:
                        Addots(ha.time,null);
                        break;
                    case OE:
                        Addots(null,ha.time);
                        break;
                    case DT:
                        memo.add(ha.data);
                        break;
                    case DC:
                        decision = ha.data;
                        break;
                    case ZS:
                        zalist.add(ha.time);
                        break;
                }
            }
        }catch (Exception e) {mCommon.AlertET(null,e,"");}
    }

    public void Action(Context context, View view){
        // The view's id is used as the action id, with no data.
        Action(context, view.getId(),null);
        }

    public void Action(Context context, int actId, String data){
        // Nothing happens unless ckp.RCanDoKP() allows it. The add button only writes the
        // document. Each timed button builds one half action stamped with the server event time.
        // Archive marks the document deleted, and decision only writes, because the DC event
        // itself comes from showpMenu_DECISIONSelect.
        try {
            if (!ckp.RCanDoKP()) return;
            if (actId == R.id.kpwork_actionbutton_add)
                Write();
            else
            if (actId == R.id.kpwork_actionbutton_start ||
                    actId == R.id.kpwork_actionbutton_startAll||
                    actId == R.id.kpwork_row_button_start ||
                    actId == R.id.kpwork_row_button_finish ||
                    actId == R.id.kpwork_row_button_split ||
                    actId == R.id.action_askbox_button_start ||
                    actId == R.id.action_askbox_button_finish ||
                    actId == R.id.action_askbox_button_zasech ||
                    actId == R.id.action_askbox_button_pause ||
                    actId == R.id.action_askbox_button_memo)
            {
                cHalfAction a = new cHalfAction();
                a.time = mfirebase.getServerTimeForEventD();
                if (actId == R.id.action_askbox_button_start ||
                    actId == R.id.kpwork_actionbutton_start ||
                    actId == R.id.kpwork_actionbutton_startAll ||
                        actId == R.id.kpwork_row_button_start) {
                    // An open pause is closed with its own OE event first, so the pause ends
                    // before the start. That event gets its own journal line and its own undo bar.
                    if (naotsechke())
                    {
                        cHalfAction closePause = new cHalfAction();
                        closePause.time = mfirebase.getServerTimeForEventD();
                        closePause.setType(cHalfAction.HalfActionTypes.OE);
                        FAddHalfAction(context, closePause,true);
                    }
                    a.setType(cHalfAction.HalfActionTypes.ST);
                }
                else
                if (actId == R.id.kpwork_row_button_finish ||
                    actId == R.id.action_askbox_button_finish){
                    if (naotsechke())
                    {
                        cHalfAction closePause = new cHalfAction();
                        closePause.time = mfirebase.getServerTimeForEventD();
                        closePause.setType(cHalfAction.HalfActionTypes.OE);
                        FAddHalfAction(context, closePause,true);
                    }
                    a.setType(cHalfAction.HalfActionTypes.EN);
                }
                else
                if (actId == R.id.action_askbox_button_zasech ||
                        actId == R.id.kpwork_row_button_split) {
                    a.setType(cHalfAction.HalfActionTypes.ZS);
                }
                else
                if (actId == R.id.action_askbox_button_pause){
                    // The pause button toggles: it closes an open pause and otherwise opens a new
                    // one.
                    if(naotsechke())
                        a.setType(cHalfAction.HalfActionTypes.OE);
                    else
                        a.setType(cHalfAction.HalfActionTypes.OS);
                }
                else
                if (actId == R.id.action_askbox_button_memo){
                    a.setType(cHalfAction.HalfActionTypes.DT);
                    // The memo text is kept as the event data and shows up in memo after the next
                    // replay.
                    a.data = data;
                }
                FAddHalfAction(context,a,true);
            }
            else
            if (actId == R.id.action_askbox_button_archive) {
                isdl = true;
                Write();
            }
            else
                if (actId == R.id.action_askbox_button_decision) {
                Write();
            }
        }catch (Exception e) {mCommon.AlertET(null,e,"");}
    }

    public void DoStart(Context context, boolean manual) {
        // No time is set on the event here. Update runs afterwards because FAddHalfAction does not
        // rebuild the derived fields.
        cHalfAction a = new cHalfAction();
        a.setType(cHalfAction.HalfActionTypes.ST);
        FAddHalfAction(context,a,manual);
        Update();
    }

    public void DoFinish(Context context, boolean manual) {
        cHalfAction a = new cHalfAction();
        a.setType(cHalfAction.HalfActionTypes.EN);
        FAddHalfAction(context,a,manual);
        Update();
    }

    public void DoPenaltie(Context context, cPenalties e,int coun) {
        // Appends a counted penalty and writes it. A count of 0 is dropped again by Write.
        cHalfPenalties a=new cHalfPenalties(e,this);
        a.coun = coun;
        halfPenalties.add(a);
        Write();
    }

    public static void showpMenu_LapSelect(Context context, View v, cAction action) {
        // Each menu item id is the lap number passed to UpdateLap. When ckp.laps is below 1, a
        // single item with id 0 is shown, and picking it sets lap 0. The context must be an
        // Activity, and nothing is shown if it is finishing.
        final PopupMenu popupMenu= new PopupMenu(context, v);
        if (((Activity) context).isFinishing()) return;
        if (action.ckp.laps<1) {
            popupMenu.getMenu().add(0,0,0,"круги не заданы в ТК ");
            popupMenu.setOnMenuItemClickListener(item -> {action.UpdateLap(item.getItemId()); return true; });
            }
        else {
            for (int i = 1;i<=action.ckp.laps; i++)
                popupMenu.getMenu().add(1,i,i,"Круг - " + i );
            popupMenu.setOnMenuItemClickListener(item -> {action.UpdateLap(item.getItemId()); return true; });
        }
        popupMenu.show();
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on getid() alone, so two loaded copies of one document compare equal.
        if (!(o instanceof cAction)) return false;
        cAction a = (cAction) o;
        return getid().equals(a.getid());
    }

    @Exclude
    public long bestResult() {
        long r = 0;
        for (cAction a : ckp.actionList.list) {
            if (a.isdl||!a.hasfinished()||a.lap!=lap) continue;
            long b = a.duration();
            if (r ==0||r > b)  r =b;
        }
        return r;
    }

    public static void showpMenu_LineSelect(Context context, View v, cAction action) {
        // Item ids run from 1 to ckp.lins, so item index line−1 belongs to line number line.
        final PopupMenu popupMenu= new PopupMenu(context, v);
        for (int i = 1;i<=action.ckp.lins; i++)
            popupMenu.getMenu().add(1,i,i,"Нитка - " + i );
        // mark lines that are taken by unfinished actions
        for (cAction a:action.ckp.actionList.list)
        {
            // Every action that is not both started and finished reserves its line, this one
            // included. Each item gets the "* " prefix once, however many such actions share that
            // line.
            if (a.hasfinished()&&a.hasstarted())
                continue;
            if (a.line>0&&a.line<=popupMenu.getMenu().size())
            {MenuItem mi = popupMenu.getMenu().getItem(a.line-1);
                if (!Objects.requireNonNullElse(mi.getTitle(),"").toString().contains("* ")) {
                    mi.setTitle("* " + Objects.requireNonNullElse(mi.getTitle(),""));
                }
            }
        }
        popupMenu.setOnMenuItemClickListener(item -> {action.UpdateLine(item.getItemId()); return true; });
        popupMenu.show();
    }

    public static void showpMenu_DECISIONSelect(Context context, TextView v, DialogInterface dialog, cAction curA){
        // Picking an entry appends a DC event holding the constant name, which getdecision later
        // parses with valueOf. The labels come from DECISION_TYPES_Description.
        new mObject_Dialogs<mObject>(context) {
            @Override
            protected void callbackT(String name) {
                cHalfAction a = new cHalfAction();
                a.data = name;
                a.setType(cHalfAction.HalfActionTypes.DC);
                curA.FAddHalfAction(context,a,true);

            }
        }.showpMenu_StringSelect(v, Arrays.asList(DECISION_TYPES.OK.toString(),DECISION_TYPES.FKV.toString(),DECISION_TYPES.FEL.toString()),Arrays.asList(DECISION_TYPES_Description(cAction.DECISION_TYPES.OK),DECISION_TYPES_Description(cAction.DECISION_TYPES.FKV),DECISION_TYPES_Description(cAction.DECISION_TYPES.FEL)));
    }

    public void AskBox(Context ctx, String tag){
        // Opens the action dialog for this instance. The context must be an AppCompatActivity, and
        // errors are reported rather than thrown.
        try{
        ActionFragment myDialog = new ActionFragment();
            myDialog.Init(ctx,this, mObject_DialogsFragment.TYPES.DIALOGSAVE);
            myDialog.show(((AppCompatActivity) ctx).getSupportFragmentManager(), tag);
        }
        catch (Exception e){ mCommon.AlertET(ctx,e,"cAction.AskBox");}
    }
    @Override
    public boolean CanBeDeleted() {
        return ckp.RCanDoKP();
    }
    public void FillMoreLayout(Context ctx, LinearLayout lay, boolean skipStSf){
        // Clears the layout and adds one row per half action in log order, leaving out ST and EN
        // when skipStSf is set. Penalty rows follow. A null type in the log throws inside the
        // switch and is reported.
        try{lay.removeAllViews();

        SimpleDateFormat sdf = new SimpleDateFormat(ctx.getString(R.string.time_format_sf), Locale.ROOT);

        for (cHalfAction ha : halfActions ) {
                switch (ha.getType()) {
                    case ST:
                        if (!skipStSf)
                        lay.addView(FillMoreLayout_getMoreRow(ctx,lay,"СТАРТ",sdf.format(ha.time),"-",mUser.getNameById(ha.user),Color.parseColor("#006600")));
                        break;
                    case EN:
                        if (!skipStSf)
                        lay.addView(FillMoreLayout_getMoreRow(ctx,lay,"ФИНИШ",sdf.format(ha.time),"-",mUser.getNameById(ha.user),Color.parseColor("#006600")));
                        break;
                    case OS:
                        lay.addView(FillMoreLayout_getMoreRow(ctx,lay,"Отсечка старт:",sdf.format(ha.time),"-",mUser.getNameById(ha.user),Color.parseColor("#000066")));
                        break;
                    case OE:
                        lay.addView(FillMoreLayout_getMoreRow(ctx,lay,"Отсечка финиш:",sdf.format(ha.time),"-",mUser.getNameById(ha.user),Color.parseColor("#000066")));
                        break;
                    case ZS:
                        lay.addView(FillMoreLayout_getMoreRow(ctx,lay,ha.data,sdf.format(ha.time),"-",mUser.getNameById(ha.user),Color.parseColor("#660066")));
                        break;
                    case DT:
                        lay.addView(FillMoreLayout_getMoreRow(ctx,lay,ha.data,sdf.format(ha.time),"-",mUser.getNameById(ha.user),Color.parseColor("#666666")));
                        break;
                    case DC:
                        lay.addView(FillMoreLayout_getMoreRow(ctx,lay,"Решение судьи: " + ha.data,sdf.format(ha.time),"-",mUser.getNameById(ha.user),Color.parseColor("#660000")));
                        break;
                }
        }

        for (cHalfPenalties e : halfPenalties)
            if (e.coun!=0 && ckp.cevent.penaltiesFReader.getbyid(e.pnid)!=null) {
                lay.addView(
                        FillMoreLayout_getMoreRow(ctx,lay,
                        ckp.cevent.penaltiesFReader.getbyid(e.pnid).name,sdf.format(e.time),
                        String.format(Locale.ROOT,"%d/%d/%d",(int)e.coun,(int)(e.coun*ckp.cevent.penaltiesFReader.getbyid(e.pnid).coun),
                                (int)(e.coun*ckp.cevent.penaltiesFReader.getbyid(e.pnid).coun*ckp.cevent.penaltiesValue))
                        ,
                        mUser.getNameById(e.user),Color.parseColor("#666600")));
            }

        }catch (Exception e){ mCommon.AlertET(ctx,e,"FillMoreLayout");}
    }

    public View FillMoreLayout_getMoreRow(Context ctx,LinearLayout lay,String text,String time,String result, String user, int color){

         // Inflated with attachToRoot false so the caller adds the row itself. Null arguments
         // leave the layout's default text, while the colour is always applied to all four fields.
         View v = LayoutInflater.from(ctx).inflate(R.layout.team_result_row_more,lay ,false);

        if (text!=null) ((TextView)v.findViewById(R.id.team_result_row_more_text)).setText(text);
        if (time!=null) ((TextView)v.findViewById(R.id.team_result_row_more_time)).setText(time);
        if (result!=null) ((TextView)v.findViewById(R.id.team_result_row_more_result)).setText(result);
        if (user!=null) ((TextView)v.findViewById(R.id.team_result_row_more_user)).setText(user);


        ((TextView)v.findViewById(R.id.team_result_row_more_text)).setTextColor(color);
        ((TextView)v.findViewById(R.id.team_result_row_more_time)).setTextColor(color);
        ((TextView)v.findViewById(R.id.team_result_row_more_result)).setTextColor(color);
        ((TextView)v.findViewById(R.id.team_result_row_more_user)).setTextColor(color);

        return v;

    }
    @Override
    public void Write() {
         // Zero-count penalties are dropped on every full write, including the undo snapshot's.
         halfPenalties.removeIf(c -> c.coun == 0);

        super.Write();
    }

    private void writeToJournal(Context context,cHalfAction a,boolean canceled){
        // Builds one journal line as "time; ckp; team; event;", ending with ";!ОТМЕНА!" for an
        // undo. A team that is not found appears as "null" through string concatenation.
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.time_format_sf), Locale.ROOT);
        result += sdf.format(a.time) + "; ";
        result += ckp.toString() + "; ";
        result += ckp.cevent.teamFReader.getbyid(tmid) + "; ";
        switch (a.getType()) {
            case ST:
                result += "Старт";
                break;
            case EN:
                result += "Финиш";
                break;
            case OS:
                result += "Отсечка начало";
                break;
            case OE:
                result += "Отсечка конец";
                break;
            case ZS:
                result += "Засечка";
                break;
            case DT:
                result += "Примечание: "+a.data;
                break;
            case DC:
                result += "Решение"+a.data;
                break;

        }
        result += canceled?";!ОТМЕНА!":";";
        result+="\n";
        writeToJournal(context,result);
    }

    private void writeToJournal(Context context,String text){
        // Appends to journal.txt in the public Documents directory, and opening in append mode
        // creates the file when it is missing. Failures are only reported.
        try{
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File l =  new File(path, "journal.txt");
            FileOutputStream fOut = new FileOutputStream(l,true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(text);
            myOutWriter.close();
        }
        catch (Exception e)
        {mCommon.AlertE(e,"writeToFile");}
    }

    public static void OpenJournal(Context context){
        // Reads the whole journal into a dialog. A missing file throws and is reported.
        try{
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File l =  new File(path, "journal.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(l)));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();

            mCommon.ShowDialog(context,sb.toString(),"лог:");
        }
        catch (Exception e)
        {mCommon.AlertET(context,e,"BackupJournal");}
    }

    public static void ShareJournal(Context context){
        // Shares the journal as a text stream. The FileProvider authority is the package name plus
        // ".fileprovider", so getUriForFile throws unless a provider with that authority is
        // configured.
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Журнал");

            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File l =  new File(path, "journal.txt");

            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider",l);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(intent);

        }
        catch (Exception e)
        {mCommon.AlertET(context,e,"BackupJournal");}
    }

    public static void BackupJournal(Context context){
        // Renames the journal to a name stamped with the server time in the pattern
        // yyyy_MM_dd_H_mm_ss, so the next journal write starts a fresh journal.txt.
        try{
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File l =  new File(path, "journal.txt");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_H_mm_ss",Locale.ROOT);

            l.renameTo(new File(path, "journal_" + sdf.format(mfirebase.getServerTimeD()) + ".txt"));
        }
        catch (Exception e)
        {mCommon.AlertET(context,e,"BackupJournal");}
    }
}
