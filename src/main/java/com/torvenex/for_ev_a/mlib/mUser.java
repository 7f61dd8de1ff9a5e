/*
 * A user record stored in Firestore collection "U", plus static state for the signed-in user.
 * ReadCurrentUser reads the user document once by uid, creates and writes a new user from the
 * Firebase Auth profile when none is found, then sets currentUser and has uList keep reading that
 * id. Init must run first, because both ReadCurrentUser and getNameById use uList, and uList's
 * callback swaps currentUser whenever a newer copy of that user arrives. MasterState, State and
 * isMaster derive rights from the prem field. AskBoxView shows the record with a live presence
 * line from mfirebase.
 */
package com.torvenex.for_ev_a.mlib;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.SetOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import ru.nornevan.mlibrary.R;

public class mUser extends mFireStoreDocument implements mObject.mObject_hasAskBox {
    @Override
    public CollectionReference collectionReference() {
        return mFireStore.getInstance().getCollectionByName("U");
    }

    /**
     * These fields are stored under short Firestore keys. CreateNewUser's merge list refers to
     * them by those keys.
     */
    @PropertyName("nm")
    public String name;
    @PropertyName("ml")
    public String mail;
    @PropertyName("pr")
    public String prem;
    @PropertyName("de")
    public Date laen;
    @PropertyName("pe")
    public long lapv;

    @Override
    public boolean AskBoxCanSave() {
        return true;
    }

    @Override
    public boolean AskBoxCanDelete() {
        return false;
    }

    /**
     * Created once by Init and shared by getNameById, ReadCurrentUser and the currentUser refresh.
     */
    public static mFireStoreCollection<mUser> uList;
    @Exclude
    public static mUser currentUser;
    @Exclude
    public static boolean masterMode;

    @Exclude
    public static String getCurrentUserID() {
        if (currentUser == null) return null;
        return currentUser.id_2;
    }

    /**
     * laen starts at the device time, not the server estimate.
     */
    public mUser() {
        name = "";
        mail = "";
        laen = new Date();
    }

    /**
     * Calls super() directly, not this(), so name, mail and laen stay null here.
     */
    public mUser(String id) {
        super();
        this.id_2 = id;
    }

    /**
     * For example, name "Ann" with mail "a@x" gives "Ann (a@x)", mail alone gives " (a@x)", and
     * neither gives id_2.
     */
    @Override
    public String toString() {
        String text = "";
        if (name != null && !name.isEmpty()) {
            text = text + name;
        }
        if (mail != null && !mail.isEmpty()) {
            text = text + " (" + mail + ")";
        }
        if (text.isEmpty()) {
            text = id_2;
        }
        return text;
    }

    @Override
    public View AskBoxView(Context context) {
        View v = View.inflate(context, R.layout.mouser_view, null);
        TextView tId = v.findViewById(R.id.mouser_view_id);
        EditText tName = v.findViewById(R.id.mouser_view_name);
        TextView tMail = v.findViewById(R.id.mouser_view_mail);
        TextView tLapv = v.findViewById(R.id.mouser_view_lapv);
        TextView tLaol = v.findViewById(R.id.mouser_view_laol);
        tId.setText(id_2);
        tName.setText(name);
        if (mail != null && !mail.isEmpty()) {
            tMail.setText(mail);
        }

        tLapv.setText(String.format("%s", lapv));
        // Registers a lasting presence listener each time the view is built, so tLaol follows
        // later online and offline changes.
        mfirebase.LastOnlinePresence("U", id_2, (isonline, laol) -> {
            if (isonline) {
                tLaol.setText("онлайн");
            } else {
                if (laol == null) {
                    tLaol.setText("нет данных");
                } else {
                    // Uses the device's default time zone.
                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ROOT);
                    tLaol.setText(mSimpleDateFormat.format(laol));
                }
            }
        });
        return v;
    }

    @Override
    public void AskBoxUpdate(Context context, View v) {
        EditText tName = v.findViewById(R.id.mouser_view_name);
        // The name is changed on this object and in the Auth profile; this method does not write
        // the Firestore document.
        name = tName.getText().toString();
        mFirebaseAuth.UpdateName(tName.getText().toString());
    }

    public static mUser CreateNewUser(Context context, String uid) {
        // WriteData merges only de, ml, nm and pe, so a pr value already on the server is kept
        // when the user is recreated.
        mUser u = new mUser(uid) {
            @Override
            public void WriteData(DocumentReference d) {
                d.set(this, SetOptions.mergeFields("de", "ml", "nm", "pe"));
            }
        };
        // laen uses the estimated server time, unlike the no-argument constructor.
        u.laen = mCommon.LongToDate(mfirebase.getServerTime());
        u.mail = mFirebaseAuth.getUser().getEmail();
        u.name = mFirebaseAuth.getUser().getDisplayName();
        u.lapv = mCommon.VersionCode(context);
        u.Write();
        return u;
    }


    /**
     * On a cache miss it starts ReadByIdOnce and returns the placeholder at once, without waiting
     * for the read.
     */
    public static String getNameById(String id) {
        if (id == null) return " -- / -- ";
        mUser u = uList.getbyid(id);
        if (u != null) {
            return u.toString();
        } else {
            uList.ReadByIdOnce(id);
            return " -- / -- ";
        }
    }

    public static void Init() {
        // Later calls return early, so the callback override below is installed only once.
        if (uList != null) return;
        uList = new mFireStoreCollection<mUser>(new mUser()) {
            @Override
            public void callBack(mUser o) {
                if (o == null) return;
                // A non-null document can only arrive once currentUser is set; a matching id
                // replaces currentUser with the fresh copy.
                if (o.getid().equals(currentUser.id_2)) {
                    currentUser = o;
                }
                super.callBack(o);
            }
        };
    }

    /**
     * Uses a throwaway collection for a single read. currentUser is set, and uList starts
     * following that id, before onlogin runs, so onlogin always sees a signed-in user.
     */
    public static void ReadCurrentUser(Context _context, String uid, Runnable onlogin) {
        mCommon.Log("FLOW", "mUser.ReadCurrentUser() " + uid);
        new mFireStoreCollection<mUser>(new mUser()) {
            @Override
            public void callBack(mUser us) {
                mCommon.Log("FLOW", "mUser.ReadCurrentUser.callBack: c = " + us);
                // A null result is treated like a missing document and creates a new user.
                currentUser = Objects.requireNonNullElseGet(us, () -> CreateNewUser(_context, uid));
                uList.ReadById(currentUser.id_2);
                super.callBack(us);
                if (onlogin != null) {
                    onlogin.run();
                }
            }

            @Override
            public void callbackDocumentNotExists() {
                mCommon.Log("FLOW", "mUser.ReadCurrentUser.callbackDocumentNotExists");
                super.callbackDocumentNotExists();
                currentUser = CreateNewUser(_context, uid);
                uList.ReadById(currentUser.id_2);
                if (onlogin != null) {
                    onlogin.run();
                }
            }
        }.ReadByIdOnce(uid);
    }

    public static int MasterState() {
        //0-без прав, 1-неактивный мастер, 2-активный мастер
        if (mUser.currentUser == null) return 0;
        // With prem null or not "M" the result is 0; for "M" masterMode picks 2 or 1.
        if (mUser.currentUser.prem == null) return 0;
        if (mUser.currentUser.isMaster()) {
            return masterMode ? 2 : 1;
        } else {
            return 0;
        }
    }

    public boolean isMaster() {
        if (prem == null) return false;
        // Only the exact string "M" counts; "m" or "M " do not.
        return prem.equals("M");
    }

    public static String State() {
        // Gives "" when there is no user or prem is null, and otherwise prem unchanged.
        if (mUser.currentUser == null) return "";
        if (currentUser.prem == null) return "";
        return currentUser.prem;
    }
}
