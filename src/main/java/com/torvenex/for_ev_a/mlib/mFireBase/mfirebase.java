/*
 * Wraps Firebase Realtime Database presence, a server clock estimate, Crashlytics logging and one
 * Analytics event in static helpers. InitBase has to run first: it stores the sub-path that getRef
 * prefixes to every presence path, and on its first successful run it opens the database with
 * persistence and keeps the root reference. AddPresence registers one listener per type and id on
 * .info/connected, and that listener re-writes the online flags and their disconnect handlers each
 * time the client connects. RemovePresence drops that listener and writes the offline state.
 * CountPresence and LastOnlinePresence read the same pr_v1 tree with listeners that stay
 * registered. initOffset feeds serveroffset, which getServerTime adds to the device clock.
 */
package com.torvenex.for_ev_a.mlib.mFireBase;

import android.content.Context;
import android.os.Bundle;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mException;
import com.torvenex.for_ev_a.mlib.mFireStore;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mUser;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class mfirebase {

    private static FirebaseDatabase fd;
    /**
     * Sub-path under the database root, set on every InitBase call. An empty value makes getRef
     * return the root itself, and InitBase must set it before getRef is used.
     */
    private static String refPath;
    /**
     * Server clock minus device clock in milliseconds, as read from .info/serverTimeOffset. It
     * stays 0 until initOffset's listener receives a value.
     */
    private static double serveroffset;
    private static DatabaseReference refBase;
    /**
     * Created by the first AddPresence and shared by all presence listeners. RemovePresence only
     * uses it when a stored listener exists, which means AddPresence has already created it.
     */
    static DatabaseReference connectedRef;
    /**
     * Keyed by sType + "/" + id, for example "U/abc". Replacing or removing an entry also detaches
     * its listener, so each key holds at most one active listener.
     */
    private static final HashMap<String, ValueEventListener> presenceListeners = new HashMap<>();

    /**
     * For example, refPath "test" gives root/test/..., while an empty refPath gives the root
     * itself.
     */
    public static DatabaseReference getRef() {
        if (refPath.isEmpty()) {
            return getSystemRef();
        } else {
            return getSystemRef().child(refPath);
        }
    }

    private static DatabaseReference getSystemRef() {
        return refBase;
    }

    /**
     * Reuses the app named "[DEFAULT]" if it is already initialised and otherwise initialises it
     * from the context. A null result from initializeApp becomes an mException so that callers
     * never get a null app.
     */
    public static FirebaseApp getFirebaseApp(Context context) throws mException {
        List<FirebaseApp> apps = FirebaseApp.getApps(context);
        for (FirebaseApp app : apps) {
            if (app.getName().equals("[DEFAULT]")) {
                return app;
            }
        }
        final FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);
        if (firebaseApp == null)
            throw new mException("FirebaseApp.initializeApp returned NULL", "FirebaseApp.initializeApp returned NULL");
        return firebaseApp;
    }

    /**
     * refPath is replaced on every call, but the database is set up only while refBase is null. If
     * any setup step throws, the error goes to AlertET and refBase stays null.
     */
    public static void InitBase(Context context, String _fpath) {
        refPath = _fpath;
        if (refBase == null) {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("is_debug", false);
                FirebaseCrashlytics.getInstance().setCustomKey("build_type", "release");
                FirebaseCrashlytics.getInstance().setCustomKey("fpath", refPath);
                fd = FirebaseDatabase.getInstance(getFirebaseApp(context));
                // Persistence has to be enabled on the FirebaseDatabase instance before it is
                // used, so it is called right after getInstance and before getReference.
                fd.setPersistenceEnabled(true);
                refBase = fd.getReference();
            } catch (Exception e) {
                mCommon.AlertET(context, e, "");
            }
        }
    }


    /**
     * A null object is passed on as a null id, which the String overload ignores.
     */
    public static void AddPresence(Context _context, String fname, mObject.mObject_hasId _of) {
        if (_of == null) {
            AddPresence(_context, fname, (String) null);
        } else {
            AddPresence(_context, fname, _of.getid());
        }
    }

    /**
     * Layout: pr_v1/<type>/<id>/isol and /laol. Type "U" also uses pr_v1/UOL/<id>; other types use
     * pr_v1/<type>OL/<id>/<current user id>, none while no user is signed in. A null id does
     * nothing. A later AddPresence or RemovePresence for the same type and id drops this listener.
     */
    public static void AddPresence(Context _context, String sType, String _of) {
        try {
            mCommon.Log("Flow", "mfirebase.AddPresence: " + sType + " - " + _of);
            // A null id returns before any listener is created or stored.
            if (_of == null) return;

            // fd comes from InitBase, so AddPresence must not run before it.
            if (connectedRef == null) {
                connectedRef = fd.getReference(".info/connected");
            }

            // This listener fires on every change of the connection state. Re-writing the values
            // and re-arming onDisconnect after each reconnect is needed because the server runs
            // queued disconnect operations only once.
            ValueEventListener connectedListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        final Boolean connected = snapshot.getValue(Boolean.class);
                        // When the state is false (offline) nothing is written locally; the
                        // handlers registered on the server apply the offline values.
                        if (connected != null && connected) {
                            DatabaseReference con = mfirebase.getRef().child("pr_v1/" + sType + "/" + _of + "/isol");
                            con.setValue(true);
                            con.onDisconnect().setValue(false);

                            DatabaseReference ti = mfirebase.getRef().child("pr_v1/" + sType + "/" + _of + "/laol");
                            // The online write uses the locally estimated server time (device
                            // clock plus offset), while the disconnect value is filled in by the
                            // server itself.
                            ti.setValue(mfirebase.getServerTime());
                            // The server puts its own time in at disconnect.
                            ti.onDisconnect().setValue(ServerValue.TIMESTAMP);

                            DatabaseReference puts;
                            // Type "U" writes its flag at pr_v1/UOL/<id>. Other types add an entry
                            // per signed-in user under pr_v1/<type>OL/<id>. The return below skips
                            // only that entry; isol and laol have already been written.
                            if (sType.equals("U")) {
                                puts = mfirebase.getRef().child("pr_v1/" + sType + "OL/" + _of);
                            } else {
                                if (mUser.currentUser != null) {
                                    puts = mfirebase.getRef().child("pr_v1/" + sType + "OL/" + _of + "/" + mUser.currentUser.id_2);
                                } else {
                                    return;
                                }
                            }
                            puts.setValue(true);
                            puts.onDisconnect().setValue(mfirebase.getServerTime());
                            puts.onDisconnect().removeValue();
                        }
                    } catch (Exception e) {
                        mCommon.AlertET(_context, e, "AddPresence.onDataChange");
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    mCommon.Log("FLOW", "presence Listener was cancelled at .info/connected");
                }
            };
            // put returns the listener previously stored for this key, and that listener is
            // detached before the new one is added. Calling AddPresence twice therefore never
            // leaves two listeners writing the same paths.
            ValueEventListener old = presenceListeners.put(sType + "/" + _of, connectedListener);
            if (old != null) connectedRef.removeEventListener(old);
            connectedRef.addValueEventListener(connectedListener);
        } catch (Exception e) {
            mCommon.AlertET(_context, e, "AddPresence");
        }
    }

    public static void RemovePresence(Context _context, String sType, mObject.mObject_hasId _of) {
        if (_of == null) {
            RemovePresence(_context, sType, (String) null);
        } else {
            RemovePresence(_context, sType, _of.getid());
        }
    }

    /**
     * Clears the same paths AddPresence sets and stops its reconnect listener. For types other than
     * "U", the current user's node is cleared only while a user is signed in.
     */
    public static void RemovePresence(Context _context, String sType, String _of) {
        try {
            mCommon.Log("Flow", "mfirebase.RemovePresence: " + sType + " - " + _of);
            if (_of == null) return;
            // The listener is detached first so that a later reconnect cannot set isol back to
            // true after it is written false here.
            ValueEventListener old = presenceListeners.remove(sType + "/" + _of);
            if (old != null) connectedRef.removeEventListener(old);
            // These are plain writes. With persistence enabled they are queued locally while
            // offline and sent when the client reconnects.
            mfirebase.getRef().child("pr_v1/" + sType + "/" + _of + "/isol").setValue(false);
            mfirebase.getRef().child("pr_v1/" + sType + "/" + _of + "/laol").setValue(mfirebase.getServerTime());
            DatabaseReference puts;
            if (sType.equals("U")) {
                puts = mfirebase.getRef().child("pr_v1/" + sType + "OL/" + _of);
            } else {
                // Without a signed-in user only isol and laol are updated; the per-user node for
                // this type is left unchanged.
                if (mUser.currentUser == null) return;
                puts = mfirebase.getRef().child("pr_v1/" + sType + "OL/" + _of + "/" + mUser.currentUser.id_2);
            }
            puts.removeValue();
        } catch (Exception e) {
            mCommon.AlertET(_context, e, "RemovePresence");
        }
    }

    public interface CountPresence_Callable {
        void callback(List<String> ol);
    }

    /**
     * Listens on pr_v1/<type>OL/ or, when an id is given, pr_v1/<type>OL/<id>/, and passes the
     * child keys to the callback. The listener is never removed, so the callback runs again on
     * every change.
     */
    public static void CountPresence(Context _context, String sType, String _of, CountPresence_Callable callback) {
        try {
            String sof = "pr_v1/" + sType + "OL/";
            if (_of != null) {
                sof = sof + _of + "/";
            }
            mfirebase.getRef().child(sof).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An empty node and a cancelled read both reach the callback as null, not as
                    // an empty list.
                    if (dataSnapshot.getValue() == null) {
                        callback.callback(null);
                    } else {
                        // Only the keys are kept. For example, {a: true, b: 1700} gives ["a",
                        // "b"].
                        HashMap values = (HashMap) dataSnapshot.getValue();
                        List<String> values_s = new ArrayList<>();
                        for (Object obj : values.keySet()) {
                            values_s.add(obj.toString());
                        }
                        callback.callback(values_s);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    callback.callback(null);
                }
            });
        } catch (Exception e) {
            mCommon.AlertET(_context, e, "CountPresence");
        }
    }

    public interface LastOnlinePresence_Callable {
        void callback(boolean isOnline, Date laol);
    }

    /**
     * Keeps a listener on pr_v1/<type>/<id> and reports isol and laol on every change. A missing
     * node, a cancelled read or a value of an unexpected type is reported as (false, null).
     */
    public static void LastOnlinePresence(String sType, String id, LastOnlinePresence_Callable callback) {
        try {
            mfirebase.getRef().child("pr_v1/" + sType + "/" + id + "/").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    HashMap values = (HashMap) dataSnapshot.getValue();
                    if (values == null) {
                        callback.callback(false, null);
                    } else {
                        try {
                            Object laol = values.get("laol");
                            Date laol_d = null;
                            // laol is read as epoch milliseconds, which is the form the
                            // ServerValue.TIMESTAMP and getServerTime writes take. A missing laol
                            // gives a null Date, and a missing isol counts as false.
                            if (laol != null) {
                                laol_d = new Date((long) laol);
                            }
                            Object isol = values.get("isol");
                            boolean isol_b = false;
                            if (isol != null) {
                                isol_b = (boolean) isol;
                            }
                            callback.callback(isol_b, laol_d);
                        } catch (Exception e) {
                            mCommon.AlertET(null, e, "");
                            callback.callback(false, null);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    callback.callback(false, null);
                }
            });
        } catch (Exception e) {
            mCommon.AlertET(null, e, "CountPresence");
        }
    }

    /**
     * Removes every occurrence of refPath before logging. For example, refPath "t1" and value
     * "t1/x" log "type: /x". Each step swallows its own exception, so a null value is still logged
     * unchanged.
     */
    public static void fLog(String type, String value) {
        try {
            value = value.replace(refPath, "");
        } catch (Exception e) {
        }
        try {
            FirebaseCrashlytics.getInstance().log(type + ": " + value);
        } catch (Exception e) {
        }
    }

    /**
     * The extra lines are logged before the exception is recorded so that they appear in that
     * crash report's log.
     */
    public static void sendCrash(Exception e, String[] log) {
        try {
            for (String s : log) {
                FirebaseCrashlytics.getInstance().log(s);
            }
            sendCrash(e);
        } catch (Exception ex) {
        }
    }

    public static void sendCrash(Exception e) {
        try {
            // For an mException its name field is logged first, so it shows up in the log of the
            // recorded report.
            if (e instanceof mException) {
                FirebaseCrashlytics.getInstance().log(((mException) e).name);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
        }
    }

    public static void SetKey(String key, String value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (Exception e) {
        }
    }

    public static void LogEvent_Select(Context c, String itemId, String itemName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            FirebaseAnalytics.getInstance(c).logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        } catch (Exception e) {
        }
    }

    // ---=== ServerTime ===---

    public static long getServerOffset() {
        // The cast truncates toward zero; for example, 250.7 becomes 250.
        return (long) serveroffset;
    }

    public static Date getServerTimeD() {
        return mCommon.LongToDate(getServerTime());
    }

    /**
     * For example, a device time of 1000 and an offset of 250.7 give 1250.
     */
    public static long getServerTime() {
        return System.currentTimeMillis() + (long) serveroffset;
    }

    // server time rounded down to 100 ms
    private static long getServerTimeForEvent() {
        // For example, 1234567 becomes 1234500.
        return getServerTime() / 100L * 100L;
    }

    public static Date getServerTimeForEventD() {
        return mCommon.LongToDate(getServerTimeForEvent());
    }

    /**
     * getSystemRef is called before the try block, so InitBase must already have set refBase.
     */
    public static void initOffset(Context _context) {
        mCommon.Log("mfirebase.initOffset");
        DatabaseReference ref_srv = getSystemRef().child(".info").child("serverTimeOffset");
        try {
            ref_srv.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    mFireStore.oneMoreDocument(1);
                    // A null snapshot value resets the offset to 0, not leaving the previous
                    // value.
                    serveroffset = Objects.requireNonNullElse(snapshot.getValue(Double.class), 0d);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        } catch (Exception e) {
            mCommon.AlertET(_context, e, "initOffset Failed!");
        }
    }
}
