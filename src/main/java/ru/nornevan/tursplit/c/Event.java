/*
 * Models one event document in the Firestore collection "E", whose fields are stored under short
 * keys, and owns four child-collection readers that Read starts and Stop stops. Both Read and Stop
 * return at once while the id is null or empty, so the id must be set first. The current user's
 * role is derived from creatorUserID, rulmap and mUser.MasterState, and it gates editing and the
 * dialog AskBox opens. Static helpers create default events and run DeleteISDL over events and
 * their children. AcceptInvite consumes an invite id carried by a Share, and FillMainView renders
 * a list row, including presence data that arrives in a callback.
 */
package ru.nornevan.tursplit.c;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mFireStore;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DialogsFragment;
import com.torvenex.for_ev_a.mlib.mUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.Query;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.fragments.EventFragmnet;

public class Event extends mFireStoreDocument {
    /**
     * Declaration order matters because AcceptInvite compares roles with compareTo. For example, a
     * user holding J (ordinal 3) who is invited as A (ordinal 2) gets compareTo 1, so A is
     * written, while an invite for a later role leaves the held role alone.
     */
    public enum ROLES { M, V, A, J, S, P, N;}

    /**
     * T is the default for new events and for missing or unparsable stored values, and S is the
     * type isSorevnovanie tests for.
     */
    public enum EVENTTYPES {S ,T}

    @PropertyName("nm")
    public String name;

    @PropertyName("cr")
    public String creatorUserID;

    @PropertyName("pv")
    public int penaltiesValue;

    @PropertyName("pl")
    public String place;

    @PropertyName("wc")
    public boolean webCastAllowed;

    @PropertyName("wp")
    public String webCastPassword;

    /**
     * Keys are user ids and values are role letters that ROLES_Value parses. AcceptInvite changes
     * single entries through the dotted path "rm.<userId>".
     */
    @PropertyName("rm")
    public Map<String, String> rulmap = new HashMap<>();
            
    /**
     * The readers are excluded from the stored document, and each is built on a child object that
     * refers back to this event.
     */
    @Exclude
    final public mFireStoreCollection<cTeam> teamFReader = new mFireStoreCollection<>(new cTeam(this));
    @Exclude
    final public mFireStoreCollection<cDistance> diFReader = new mFireStoreCollection<>(new cDistance(this));
    @Exclude
    final public mFireStoreCollection<cKp> kpFReader = new mFireStoreCollection<>(new cKp(this));
    @Exclude
    final public mFireStoreCollection<cPenalties> penaltiesFReader = new mFireStoreCollection<>(new cPenalties(this));

    @PropertyName("de")
    public Date dateEnd;

    @PropertyName("db")
    public Date dateBeg;

    /**
     * Stored as the enum constant's name, and getEventType parses it back.
     */
    @PropertyName("tp")
    public String eventType = EVENTTYPES.T.toString();

    @Override
    public CollectionReference collectionReference() {
        return mFireStore.getInstance().getCollectionByName("E");
    }

    /**
     * Both dates start at the construction time rather than null.
     */
    public Event() {
        dateBeg = new Date();
        dateEnd = new Date();
    }

    static public void CleanAllISDL(final Context context) {
        mCommon.Log("Flow", "Event.CleanAllISDL");
        // Nothing is deleted unless the user confirms the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Удаление")
                .setMessage("Вы уверены, что хотите продолжить?")
                .setPositiveButton(android.R.string.yes, (di, i) -> {

                    // Runs DeleteISDL on the event collection itself before the per-event cleanup
                    // below.
                    new mFireStoreCollection<>(new Event()).DeleteISDL();

                    // для каждого неудалённого события чистим его вложенные коллекции
                    mFireStoreCollection<Event> eventReader = new mFireStoreCollection<Event>(new Event()) {
                        @Override
                        public void callBack(Event e) {
                            if (e == null) return;
                            e.CleanISDL(context);
                        }
                    };
                    // Set before Read so that it applies to the query issued next.
                    eventReader.once = true;
                    // Only events whose dl field is false are read, and each one runs CleanISDL on
                    // its child collections; null callbacks are skipped.
                    eventReader.Read(eventReader.dummyE.collectionReference().whereEqualTo("dl", false), "query: isdl = false");
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * A null role maps silently to N. Any other string that is not a constant name, such as "X",
     * raises an alert through AlertET and also yields N.
     */
    public static ROLES ROLES_Value(String role) {
        if (role == null) return ROLES.N;
        try {
            return ROLES.valueOf(role);
        } catch (Exception e) {
            mCommon.AlertET(null, e, "ROLES_Value");
        }
        return ROLES.N;
    }

    /**
     * P, N and null all map to the same "no rights" label.
     */
    public static String ROLES_Text(ROLES role) {
        if (role == null) return "Нет прав";
        switch (role) {
            case M:
                return "Мастер";
            case V:
                return "Владелец";
            case A:
                return "Администратор";
            case S:
                return "Секретарь";
            case J:
                return "Судья";
        }
        return "Нет прав";
    }

    /**
     * Same fallback scheme as ROLES_Value, but the default is T.
     */
    public static EVENTTYPES EVENTTYPES_Value(String eventTypeS) {
        if (eventTypeS == null) return EVENTTYPES.T;
        try {
            return EVENTTYPES.valueOf(eventTypeS);
        } catch (Exception e) {
            mCommon.AlertET(null, e, "EVENTTYPES_Value");
        }
        return EVENTTYPES.T;
    }

    /**
     * Starts reads of all four child collections, each restricted to documents with dl equal to
     * false.
     */
    public void Read() {
        mCommon.Log("Flow", "Event.Read: "+System.identityHashCode(this) +", " + this);
        if (id_2 == null || id_2.isEmpty()) return;
        Query query = kpFReader.dummyE.collectionReference().whereEqualTo("dl", false);
        kpFReader.Read(query, "query: isdl = false");
        Query query2 = diFReader.dummyE.collectionReference().whereEqualTo("dl", false);
        diFReader.Read(query2, "query: isdl = false");
        // Checked right after starting the distance read. If the list has no entry with the empty
        // id at that moment, a synthetic "all in order" distance is added, and Share leaves di out
        // for that entry.
        if (diFReader.getbyid("") == null)
            {
                cDistance c = new cDistance(this);
                c.setid("");
                c.name = "все тк по порядку";
                diFReader.list.add(c);
            }
        Query query3 = teamFReader.dummyE.collectionReference().whereEqualTo("dl", false);
        teamFReader.Read(query3, "query: isdl = false");
        Query query4 = penaltiesFReader.dummyE.collectionReference().whereEqualTo("dl", false);
        penaltiesFReader.Read(query4, "query: isdl = false");
        // Requests every rulmap user that uList does not yet contain, so that userString can show
        // their names. The check builds an mUser from the id alone.
        for (Map.Entry<String, String> me: rulmap.entrySet())
            if (!mUser.uList.list.contains(new mUser(me.getKey())))
                mUser.uList.ReadByIdOnce(me.getKey());
    }

    /**
     * Any exception is caught and shown through AlertET rather than propagated.
     */
    public void Stop() {
        try {
            mCommon.Log("Flow", "Event.Stop: "+System.identityHashCode(this) +", " + this);
            if (id_2 == null || id_2.isEmpty()) return;
            // Each loaded item is stopped before the reader that owns the list.
            for (cKp k:kpFReader.list) k.Stop();
            kpFReader.Stop();
            diFReader.Stop();
            teamFReader.Stop();
            penaltiesFReader.Stop();
        }
        catch (Exception e) {
            mCommon.AlertET(null, e, "Event.Stop()");
        }
    }

    @Exclude
    public EVENTTYPES getEventType() {
        return EVENTTYPES_Value(eventType);
    }

    /**
     * Only users accepted by isAnyone get the dialog. The cast requires the context to be an
     * AppCompatActivity.
     */
    public void AskBox(Context context) {
        if (!isAnyone(mUser.currentUser)) return;
        EventFragmnet fragment = new EventFragmnet();
        fragment.Init(context, this, mObject_DialogsFragment.TYPES.FULLSCREEN);
        FragmentTransaction ft = ((AppCompatActivity)context)
                .getSupportFragmentManager()
                .beginTransaction();
        fragment.show(ft, "123");
    }

    @Exclude
    public Date getdbeg() {
        // For T events the start is reported as Date(Long.MAX_VALUE) instead of the stored
        // dateBeg, and FillMainView formats that value as well.
        if (getEventType() == EVENTTYPES.T) return new Date(Long.MAX_VALUE);
        return dateBeg;
    }

    @Exclude
    public Date getdend() {
        return dateEnd;
    }

    /**
     * Returns true for a positive MasterState, for the creator, or for a stored role of J, S, A or
     * V. Stored M, P, N or no entry returns false.
     */
    @Exclude
    public boolean isAnyone(mUser u) {
        if (u == null) return false;
        if (mUser.MasterState() > 0) return true;
        if (creatorUserID.equals(u.id_2)) return true;
        String role = rulmap.get(u.id_2);
        if (role == null) return false;
        switch (role) {
            case "J":
            case "S":
            case "A":
            case "V":
                return true;
        }
        return false;
    }

    /**
     * Builds "name - role label" pairs joined by ", ", skipping the creator and any role outside
     * J, S, A and V. For example, with the creator u0 and rulmap {u0:"V", u1:"A", u2:"P"}, only u1
     * is listed, as "<u1 name> - Администратор".
     */
    public String userString() {
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, String> me: rulmap.entrySet()) {
            if (me.getKey().equals(creatorUserID)) continue;
            switch (me.getValue()) {
                case "J":
                case "S":
                case "A":
                case "V":
                {
                    if (str.length() != 0) str.append(", ");
                    str.append(mUser.getNameById(me.getKey())).append(" - ").append(ROLES_Text(ROLES_Value(me.getValue())));}
            }
        }
        return str.toString();
    }

    /**
     * S events show their stored name. T events carry the owner's user id as their document id
     * (see CreateDefaultEvent), so the id is resolved to a user name.
     */
    @Exclude
    public String getDisplayName() {
        if (mUser.currentUser == null) return "";
        if (id_2 == null) return "";
        if (isSorevnovanie())
            return name;
        if (id_2.equals(mUser.currentUser.id_2))
            return "Мои Тренировки";
        mUser u = mUser.uList.getbyid(id_2);
        // An owner who is not yet loaded is requested and shown with a placeholder until a later
        // call finds them.
        if (u == null) {
            mUser.uList.ReadByIdOnce(id_2);
            return "Тренировки: " + " -- / -- ";
        }
        else if (u.name == null || u.name.isEmpty())
            return "Тренировки: " + u.mail;
        else return "Тренировки: " + u.name;
    }

    /**
     * Uses the user id as the document id, and sets tp and cr in one batch that is committed
     * before the sample children are written.
     */
    static public void CreateDefaultEvent(Context context, String user) {
        Event e = new Event();
        e.setid(user);
        mFireStore instance = mFireStore.getInstance();
        instance.StartBatch();
        e.SetProperty("tp", EVENTTYPES.T.toString());
        e.SetProperty("cr", user);
        instance.CommitBatch(context);

        // две команды и ТК для примера
        cTeam t = new cTeam(e);
        t.name = "1";
        t.memb.add("Иванов Иван Иванович");
        t.Write();

        cTeam t2 = new cTeam(e);
        t2.name = "2";
        t2.memb.add("Петров Петр Петрович");
        t2.Write();

        cKp k = new cKp(e);
        k.name = "Тк для Примера";
        k.Write();
    }

    /**
     * Returns an unsaved S event with no id set.
     */
    static public Event CreateDeafaultS(String user) {
        Event e = new Event();
        e.creatorUserID = user;
        e.eventType = EVENTTYPES.S.toString();
        return e;
    }

    public void AcceptInvite(final Context context, Share share) {
        if (share == null) return;
        if (share.ii == null) return;
        // Ignores shares that point at a different event.
        if (!id_2.equals(share.ei)) return;
        final String invId = share.ii;
        mFireStoreCollection<cInvite> inviteReader = new mFireStoreCollection<cInvite>(new cInvite(this, null, null)) {
            @Override
            public void callBack(cInvite inv) {
                super.callBack(inv);
                if (inv == null) return;
                ROLES my = ROLES_Value(rulmap.get(mUser.getCurrentUserID()));
                // An existing administrator keeps the role, and the invite is neither recorded nor
                // deleted.
                if (my == ROLES.A) {
                    mCommon.ShowDialog(context, "Вы уже являетесь Администратором события, приглашение не будет использовано...", "Приглашение");
                    return;
                }
                // A user with no rulmap entry gets N, the last constant, so any invite role is
                // written. Otherwise the role is replaced only when the invite's role comes
                // earlier in ROLES.
                final boolean newrole = (!rulmap.containsKey(mUser.getCurrentUserID()) || my.compareTo(inv.rl) > 0);
                final String ListTK = inv.kp;
                mFireStore instance = mFireStore.getInstance();
                instance.StartBatch();
                // The invite id and the role change go into the same batch.
                Event.this.SetProperty("ii",invId);
                if (newrole) Event.this.UpdateProperty("rm." + mUser.getCurrentUserID(), inv.rl.toString());
                instance.CommitBatch(context);
                // Clears the id so that this Share is not treated as carrying an invite again.
                share.ii = null;
                // добавляем текущего пользователя в список ТК из приглашения
                if (ListTK != null) {
                    new mFireStoreCollection<cKp>(new cKp(Event.this)) {
                        @Override
                        public void callBack(cKp k) {
                            super.callBack(k);
                            if (k == null) return;
                            // Adds the user to the listed item's jlst at most once and writes only
                            // when it changed.
                            if (k.jlst.contains(mUser.getCurrentUserID())) return;
                            k.jlst.add(mUser.getCurrentUserID());
                            k.Write();
                        }
                        @Override
                        public void callbackDocumentNotExists() {
                            super.callbackDocumentNotExists();
                            mCommon.ShowDialog(context,"ТК указанного в приглашении не существует.",
                                    "Приглашение");
                        }
                    }.ReadByIdOnce(ListTK);
                }
                // Invites with mu false are deleted after one use, while those with mu true remain
                // for further users.
                if (!inv.mu) inv.DeletePermanently();
            }
            @Override
            public void callbackDocumentNotExists() {
                super.callbackDocumentNotExists();
                mCommon.ShowDialog(context,"Такого приглашения не существует,\n либо оно уже было использовано.",
                        "Приглашение не найдено");
            }
        };
        inviteReader.ReadByIdOnce(invId);
    }

    /**
     * A null view is replaced by a newly inflated event_view layout before its children are looked
     * up.
     */
    public void RowView(Context context, View v) {
        if (v == null)
            v = LayoutInflater.from(context).inflate( R.layout.event_view, null, false);
        ImageView image = v.findViewById(R.id.event_listbox_row_image);
        TextView textv = v.findViewById(R.id.event_listbox_row_name);
        FillMainView(image, textv, v.findViewById(R.id.event_listbox_row_dates),
                v.findViewById(R.id.event_listbox_row_creator), v.findViewById(R.id.event_listbox_row_otv),
                v.findViewById(R.id.event_listbox_row_ol));
    }

    public void FillMainView(ImageView image,
                             final TextView textv, TextView datelb, TextView creatorlb, TextView listb, final TextView oline) {
        int icoid;
        if (isSorevnovanie()) icoid = R.drawable.stsp;
        else icoid = R.drawable.trsp;
        image.setImageResource(icoid);
        image.setColorFilter(null);
        image.setAlpha(1f);

        textv.setText(getDisplayName());
        // Both dates use the pattern dd.MM.yy, for example "с 01.05.24 по 03.05.24".
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy",Locale.ROOT);
        if (getdbeg() == null || getdend() == null)
            datelb.setText("даты проведения не указаны");
        else
            datelb.setText(String.format(Locale.ROOT, "с %s по %s", dateFormat.format(
                    getdbeg()), dateFormat.format(getdend())));
        creatorlb.setText(String.format(Locale.ROOT, "Создатель: %s", mUser.getNameById(creatorUserID)));
        String str = userString();
        // Caps the text at 244 characters plus "...". A 300-character list therefore becomes 247
        // characters.
        if (str.length() > 244) {
            str = str.substring(0, 244)+ "...";
        }
        listb.setText(str);
        // Lists under 100 characters use 12sp and longer ones use 10sp, so a 150-character list is
        // shown at 10sp.
        listb.setTextSize(TypedValue.COMPLEX_UNIT_SP, (str.length() < 100) ? 12f : 10f);

        // Online events show a count from CountPresence, or "N/A" when the count is null. Offline
        // events show the last-online time, or the nodata string when none is known.
        mfirebase.LastOnlinePresence("E", id_2, (isONLINE, otime) -> {
            if (isONLINE) {
                mfirebase.CountPresence(null, "E", id_2, (cnt) -> {
                    if (cnt == null) oline.setText("онлайн: N/A");
                    else oline.setText(String.format("онлайн: %s",cnt.size()));
                });
            }
            else {
                if (otime == null)  oline.setText(R.string.nodata);
                else {
                    DateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yy HH:mm",Locale.ROOT);
                    oline.setText(dateFormat2.format(otime));
                }
            }
        });
    }

    @Exclude
    public boolean isSorevnovanie() { return getEventType() == EVENTTYPES.S;  }

    /**
     * Checks in priority order: creator gives V, then a stored A gives A, then MasterState 2 gives
     * A and any other positive value gives S, and otherwise the stored role is returned. For
     * example, a user with MasterState 1 and stored J gets S.
     */
    public ROLES CurRole() {
        if (mUser.currentUser == null) return ROLES.N;
        if (mUser.currentUser.id_2.equals(creatorUserID)) return ROLES.V;
        if (ROLES_Value(rulmap.get(mUser.currentUser.id_2)) == ROLES.A) return ROLES.A;
        if (mUser.MasterState() > 0) return (mUser.MasterState() == 2) ? ROLES.A : ROLES.S;
        return ROLES_Value(rulmap.get(mUser.currentUser.id_2));
    }

    /**
     * Allowed only when mUser.State() returns "M".
     */
    static public boolean RCanCreateE() {
        return mUser.State().equals("M");
    }

    public boolean RCanEditEvent() {
        switch (CurRole()) {
            case M:
            case V:
            case A:
                   return true;
        }
        return false;
    }

    /**
     * Same as RCanEditEvent plus S.
     */
    public boolean RCanEditTeam() {
        switch (CurRole()) {
            case M:
            case V:
            case A:
            case S:
                return true;
        }
        return false;
    }

    /**
     * Same as RCanEditTeam plus J.
     */
    public boolean RCanEditPenalties() {
        switch (CurRole()) {
            case M:
            case V:
            case A:
            case S:
            case J:
                return true;
        }
        return false;
    }


    /**
     * Runs DeleteISDL on the four child collections. It then reads each item whose dl is false and
     * runs DeleteISDL on that item's cAction collection.
     */
    public void CleanISDL(final Context context){
        mCommon.Log("Flow", "Event.CleanISDL: " + System.identityHashCode(this) +", " + this);

        new mFireStoreCollection<>(new cTeam(this)).DeleteISDL();
        new mFireStoreCollection<>(new cDistance(this)).DeleteISDL();
        new mFireStoreCollection<>(new cKp(this)).DeleteISDL();
        new mFireStoreCollection<>(new cPenalties(this)).DeleteISDL();

        // для каждого неудалённого ТК чистим удалённые действия
        mFireStoreCollection<cKp> kpReader = new mFireStoreCollection<cKp>(new cKp(this)) {
            @Override
            public void callBack(cKp kp) {
                if (kp == null) return;
                new mFireStoreCollection<>(new cAction(kp)).DeleteISDL();
            }
        };
        kpReader.once = true;
        kpReader.Read(kpReader.dummyE.collectionReference().whereEqualTo("dl", false), "query: isdl = false");
    }

    /**
     * T events show the display name and S events show the stored name.
     */
    @Override
    public String toString() {
        if (getEventType() == EVENTTYPES.T)
            return getDisplayName();
        return name;
    }
}
