/*
 * Static helpers for the rest of the app. At start-up it reads the remote config, compares the
 * installed version code against it to offer updates, and seeds default preferences. It also
 * formats signed time deltas, stores the ids of the last selected records, plays sound or
 * vibration only when the matching preference allows it, sets up a clock that shows the server
 * offset, and builds a stats dialog that is filled in asynchronously.
 */
package ru.nornevan.tursplit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mRemoteConfig;
import com.torvenex.for_ev_a.mlib.mUser;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cKp;

public class Base {

    /**
     * The update check runs in the callback of Read, so it fires after the config arrives rather
     * than at this point. The delete confirmation flag is overwritten with true on every start.
     * The other four flags are written only when absent, so a user's saved choice survives a
     * restart.
     */
    public static void onStart(Context theContext) {
        mRemoteConfig remoteConfig = mRemoteConfig.getInstance();
        mRemoteConfig.getInstance().Read(() -> CheckForUpdates(theContext, remoteConfig));

        mCommon.DSettings_Save(theContext, R.string.pref_deleteconfirmation, true);
        if (!mCommon.DSettings_Exists(theContext, R.string.pref_notifications_sound))
            mCommon.DSettings_Save(theContext, R.string.pref_notifications_sound, true);
        if (!mCommon.DSettings_Exists(theContext, R.string.pref_notifications_vibration))
            mCommon.DSettings_Save(theContext, R.string.pref_notifications_vibration, true);
        if (!mCommon.DSettings_Exists(theContext, R.string.pref_visuals_showdelays))
            mCommon.DSettings_Save(theContext, R.string.pref_visuals_showdelays, true);
        if (!mCommon.DSettings_Exists(theContext, R.string.pref_visuals_sftimeinchrono))
            mCommon.DSettings_Save(theContext, R.string.pref_visuals_sftimeinchrono, true);
    }

    /**
     * The installed versionCode is compared with three thresholds from the config. Every matching
     * check appends its own line to one message, and the link is taken from the last match. Any
     * exception, including a missing package, is passed to AlertET with a null context.
     */
    public static void CheckForUpdates(Context theContext, mRemoteConfig remoteConfig) {
        try {
            PackageInfo versinfo = theContext.getPackageManager().getPackageInfo(theContext.getPackageName(), 0);

            String message = "";
            String link = "";
            // Being below the minimum also calls setInValid. This check does not exclude the next
            // one. For example, with minimum 100, recommended 120 and installed 90, both lines are
            // added and the stable link is used.
            if (remoteConfig.minimum_app_version > versinfo.versionCode) {
                mCommon.setInValid();
                message += "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0443\u0441\u0442\u0430\u0440\u0435\u043b\u043e, \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435!\n";
                link = remoteConfig.app_download_stable;
            }

            if (remoteConfig.recomended_app_version > versinfo.versionCode) {
                message += "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u043d\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f " + mCommon.VersionName(remoteConfig.recomended_app_version, false) + "!\n";
                link = remoteConfig.app_download_stable;
            } else if (remoteConfig.night_app_version > versinfo.versionCode) {
                message += "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u043d\u043e\u0432\u0430\u044f \u0442\u0435\u0441\u0442\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f " + mCommon.VersionName(remoteConfig.night_app_version, false) + "!\n";
                link = remoteConfig.app_download_night;
            }
            // The dialog is shown only when some check matched. Each newline in the changelist
            // becomes a newline plus two spaces, so every changelist line is indented under its
            // header.
            if (!message.isEmpty()) {
                if (!remoteConfig.app_changelist.isEmpty())
                    message += "\u0421\u043f\u0438\u0441\u043e\u043a \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0439:\n  " + remoteConfig.app_changelist.replace("\n", "\n  ");
                mCommon.ShowUpdate(theContext, message, link);
            }
        } catch (Exception e) {
            mCommon.AlertET(null, e, "");
        }
    }

    /**
     * Defaults to no explicit plus sign, with milliseconds shown.
     */
    public static String getDelayT(long lDelay){
        return getDelayT(lDelay, false, true);
    }
    /**
     * Zero returns "+0.0" whatever the flags are. A negative value recurses on its absolute value
     * and is prefixed with "-", and the plus flag is dropped in that case. Otherwise the pattern
     * grows with the magnitude. For example, 75500 ms is under 600000, so it selects "m:ss" and
     * then "m:ss.SSS" when ms is set.
     */
    public static String getDelayT(long lDelay, boolean plus, boolean ms){
        if (lDelay==0) return "+0.0";
        if (lDelay<0) return "-"+getDelayT(lDelay*(-1),false, ms);

        String ss;
        if(lDelay<10000)ss="s";
        else if(lDelay<60000)ss="ss";
        else if(lDelay<600000)ss="m:ss";
        else if(lDelay<3600000)ss="mm:ss";
        else ss="H:mm:ss";

        // Locale.ROOT keeps the digits and separators the same on every device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(ss+(ms?".SSS":""), Locale.ROOT);
        return (plus?"+":"")+sdf.format(mCommon.getDateFromMilli(lDelay));
    }
    /**
     * A null event stores an empty string, so the key always ends up written. Any failure is
     * silently ignored.
     */
    public static void SaveLast(Context theContext, Event event){
        try {
            if (event == null)
                mCommon.DSettings_Save(theContext, R.string.pref_shared_last_event, "");
            else
                mCommon.DSettings_Save(theContext, R.string.pref_shared_last_event, event.id_2);
        } catch(Exception ignored){}
    }

    /**
     * The distance key and the KP key are written independently. A null for either one clears only
     * that key.
     */
    public static void SaveLast(Context theContext, cDistance cDistance, cKp cKp){
        try {
            if (cDistance == null)
                mCommon.DSettings_Save(theContext, R.string.pref_shared_last_di, "");
            else
                mCommon.DSettings_Save(theContext, R.string.pref_shared_last_di, cDistance.id_2);

            if (cKp == null)
                mCommon.DSettings_Save(theContext, R.string.pref_shared_last_kp, "");
            else
                mCommon.DSettings_Save(theContext, R.string.pref_shared_last_kp, cKp.id_2);
        } catch(Exception ignored){}
    }

    public static void PlaySoundCheck(Context context) {
        // When the preference has never been set, the load defaults to true, so sound plays.
        if (!mCommon.DSettings_Load(context, R.string.pref_notifications_sound, true)) return;
        mCommon.PlaySound(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }
    public static void VibrateCheck(Context context) {
        if (!mCommon.DSettings_Load(context, R.string.pref_notifications_vibration, true)) return;
        mCommon.Vibrate(context);
    }

    /**
     * The server offset is converted from ms to seconds and appended with an explicit sign and two
     * decimals. For example, 1500 ms gives " +1.50" followed by a suffix, and an offset of exactly
     * 0 adds nothing. The same pattern is set for both 12- and 24-hour modes, so the device
     * setting does not change the display. "k" shows hours from 1 to 24.
     */
    public static void SetClock(TextClock dataview){
        double vOffset = mfirebase.getServerOffset()/1000d;
        String vS = "k:mm:ss";
        if (vOffset>0) vS += String.format(Locale.ROOT, " +%.2f\u0441", vOffset);
        else if (vOffset<0) vS += String.format(Locale.ROOT, " -%.2f\u0441", vOffset*(-1));
        dataview.setFormat12Hour(vS);
        dataview.setFormat24Hour(vS);
        dataview.setTextColor(Color.WHITE);
    }

    /**
     * The context must be an Activity, because of the cast. The dialog is shown right away, and
     * the two presence callbacks fill its text views later, whenever they arrive.
     */
    public static void showStats(Context theContext){
        if (((Activity)theContext).isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(theContext);
        View theForm = View.inflate(theContext, R.layout.stats, null);
        TextView layout_stats_users = theForm.findViewById(R.id.layout_stats_users);
        TextView layout_stats_events = theForm.findViewById(R.id.layout_stats_events);

        builder.setView(theForm);
        builder.setCancelable(true);

        mfirebase.CountPresence(theContext, "U", null, new mfirebase.CountPresence_Callable()
        {
            public void callback(List<String> presence)
            {
                // Each presence id is read once. Every record that loads is appended as one line
                // to the text already there, so the order follows arrival. A null presence list
                // shows "N/A" instead.
                mFireStoreCollection<mUser> q =  new mFireStoreCollection<mUser>(new mUser())
                {
                    public void callBack(mUser user) {
                        layout_stats_users.setText(layout_stats_users.getText().toString()+user.toString()+"\n");
                        super.callBack(user);
                    }
                };
                if (presence==null)layout_stats_users.setText("N/A");
                else for (String s:presence) q.ReadByIdOnce(s);
            }
        });
        mfirebase.CountPresence(theContext, "E", null, new mfirebase.CountPresence_Callable() {
            public void callback(List<String> presence)
            {
                mFireStoreCollection<Event> q =  new mFireStoreCollection<Event>(new Event())
                {
                    public void callBack(Event event) {
                        layout_stats_events.setText(layout_stats_events.getText().toString()+event.toString()+"\n");
                        super.callBack(event);
                    }
                };
                if (presence==null)layout_stats_events.setText("N/A");
                else for (String s:presence)q.ReadByIdOnce(s);
            }
        });

        // The button has no action of its own. It is there only to close the dialog.
        builder.setNegativeButton("\u041d\u0430\u0437\u0430\u0434", (dialog, id) -> {

        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
