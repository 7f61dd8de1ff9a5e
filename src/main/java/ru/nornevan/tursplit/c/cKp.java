/*
 * Models a control point of an event, stored as a Firestore document under the event's "K"
 * collection. Its attempts (cAction) are kept in a child collection that Read opens and Stop
 * closes. The counting and lookup methods scan those attempts by their deleted, started and
 * finished state. AskBoxView fills an edit form and wires dialogs for splits, judges and
 * penalties, and AskBoxUpdate copies the form back into the fields; penalties link to a KP through
 * their own kpls lists, not through a field here. Report turns the loaded attempts into a
 * spreadsheet and shares it. The owning event must be set before most methods run.
 */
package ru.nornevan.tursplit.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torvenex.for_ev_a.mlib.ListHelper;
import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.torvenex.for_ev_a.mlib.mUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.Query;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.nornevan.tursplit.Base;
import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.mExcel;

/**
 * Class для описания контрольных пунктов
 */
public class cKp
        extends mFireStoreDocument
        implements mObject.mObject_hasAskBox {

    @PropertyName("nm")
    public String name;
    /**
     * Ids of the users allowed to judge at this KP, matched against mUser.getid in isJudje.
     */
    @PropertyName("jlst")
    public List<String> jlst = new ArrayList<>();

    @Exclude
    public final mFireStoreCollection<cAction> actionList;

    /**
     * Control time stored in whole seconds, shown in the form as minutes-seconds.
     */
    @PropertyName("kv")
    public int kvsc;                                      //КВ в секундах
    @Exclude
    public int sredKV;                                    //Среднее КВ

    @Exclude
    public boolean isRead;

    @Exclude
    public Event cevent;                                  //Cобытие

    @PropertyName("lp")
    public int laps;                                      //Кол-во кругов

    @PropertyName("ln")
    public int lins;                                      //Кол-во реек

    @PropertyName("nf")
    public boolean nofinish;                              //КП без финиша


    /**
     * Split points for this KP; their names become extra header columns in Report.
     */
    @PropertyName("zs")
    public List<cKp_Zasechki> zasl = new ArrayList<>();   // Засечки(сплиты) для КП

    public cKp() {
        // The attempt collection gets a cAction tied to this KP as its template, so the attempts
        // it handles point back here.
        actionList = new mFireStoreCollection<>(new cAction(this));
    }

    public cKp(Event cevent) {
        this();
        this.cevent = cevent;
    }

    @Override
    public CollectionReference collectionReference() {
        // Needs cevent set; KP documents live in subcollection "K" of the event document named by
        // the event's id_2.
        return cevent.collectionReference().document(cevent.id_2).collection("K");
    }


    /**
     * Returns the first non-deleted attempt whose lap equals Circ and whose team id matches;
     * NullEquals also matches two null ids. When none fits, it returns a new cAction built for
     * this KP, team and lap, so the result is never null.
     */
    public cAction findAction(cTeam team, int Circ) {

        cAction action = null;

        for (cAction a : actionList.list) {
            if (!a.getisdl()) {
                if (Circ == a.lap) if (mCommon.NullEquals(team.getid(), a.tmid)) {
                    action = a;
                    break;
                }
            }
        }
        return action==null ? new cAction(this, team, Circ) : action ;
    }

    @Exclude
    public int usedLines() {
        if (actionList == null) return 0;

        int acc=0;
        for (cAction action : actionList.list) {
            // Counts the lines in use: attempts that have started, have not finished and hold a
            // nonzero line.
            if (!action.hasfinished() && (action.line!=0)) if (action.hasstarted()) {
                acc++;
            }
        }
        return acc;
    }

    @Exclude
    public int inActionCount() {
        int acc=0;
        for (cAction action : actionList.list) {
            // Attempts in progress: not deleted, started and not yet finished.
            if (!action.isdl) if (!action.hasfinished()) if (action.hasstarted()) {
                acc++;
            }
        }
        return acc;
    }

    @Exclude
    public int cmTeamCount() {
        int acc=0;
        for (cAction action : actionList.list) {
            // Counts every non-deleted attempt that has started, whether finished or not.
            if (!action.isdl)  if (action.hasstarted()) {
                acc++;
            }
        }
        return acc;
    }

    @Exclude
    public int lapsCount() {
        // A lap count of zero or below means one lap: laps=0 gives 1, laps=3 gives 3.
        if (laps > 1) return laps;
        return 1;
    }

    @Exclude
    public boolean isJudje(mUser user) {
        for (String jid : jlst) {
            if (jid.equals(user.getid())) return true;
        }
        return false;
    }

    @Exclude
    public List<cPenalties> getPenaltiesList() {
        List<cPenalties> outlist = new ArrayList<>();
        // Keeps the event penalties whose kpls list holds this KP's id, in the order of the event
        // list.
        for (cPenalties penalties : cevent.penaltiesFReader.list) {
            if (penalties.kpls.contains(this.getid())) {
                outlist.add(penalties);
            }
        }
        return outlist;
    }

    @SuppressLint("InflateParams")
    @Override
    public View AskBoxView(Context context) {

        View promptview = LayoutInflater.from(context).inflate(R.layout.kp_askbox, null);

        EditText et_kpname = (promptview.findViewById(R.id.promptskp_name));
        EditText et_kpkv = (promptview.findViewById(R.id.promptskp_kv));
        EditText et_kplines = (promptview.findViewById(R.id.promptskp_lines));
        EditText et_kplaps = (promptview.findViewById(R.id.promptskp_laps));
        TextView promptskp_zas = (promptview.findViewById(R.id.promptskp_zas));
        TextView promptskp_bselectjudje = (promptview.findViewById(R.id.promptskp_bselectjudje));
        TextView promptskp_bselectpenalt = (promptview.findViewById(R.id.promptskp_bselectpenalt));
        CheckBox cb_kp_nofinish = (promptview.findViewById(R.id.promptskp_nofinish));
        CheckBox cb_kp_isdlch = (promptview.findViewById(R.id.promptskp_isdlch));

        et_kpname.setText(name);
        // Shows kvsc as minutes-seconds without zero padding: 125 gives "2-5", which AskBoxUpdate
        // parses back to 125.
        et_kpkv.setText(String.format(Locale.ROOT,"%d-%d", kvsc/60, kvsc%60));
        et_kplines.setText(String.format(Locale.ROOT,"%d", lins));
        et_kplaps.setText(String.format(Locale.ROOT,"%d", laps));

        promptskp_zas.setText(zasl.isEmpty() ? "Нажмите чтобы выбрать засечки(сплит)" : zasl.toString());
        promptskp_zas.setOnClickListener((e) -> {
            new mObject_Dialogs<cKp_Zasechki>(context) {
                @Override
                public void callbackS(cKp_Zasechki obj) {
                    zasl = new ArrayList<>();
                    zasl.addAll(rowAdapter.tlist);
                    promptskp_zas.setText(zasl.isEmpty() ? "Нажмите чтобы выбрать засечки(сплит)" : zasl.toString());
                }
            }.ListBox(
                    zasl,
                    cKp_Zasechki.class,
                    mObject_Dialogs.LISTBOXTPES.EDIT,
                    null);
        });

        promptskp_zas.setOnClickListener((e) -> {
            new mObject_Dialogs<cKp_Zasechki>(context) {
                @Override
                public void callbackS(cKp_Zasechki obj) {
                    zasl = new ArrayList<>();
                    zasl.addAll(rowAdapter.tlist);
                    promptskp_zas.setText(zasl.isEmpty() ? "нажмите для добавления" : zasl.toString());
                }
            }.ListBox(
                    zasl,
                    cKp_Zasechki.class,
                    mObject_Dialogs.LISTBOXTPES.EDIT,
                    null);
        });

        // назначение судей
        promptskp_bselectjudje.setText(
                new ListHelper().getListString(jlst, mUser.uList,
                        "нажмите чтобы выбрать судей"));
        // The judge choices are the users named by the keys of the event's rulmap; the callback
        // replaces jlst with the ids of the chosen users.
        promptskp_bselectjudje.setOnClickListener((X) -> {
            new mObject_Dialogs<mUser>(context) {
                @Override
                protected void callbackM(List<mUser> tlist) {
                    jlst = new ListHelper<mUser>().getListId(tlist);
                    promptskp_bselectjudje.setText(
                            new ListHelper().getListString(jlst, mUser.uList,
                                    "нажмите чтобы выбрать судей"));
                }
            }.DropDownMenuMulti(
                    new ListHelper<mUser>().getList(ListHelper.getListFromMapK(cevent.rulmap), mUser.uList),
                    new ListHelper<mUser>().getList(jlst, mUser.uList));
        });

        // штрафы
        promptskp_bselectpenalt.setText(
                new ListHelper().getListString(getPenaltiesList(),
                        "нажмите чтобы выбрать штрафы"));
        promptskp_bselectpenalt.setOnClickListener((X) -> {

            // The current selection is taken once, when the dialog opens, to preselect its items.
            List<cPenalties> selectedPenalt = getPenaltiesList();

            new mObject_Dialogs<cPenalties>(context) {
                @Override
                protected void callbackM(List<cPenalties> tlist) {

                    // The kpls lists of the event's penalties change here. A chosen penalty gains
                    // this KP id once, with no duplicates. Every other penalty loses it. Each
                    // penalty that changed is written. A new KP gets its id here first.
                    Reference();
                    for (cPenalties pen : cevent.penaltiesFReader.list) {

                        // если нужно добавить
                        if (tlist.contains(pen)) {
                            if (!pen.kpls.contains(cKp.this.getid())) {
                                pen.kpls.add(cKp.this.getid());
                                pen.Write();
                            }
                        } else if (pen.kpls.remove(cKp.this.getid())) {
                            pen.Write();
                        }
                    }

                    promptskp_bselectpenalt.setText(
                            new ListHelper().getListString(getPenaltiesList(),
                                    "нажмите чтобы выбрать штрафы"));
                }
            }.DropDownMenuMulti(
                    cevent.penaltiesFReader.list,
                    selectedPenalt);
        });

        cb_kp_nofinish.setChecked(this.nofinish);
        // The deleted checkbox shows only for a KP already marked deleted, so the form can restore
        // a KP but not delete one; while hidden it stays unchecked and AskBoxUpdate writes false.
        cb_kp_isdlch.setChecked(this.isdl);
        cb_kp_isdlch.setVisibility(this.isdl ? View.VISIBLE : View.GONE);

        // Without edit rights every input is disabled, in line with AskBoxCanSave and
        // AskBoxCanDelete.
        if (!cevent.RCanEditEvent()) {
            et_kpname.setEnabled(false);
            et_kpkv.setEnabled(false);
            et_kplines.setEnabled(false);
            et_kplaps.setEnabled(false);
            promptskp_zas.setEnabled(false);
            promptskp_bselectjudje.setEnabled(false);
            promptskp_bselectpenalt.setEnabled(false);
            cb_kp_nofinish.setEnabled(false);
            cb_kp_isdlch.setEnabled(false);
        }

        return promptview;
    }

    @Override
    public void AskBoxUpdate(Context context, View view) {

        EditText et_kpname = (view.findViewById(R.id.promptskp_name));
        EditText et_kpkv = (view.findViewById(R.id.promptskp_kv));
        EditText et_kplines = (view.findViewById(R.id.promptskp_lines));
        EditText et_kplaps = (view.findViewById(R.id.promptskp_laps));

        CheckBox cb_kp_nofinish = (view.findViewById(R.id.promptskp_nofinish));
        CheckBox cb_kp_isdlch = (view.findViewById(R.id.promptskp_isdlch));


        // An empty name ends the update at once, so no field changes at all.
        if (et_kpname.getText().toString().isEmpty()) {
            return;
        }
        name = et_kpname.getText().toString();

        if (!et_kpkv.getText().toString().isEmpty()) {
            String t_str = et_kpkv.getText().toString();
            // Dot, comma and space all act as the separator: "2.30" becomes "2-30" and gives 150
            // seconds, while "90" with no separator is read as 90 seconds.
            String s = t_str.replace(".", "-").replace(",", "-").replace(" ", "-");

            // Text that is no time, e.g. "2." with no seconds, leaves kvsc as it was.
            try {
            if (s.contains("-")) {
                List<String> ts = Arrays.asList(s.split("-"));
                // Only the first two parts count: "1-2-3" gives 62 seconds.
                kvsc = (Integer.parseInt(ts.get(0)) * 60 + Integer.parseInt(ts.get(1)));
            } else kvsc = Integer.parseInt(s);
            } catch (NumberFormatException | IndexOutOfBoundsException ignored) {}

        }
        if (!et_kplines.getText().toString().isEmpty()) {
            lins = Integer.parseInt(et_kplines.getText().toString());
        }
        if (!et_kplaps.getText().toString().isEmpty()) {
            laps = Integer.parseInt(et_kplaps.getText().toString());
        }
        nofinish = cb_kp_nofinish.isChecked();
        isdl = cb_kp_isdlch.isChecked();
    }

    @Override
    @Exclude
    public boolean AskBoxCanDelete()
    {
        return  cevent.RCanEditEvent();
    }

    @Override
    @Exclude
    public boolean AskBoxCanSave()
    {
        return  cevent.RCanEditEvent();
    }


    //проверка на возможность инициировать новые попытки
    @Exclude
    public boolean RCanDoKP() {

        // если владелец событи или администратор то завсегда да
        Event.ROLES role = cevent.CurRole();
        // Roles A and V may always start attempts and N never may; any other role must be listed
        // in jlst.
        if ((role == Event.ROLES.A) || (role == Event.ROLES.V)) {
            return true;
        }

        // если никто так что просто возвращаем false
        if (role == Event.ROLES.N) {
            return false;
        }

        return  isJudje(mUser.currentUser);
    }



    @Exclude
    public boolean hasUnstarted() {

        for (cAction action : actionList.list) {
            // True when any loaded attempt has not started.
            if (!action.hasstarted()) return true;
        }

        return false;
    }


    @Exclude
    public cDistance getDistance() {
        cDistance distance = null;

        // Distances without an id are skipped. A KP on exactly one distance gets that distance; on
        // several, or on none, it gets the first distance of the event list, so that list must not
        // be empty.
        for (cDistance d1 : cevent.diFReader.list) {
            if ((d1.getid() == null)) continue;
            if (d1.kpls.contains(this.id_2)) {
                if (distance == null) distance = d1;
                else {
                    // если нашли ещё
                    distance = cevent.diFReader.list.get(0);
                    break;
                }
            }
        }

        //если не было назначено ни на одну дистанцию
        if (distance == null) distance = cevent.diFReader.list.get(0);

        return distance;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void getFValueExtra(mFireStoreDocument document, DocumentSnapshot documentSnapshot) {
        ((cKp) document).cevent=this.cevent;
    }

    @Override
    public boolean CanBeDeleted() {
        return  cevent.RCanEditEvent();
    }

    public void Read() {
        // isRead pairs Read with Stop: a repeated call does nothing until the other one has run.
        if (isRead) return;
        // Only attempts whose stored "dl" flag is false are loaded, so actionList.list holds live
        // attempts.
        Query query = actionList.dummyE.collectionReference().whereEqualTo("dl", false);
        actionList.Read(query, "query: isdl = false");
        isRead=true;
    }

    public void Stop() {
        if (!isRead) return;
        actionList.Stop();
        isRead=false;
    }

    public void Report(Context context) {

        try {

            SimpleDateFormat SDF = new SimpleDateFormat(context.getString(R.string.time_format_sf), Locale.ROOT);

            mExcel excfile = new mExcel(context);
            excfile.Create();

            boolean nopenaltis = true;
            boolean nootsecli = true;

            // The pause columns, and the penalty column, appear only if at least one non-deleted
            // attempt has pauses or half penalties.
            for (cAction action : actionList.list) {
                if (action.isdl) continue;
                if (nootsecli) if (!action.otlist.isEmpty()) nootsecli = false;
                if (nopenaltis) if (!action.halfPenalties.isEmpty()) nopenaltis = false;
            }

            StringBuilder sb = new StringBuilder(
                    "№;номер команды;участники;круг;нитка;начало работы;окончание работы;время работы;снятие;" +
                            "Премии/Штрафы(балы);Премии/Штрафы(секунды);");

            if (!zasl.isEmpty()) {
                for (cKp_Zasechki zasechki: zasl) {
                    sb.append(zasechki.name).append(";");
                }
            }

            if (!nopenaltis) {
                sb.append("Премии/Штрафы").append(";");
            }

            sb.append("примечание;ошибки;");

            if (!nootsecli) {
                sb.append("Отсечка: начало").append(";").
                        append("Отсечка: конец").append(";").
                        append("Отсечка: время").append(";");
            }

            // Each row is built as semicolon-joined text and split back into cells; String.split
            // drops trailing empty strings, so empty cells at the end of a row are not written.
            excfile.writerowfile(Arrays.asList(sb.toString().split(";")));

            // Row numbers start at 1 and count only written rows, so skipped attempts leave no
            // gaps.
            int cntRows = 1;
            for (cAction action : actionList.list) {

                if (action.isdl) continue;

                cTeam team = action.getTeam();
                // Attempts whose team is missing or deleted get no row.
                if (team == null) continue;
                if (!team.isdl) {

                    sb.setLength(0);
                    sb.append(String.format(Locale.ROOT, "%d", cntRows++)).append(";");
                    sb.append(String.format(Locale.ROOT, "%s", team.name)).append(";");
                    sb.append(String.format(Locale.ROOT, "%s", team.getmembersstring())).append(";");
                    sb.append(String.format(Locale.ROOT, "%d", action.lap)).append(";");
                    sb.append(String.format(Locale.ROOT, "%d", action.line)).append(";");

                    if (action.inTime == null) {
                        sb.append("нет").append(";");
                    } else {
                        sb.append(SDF.format(action.inTime)).append(";");
                    }

                    if (action.outTime == null) {
                        sb.append("нет").append(";");
                    } else {
                        sb.append(SDF.format(action.outTime)).append(";");
                    }

                    if ((action.inTime != null) &&
                            (action.outTime != null)) {
                        sb.append(Base.getDelayT(action.duration())).append(";");
                    } else {
                        sb.append("нет").append(";");
                    }

                    sb.append(action.DECISION_TYPES_Description(action.trudecision())).append(";");
                    sb.append(String.format(Locale.ROOT, "%d", action.getpenalties())).append(";");
                    sb.append(String.format(Locale.ROOT, "%d", action.penaltiDurInS())).append(";");

                    StringBuilder ssb = new StringBuilder();
                    // Each split cell holds the time between two neighbouring points of the full
                    // list, starting from its first point.
                    List<Date> dates = action.getZasFullList();                                  //список времён засечек
                    if (dates != null) {
                        Date d0 = dates.get(0);
                        for (int i = 1; i < dates.size(); i++) {                                   //цикл по времени засечек

                            Date d1 = dates.get(i);

                            if ((d1 == null) || (d0 == null))     //засечка отсутствует
                            {
                                ssb.append(" -- / -- ").append(";");
                            } else {
                                // Pauses that begin strictly between the two points are
                                // subtracted: points 10:00:00 and 10:05:00 with a 60 s pause
                                // starting 10:02:00 give 240000 ms, which getDelayT formats.
                                long per = d1.getTime() - d0.getTime();

                                for (cOtcsech otsech : action.otlist) {
                                    //если это отсечка находится между этими точками
                                    if (otsech.intime.after(d0) && (otsech.intime.before(d1))) per -= otsech.duration();  // вычитаем время отсечки
                                }
                                ssb.append(Base.getDelayT(per)).append(";");
                            }

                            // The window always moves on, so a null point blanks the split before
                            // it and the split after it.
                            d0 = d1;
                        }
                    }
                    sb.append(ssb);

                    StringBuilder spenlt = new StringBuilder();
                    for (cHalfPenalties hp : action.halfPenalties) {
                        // Each penalty line reads "skey-name: coun", with lines in one cell joined
                        // by newlines; penalties missing from the event or deleted are left out.
                        cPenalties pn = cevent.penaltiesFReader.getbyid(hp.pnid);
                        if (pn != null && !pn.isdl) {
                            if (spenlt.length() != 0) spenlt.append("\n");
                            spenlt.append(pn.skey).append("-").append(pn.name).append(": ").append(hp.coun);
                        }
                    }

                    // The penalty cell is written only when the header has that column, which
                    // keeps later cells aligned.
                    if (!nopenaltis)
                        sb.append(spenlt).append(";");

                    sb.append(String.format(Locale.ROOT, "%s", action.memo)).append(";");
                    sb.append(String.format(Locale.ROOT, "%s", action.errorslist)).append(";");

                    if (!nootsecli) {
                        StringBuilder ssbi = new StringBuilder();
                        StringBuilder ssbo = new StringBuilder();
                        StringBuilder ssbd = new StringBuilder();
                        // Each pause adds one line to each of the three cells, so start, end and
                        // length line up within the row.
                        for (cOtcsech otsech : action.otlist) {
                            if (ssbi.length() != 0) ssbi.append("\n");
                            if (ssbo.length() != 0) ssbo.append("\n");
                            if (ssbd.length() != 0) ssbd.append("\n");
                            ssbi.append(SDF.format(otsech.intime));
                            // A pause still open has no end yet.
                            ssbo.append(otsech.outtime == null ? "нет" : SDF.format(otsech.outtime));
                            ssbd.append(Base.getDelayT(otsech.duration()));
                        }
                        sb.append(ssbi).append(";");
                        sb.append(ssbo).append(";");
                        sb.append(ssbd).append(";");
                    }

                    excfile.writerowfile(Arrays.asList(sb.toString().split(";")));

                }

            }

            // The file is shared through the app's FileProvider, whose authority is the package
            // name plus ".fileprovider".
            File file = excfile.Close("report.xls");

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Отчет по тк: " + name + ".xls");
            share.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".fileprovider",
                            file));
            context.startActivity(share);

        } catch (Exception e) {
            // Any failure, in building the spreadsheet or in sharing it, is shown in an alert
            // instead of being thrown.
            mCommon.AlertET(context, e, "");
        }
    }

}
