/*
 * A team stored in the owning event's "T" subcollection, holding a name, a distance id, a member
 * list and a memo. The event reference is not stored, but it is needed for the path, the distance
 * lookup and permission checks. getActions walks the distance's lap-expanded control point rows
 * and pairs each row with this team's action, building a summary row along the way. readActions
 * loads the team's undeleted actions for every control point, and currentDistKpNum uses actions to
 * find how far along the distance the team is. Members are kept as a list but edited as one
 * comma-separated string.
 */
package ru.nornevan.tursplit.c;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DialogsFragment;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import ru.nornevan.tursplit.fragments.TeamFragment;

public class cTeam extends mFireStoreDocument   implements  mObject.mObject_hasName {
    @Override
    public CollectionReference collectionReference() {
        return cevent.collectionReference().document(cevent.id_2).collection("T");
    }
    @PropertyName(value = "nm")
    public String name="";
    @PropertyName(value = "di")
    public String diid="";
    @PropertyName("mb")
    public List<String> memb=new ArrayList<>();
    @PropertyName("mm")
    public String memo="";


    @Override
    public String getname() {
        return name;
    }

    @Override
    public void setname(String n) {
        name=n;
    }

    @Override
    public void getFValueExtra(mFireStoreDocument ref, DocumentSnapshot doc) {
        ((cTeam) ref).cevent=cevent;
    }

    @Exclude
    public String getmembersstring(){
     // Joins the trimmed, non-blank members with ", ", so ["a ", "", "b"] gives "a, b". An empty
     // list gives the placeholder text, while a list holding only blanks gives "".
     String ret="";
        if (!memb.isEmpty()) {
            for (String m : memb) {
                m = m.trim();
                if (m.isEmpty()) continue;
                ret = (ret.isEmpty() ? "" : ret + ", ") + m;
            }
        } else { ret="Участники не указаны";}
        return ret;
    }
    @Exclude
    public void setmembersstring(String s){
        // The inverse of getmembersstring: the list is replaced by the trimmed, non-empty
        // comma-separated parts, so "a, ,b" gives [a, b].
        memb.clear();
        for (String m: s.split(",")){
            m=m.trim();
            if (m.isEmpty()) continue;
            memb.add(m);
        }
    }

    @Exclude
    public Event cevent;
    public cTeam(){    }


    public cTeam(Event cevent){
        this();
        this.cevent=cevent;
    }

    @Exclude
    public cDistance getDistance() {
        // Looks up diid in the event's distance reader.
        return cevent.diFReader.getbyid(diid);
    }

    @Exclude
    public List<cKpDistActions> getActions(cDistance cdist) {
        // создаем полный список дистанции, и добавляем списки наших действий.
        List<cKpDistActions> ret = null;
        try {
            long totaltime=0;
            List<cKpDist> fkpl = cdist.getKpListLaps();
            // Returns null for an empty distance, or when any control point has no action list.
            // Any exception raises an alert and returns the rows built so far.
            if (fkpl.isEmpty()) return null;
            ret = new ArrayList<>();
            cAction summary = new cAction();
            summary.tmid = id_2;
            cAction start =null;

            for (int i = 0; i < fkpl.size(); i++) {
                cKpDist fd = fkpl.get(i);
                cAction action = null;

                if (fd.kp.actionList==null) return null;
                // Takes the first action that is not deleted, belongs to this team (the id compare
                // tolerates nulls) and matches the row's lap. Otherwise a placeholder action for
                // this team and lap is built and is not stored here.
                for (cAction a : fd.kp.actionList.list) {
                    if (a.getisdl() || !mCommon.NullEquals(id_2, a.tmid) || fd.lap!=a.lap) continue;
                    action = a;
                    break;
                }
                if (action == null) {
                    action = new cAction(fd.kp);
                    action.tmid=id_2;
                    action.lap=fd.lap;
                }
                cAction shown=action;
                switch (fd.type){
                    case DISTANCE:
                        summary.ckp=fd.kp;
                        // The distance row shows the summary rather than its own action.
                        shown=summary;
                        break;
                    case START:
                        if (cdist.hasStFi()) {
                            summary.inTime = action.inTime;
                            summary.outTime = action.outTime;
                            summary.halfPenalties.addAll(action.halfPenalties);
                        }
                        // Remembered so that a later FINISH row can show the start action.
                        start=action;
                        break;
                    case FINISH:
                        // финиш показывает действие старта
                        shown = start;
                        break;
                    case KP:
                        // An FKV or FEL decision marks the summary, and the last such control
                        // point wins. Durations are summed and half-penalties are collected.
                        if ((action.trudecision()== cAction.DECISION_TYPES.FKV)||(action.trudecision()== cAction.DECISION_TYPES.FEL))
                            summary.decision=action.trudecision().toString();
                        totaltime+=action.duration();
                        summary.halfPenalties.addAll(action.halfPenalties);
                        break;
                }
                ret.add(new cKpDistActions(fd,shown));
            }
            // Without start and finish, the summary spans 0 to the summed time. For example,
            // control points of 60000 and 90000 ms give an out time of 150000.
            if (!cdist.hasStFi()) {
                summary.inTime= mCommon.getDateFromMilli(0L);
                summary.outTime= mCommon.getDateFromMilli(totaltime);
            }
        } catch (Exception e) {
            mCommon.AlertET(null, e, "");
        }
        return ret;
    }

    @Exclude public void readActions(){
        try {
            for (cKp kp : getDistance().getKpList()) {
                // Queries each control point's actions where tm equals this team's id and dl is
                // false.
                kp.actionList.Read(
                        kp.actionList.dummyE.collectionReference().whereEqualTo("tm",this.id_2).whereEqualTo("dl",false),
                        String.format("read from kp = %s, where tm = %s",kp.name,this.id_2)
                );
            }
        } catch (Exception e){
            mCommon.AlertET(null,e,"");
        }
    }

    @Exclude public int currentDistKpNum(){
        int currentAction=0;
        try {
            List<cKpDist> fkpl=getDistance().getKpListLaps();

            // Later rows override earlier ones. A finished row points to the next index, or to its
            // own index for FINISH or DISTANCE. A started START adds one, and another started row
            // points to itself. For example, with START finished, KP1 finished and KP2 started,
            // the result is 2.
            for (int i=0;i<fkpl.size();i++){
                cAction fa=fkpl.get(i).findAction(this);
                if (fa.hasfinished()){
                    currentAction=i+1;
                    if ((fkpl.get(i).type== cKpDist.TYPE.FINISH) || (fkpl.get(i).type== cKpDist.TYPE.DISTANCE)) {
                        currentAction = i;
                    }
                } else if (fa.hasstarted()) {
                    switch (fkpl.get(i).type){
                        case START:
                            currentAction++;
                            break;
                        case FINISH:
                        case DISTANCE:
                            break;
                        default:
                            currentAction=i;
                            break;
                    }
                }
            }

        } catch (ConcurrentModificationException e){
            try {
                Thread.sleep(100);
            }catch (InterruptedException ee){
            }
            return  currentDistKpNum();
        }
         catch (Exception e){
            mCommon.AlertET(null,e,"");
        }
        return currentAction;
    }

    @Override public String toString(){
        // For example, name "7" with members a and b shows "7 (a, b)".
        return name + (memb.isEmpty()?"":" ("+getmembersstring()+")");
    }

    public void AskBox(Context context){
        TeamFragment inputDialogFragment =   new TeamFragment();
        inputDialogFragment.Init(context,this, mObject_DialogsFragment.TYPES.FULLSCREEN);
        // The context is cast to AppCompatActivity to reach its fragment manager, so any other
        // context type throws.
        inputDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager().beginTransaction(), "123");
    }

    /**
     * When both names parse as numbers they are compared numerically, so "9" sorts before "10" in
     * ascending order, where a text compare would put "10" first. Otherwise the names are compared
     * with NullCompare. Descending order negates either result.
     */
    public static int Compare(boolean ascending,cTeam rhs, cTeam lhs){
        try {
            double rhsF=  Double.parseDouble(rhs.name);
            double lhsF=  Double.parseDouble(lhs.name);
            if (ascending)
                return 1*  Double.compare(rhsF,lhsF);
            else
                return -1*  Double.compare(rhsF,lhsF);
        } catch (Exception e){}

        int ret=mCommon.NullCompare(rhs.name,lhs.name);
        if (ascending)
            ret=ret*1;
        else
            ret=ret*-1;
        return ret;
    }

    @Override
    public boolean CanBeDeleted(){
        // Deletion follows the event's team-editing permission.
        return  (cevent.RCanEditTeam()) ;
    }

}
