/*
 * Models a distance stored as a Firestore document in subcollection "D" of its event, holding a
 * name and an ordered list of kp ids. The Event reference is not stored; getFValueExtra copies it
 * onto each loaded copy, and most methods read the event's kp, team and penalty readers through
 * it, so it must be set before they run. getKpListLaps turns the kp ids into the lap sequence that
 * Report uses as columns, and getTeamList picks this distance's teams for the rows. AskBoxView and
 * AskBoxUpdate edit the name, kp list and isdl flag through one dialog view.
 */
package ru.nornevan.tursplit.c;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.mExcel;

public class cDistance extends mFireStoreDocument implements mObject.mObject_hasAskBox, mObject.mObject_hasName {
    /**
     * The path is built from the owning event's collection and its id_2, so event must be set
     * before this is called.
     */
    @Override
    public CollectionReference collectionReference()
    {return event.collectionReference().document(event.id_2).collection("D");}

    @PropertyName("nm")
    public String name;

    @Override
    public void setname(String value) {name = value;}

    @Override
    public String getname() {return name;}

    @Exclude
    public Event event;

    /**
     * Loaded documents get this instance's event, because event is excluded from Firestore and
     * would otherwise be null on them.
     */
    @Override
    public void getFValueExtra(mFireStoreDocument pt, DocumentSnapshot doc)
    {
        ((cDistance)pt).event=event;
    }

    /**
     * Ordered kp ids; an id may repeat, and getKpListLaps counts each repeat as a further lap of
     * that kp.
     */
    @PropertyName("kp")
    public List<String> kpls = new ArrayList<> ();

    /**
     * True only when the distance has its own id and at least one kp id; otherwise the lap list
     * falls back to every non-deleted kp of the event.
     */
    @Exclude
    public boolean hasStFi()
    {return !id_2.isEmpty() && !kpls.isEmpty();}

    /**
     * Returns an empty list when event or its kp reader is missing. Example with kpls [a, b, a]:
     * START(a,1), KP(b,1), KP(a,2), FINISH(a,1), DISTANCE(a,1). Without hasStFi, each non-deleted
     * kp adds lapsCount entries numbered from 1, followed by one DISTANCE entry backed by a fresh
     * cKp.
     */
    @Exclude
    public List<cKpDist> getKpListLaps()
    {

        List<cKpDist> ret = new ArrayList<>();

        if (event == null) return ret;
        if (event.kpFReader == null) return ret;

        // lap number already assigned to each control point id
        Map<String, Integer> lapByKp = new HashMap<>();

        if (!hasStFi()) {
            for (cKp kp : event.kpFReader.list) {
                if (Objects.requireNonNullElse(kp.isdl,false)) continue;
                for (int i = 0; i < kp.lapsCount() ; i++) {
                    ret.add(new cKpDist(kp,i + 1, cKpDist.TYPE.KP));
                }
            }
            ret.add(new cKpDist(new cKp(event),1, cKpDist.TYPE.DISTANCE));
        }
        else
        {
            for (String kpid : kpls ) {
                cKp kp = event.kpFReader.getbyid(kpid);
                // Ids that no longer resolve still yield an entry, backed by an empty cKp, so the
                // entries stay aligned with kpls.
                if (kp == null) kp = new cKp(event);

                int lapcnt;
                // The first occurrence of an id gets lap 1, and each later occurrence gets the
                // previous lap plus one.
                if(lapByKp.containsKey(kpid))
                {
                    Integer lastLap = lapByKp.get(kpid);
                    lapcnt = (lastLap == null) ? 0 : lastLap + 1;
                }
                else lapcnt = 1;
                lapByKp.put(kpid,lapcnt);

                ret.add(new cKpDist(kp, lapcnt, cKpDist.TYPE.KP));
            }

            // Start and finish both use the first kp id. Because hasStFi guarantees at least one
            // id, ret is non-empty here, so the first lap entry can be retyped as START. FINISH
            // and the closing DISTANCE entry are then appended after all laps.
            cKp kp = event.kpFReader.getbyid(kpls.get(0));
            if (kp == null) kp = new cKp(event);
            ret.get(0).type = cKpDist.TYPE.START;
            ret.add(new cKpDist(kp, 1, cKpDist.TYPE.FINISH));
            ret.add(new cKpDist(kp, 1, cKpDist.TYPE.DISTANCE));
        }

        return ret;
    }

    public cDistance(){}
    public cDistance(Event event)
    {
        this();
        this.event = event;
    }

    /**
     * Unlike getKpListLaps, ids that do not resolve are skipped, and duplicates stay as repeated
     * entries. With no id_2, or with an empty kpls, every non-deleted kp is returned in reader
     * order. event.kpFReader is read without a null check, so event must be set.
     */
    @Exclude
    public List<cKp> getKpList()
    {

        List<cKp> ret = new ArrayList<>();

        if (id_2 == null || id_2.isEmpty())
        {
            for (cKp kp : event.kpFReader.list) {
                if (Objects.requireNonNullElse(kp.isdl,false)) continue;
                ret.add(kp);
            }
            return ret;
        }

        if (kpls.isEmpty())
        {
            for (cKp kp : event.kpFReader.list) {
                if (Objects.requireNonNullElse(kp.isdl,false)) continue;
                ret.add(kp);
            }
        }
        else
        {
            for (String kpid : kpls ) {
                cKp kp = event.kpFReader.getbyid(kpid);
                if (kp == null) continue;
                ret.add(kp);
            }
        }

        return ret;
    }

    /**
     * Keeps the non-deleted teams whose diid equals this distance's id_2 and sorts them by cTeam's
     * natural order. Any exception is reported through AlertET, and the teams gathered so far are
     * returned, possibly unsorted.
     */
    @Exclude
    public List<cTeam> getTeamList()
    {
        List<cTeam> ret = new ArrayList<>();

        if (event == null) return ret;
        if (event.teamFReader == null) return ret;

        try {
            for (cTeam t : event.teamFReader.list) {
                if (t.getisdl()) continue;
                if (!id_2.equals(t.diid)) continue;
                ret.add(t);
            }
            Collections.sort(ret);
        } catch (Exception ex) {
            mCommon.AlertET(null,ex,"");
        }
        return ret;
    }


    @Override
    public View AskBoxView(Context ctx) {

        View v = View.inflate(ctx, R.layout.distance_askbox,null);

        try{
            EditText distance_askbox_name = v.findViewById(R.id.distance_askbox_name);
            Button distance_askbox_kplist = v.findViewById(R.id.distance_askbox_kplist);
            CheckBox distance_askbox_isdlch = v.findViewById(R.id.distance_askbox_isdlch);

            distance_askbox_name.setText(name);
            distance_askbox_kplist.setText("список");

            // The button's tag carries the current selection. It starts as getKpList, is passed as
            // the preselection to the ordered multi-select list box, and is replaced by each
            // confirmed selection; AskBoxUpdate reads it back.
            distance_askbox_kplist.setTag(getKpList());
            distance_askbox_kplist.setOnClickListener(v0 -> new mObject_Dialogs<cKp>(ctx)
            {
                @Override
                public void callbackM(List<cKp> selected) {
                    distance_askbox_kplist.setTag(selected);
                }
            }.ListBox(event.kpFReader.list,cKp.class, mObject_Dialogs.LISTBOXTPES.SELECTMULTIORDER, (List<cKp>) distance_askbox_kplist.getTag()));

            // The checkbox is shown only when isdl is already set, so this view can clear the flag
            // but not set it.
            distance_askbox_isdlch.setChecked(isdl);
            distance_askbox_isdlch.setVisibility(isdl? View.VISIBLE : View.GONE);
        }
        catch (Exception ex) {mCommon.AlertET(ctx,ex,"AskBoxView");}
        return v;
    }

    /**
     * Deleting, and saving or deleting from the ask box, all depend on the event's edit right.
     */
    @Override
    public boolean CanBeDeleted()
    {
        return event.RCanEditEvent();
    }

    @Override
    public void AskBoxUpdate(Context ctx, View v) {
        EditText distance_askbox_name = v.findViewById(R.id.distance_askbox_name);
        Button distance_askbox_kplist = v.findViewById(R.id.distance_askbox_kplist);
        CheckBox distance_askbox_isdlch=v.findViewById(R.id.distance_askbox_isdlch);

        name = distance_askbox_name.getText().toString();

        try {
            // kpls is rebuilt from the tag's kps in their order. If the cast or the loop throws,
            // the error is reported and kpls keeps only the ids added before the failure.
            kpls = new ArrayList<>();

            ArrayList<cKp> kps = (ArrayList<cKp>) distance_askbox_kplist.getTag();
            for (cKp kp : kps)
                kpls.add(kp.id_2);
        } catch (Exception ex) {mCommon.AlertET(null,ex,"");}

        isdl = distance_askbox_isdlch.isChecked();
    }

    @Override
    public boolean AskBoxCanSave() {
        return event.RCanEditEvent();}

    @Override
    public boolean AskBoxCanDelete() {
        return event.RCanEditEvent();}


    @Override
    public String toString() {
        return name;
    }

    /**
     * Builds an xls sheet with one name row, one header row and one row per team from getTeamList.
     * It then sends the file with an ACTION_SEND intent, using a FileProvider uri whose authority
     * is the package name plus ".fileprovider". Any failure is reported through AlertET, and
     * nothing is sent.
     */
    public void Report(Context ctx)
    {
        try
        {
            DateFormat df = new SimpleDateFormat(ctx.getString(R.string.time_format_sf), Locale.ROOT);
            mExcel xls = new mExcel(ctx);
            xls.Create();

            List<cKpDist> kpDist_list = getKpListLaps();

            xls.writerowfile(Arrays.asList("название дистанции:","",getname()));

            // Rows are built as ';'-joined text and split back into cells, so every free-text
            // value has ';' replaced by a space to keep columns aligned. String.split drops
            // trailing empty strings, so a row whose last cells are empty has fewer cells than the
            // header.
            StringBuilder line = new StringBuilder("номер команды/участника;имя команды/участника;");
            line.append("время дистанции;сумма штрафов;");

            // Each kp lap adds five columns prefixed with its name, matching the five cells
            // written per lap below: duration, inTime, outTime, penalty sum and otlist intervals.
            for (cKpDist kp : kpDist_list)
            {
                String kpName = kp.getName().replace(";", " ");
                line.append(String.format("%s: время ТК;%s: время начало;%s: время окончание;%s: штрафы ТК;%s: отсечки Т;", kpName, kpName, kpName, kpName, kpName));
            }
            line.append("Примечания;Ошибки;Штрафы расшифровка");
            xls.writerowfile(Arrays.asList(line.toString().split(";")));

            for (cTeam team : getTeamList()) {

                line.setLength(0);
                StringBuilder linememo = new StringBuilder();
                StringBuilder lineerrors = new StringBuilder();
                StringBuilder linepen = new StringBuilder();
                // The last action supplies the whole-distance duration and penalty sum, and its
                // halfPenalties fill the breakdown column. An empty list throws here and ends the
                // whole report through the catch.
                List<cKpDistActions> pActionsListLaps = team.getActions(this);
                cAction pAction = pActionsListLaps.get(pActionsListLaps.size() - 1).action;
                line.append(String.format(Locale.ROOT,"%s",team.name.replace(";"," "))).append(";");
                line.append(String.format(Locale.ROOT,"%s",team.getmembersstring().replace(";"," "))).append(";");
                line.append(String.format(Locale.ROOT,"%s",df.format(pAction.durationT()))).append(";");
                line.append(String.format(Locale.ROOT,"%d",pAction.getpenalties())).append(";");

                // Penalties whose definition is missing or deleted are left out; the rest are
                // written as skey-name: count, separated by commas.
                for (cHalfPenalties p : pAction.halfPenalties)
                {
                    cPenalties pp = event.penaltiesFReader.getbyid(p.pnid);
                    if (pp == null) continue;
                    if (pp.isdl) continue;
                    if (linepen.length() != 0) linepen.append(",");
                    linepen.append(pp.skey).append("-").append(pp.name).append(": ").append(p.coun);
                }

                for (cKpDistActions pActions : pActionsListLaps) {
                    pAction = pActions.action;
                    // A missing in time or out time writes нет instead of a time; the duration
                    // cell needs both.
                    if ((pAction.inTime == null) || (pAction.outTime == null)) line.append("нет").append(";"); else line.append(df.format(pAction.durationT())).append(";");
                    if (pAction.inTime == null) line.append("нет").append(";"); else line.append(df.format(pAction.inTime)).append(";");
                    if (pAction.outTime == null) line.append("нет").append(";"); else line.append(df.format(pAction.outTime)).append(";");
                    line.append(String.format(Locale.ROOT,"%d",pAction.getpenalties())).append(";");
                    StringBuilder otsh = new StringBuilder();
                    // All otlist intervals share one cell, one per line, written as in-out =
                    // duration, with нет for an interval that has no out time.
                    for (cOtcsech o : pAction.otlist)
                    {
                        if (otsh.length() != 0) otsh.append("\n");
                        otsh.append(df.format(o.intime)).append("-").append(o.outtime == null ? "нет" : df.format(o.outtime)).append(" = ").append(df.format(mCommon.getDateFromMilli(o.duration())));
                    }
                    line.append(String.format(Locale.ROOT,"%s",otsh)).append(";");

                    // A comma is added only when the text so far and the new memo are both
                    // non-empty, so actions without memos add no stray commas; errors are joined
                    // the same way.
                    if (linememo.length() != 0 && !pAction.memo.isEmpty()) linememo.append(",");
                    linememo.append(String.join(",",pAction.memo).replace(";", " "));
                    if (lineerrors.length() != 0 && !pAction.errorslist.isEmpty()) lineerrors.append(",");
                    lineerrors.append(String.join(",",pAction.errorslist).replace(";", " "));
                }

                line.append(linememo).append(";");
                line.append(lineerrors).append(";");

                line.append(linepen).append(";");

                xls.writerowfile(Arrays.asList(line.toString().split(";")));
            }

            // Close writes the sheet under the name report.xls and returns the file that is shared
            // below.
            File file = xls.Close("report.xls");

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Отчет по дистанции: " + name + ".xls");
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName()  + ".fileprovider", file));
            ctx.startActivity(sendIntent);

        }
        catch (Exception ex)
        {
            mCommon.AlertET(ctx,ex,"");
        }
    }

}
