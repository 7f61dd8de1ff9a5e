/*
 * Runs a foreground service. Its background thread wakes once a second and, when a refresh is due,
 * scans the actions at the watched control points. It raises a toast, vibration and sound when an
 * action's duration nears or passes its point's kvsc limit, then rewrites the ongoing notification
 * with the counts. Callers pick what is watched through the static Watch methods, which reset the
 * narrower choices, and each of them, like Stop, calls Update to force a refresh on the next tick.
 * onStartCommand must run first: it creates the notification manager and builder that the loop
 * reuses, and starts the single worker thread. Stop ends the loop, which then stops the service.
 */
package ru.nornevan.tursplit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.torvenex.for_ev_a.mlib.mCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ru.nornevan.tursplit.activities.MainActivity;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cTeam;

public class InformerIntent extends JobIntentService {
    NotificationManager notificationManager;
    /**
     * Shared by startForeground and every later notify, so each refresh replaces the foreground
     * notification instead of adding a second one.
     */
    final int NOTIFICATION_ID = 1337;
    NotificationCompat.Builder builder;
    /**
     * Static watch selection, written by the Watch methods and read by the worker thread; the loop
     * does nothing while watchEvent is null.
     */
    static cDistance watchDistance;
    static Event watchEvent;
    static cKp watchKP;
    /**
     * Set by Update; the loop clears it and zeroes countdown, so the next decrement goes negative
     * and the refresh runs in that same tick.
     */
    static boolean needbUpdate;
    /**
     * Cleared on each start and set by Stop; the loop tests it once per pass, so it exits within
     * one one-second tick.
     */
    private static boolean stop;
    /**
     * Holds the one loop thread, so repeated starts reuse it while it is alive.
     */
    private static Thread worker;
    /**
     * Seconds: both the countdown restored after a refresh and the width of each alert window.
     */
    final int interval = 5;
    /**
     * Seconds before a point's kvsc limit at which the early warning window opens.
     */
    final int zapred = 60;

    public static void Stop() { // остановка
        mCommon.Log("Flow","InformerIntent.Stop ");
        stop = true;
        Update();
    }

    /**
     * Selects a whole event and drops any distance or point chosen earlier; with neither set, the
     * refresh scans an empty list and shows zero counts under an empty name.
     */
    public static void Watch(Event o) { // надзор за кпшками в событии
        mCommon.Log("Flow","InformerIntent.Watch Event: o = " +o);
        watchEvent = o;
        watchDistance=null;
        watchKP=null;
        Update();
    }

    /**
     * Keeps the event but drops a narrower point choice, so all points of the distance are
     * watched.
     */
    public static void Watch(cDistance o) {// надзор за кпшками в дистанции
        mCommon.Log("Flow","InformerIntent.Watch cDistance: o = " +o);
        watchDistance = o;
        watchKP=null;
        Update();
    }

    /**
     * Narrowest choice: it takes precedence over any distance, but watchEvent must still be set
     * for the loop to act.
     */
    public static void Watch(cKp o) {// надзор за кпшками в кпшке
        mCommon.Log("Flow","InformerIntent.Watch cKp: o = " +o);
        watchKP = o;
        Update();
    }

    public static void Update() { // работаем
        mCommon.Log("Flow","InformerIntent.Update");
        needbUpdate = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mCommon.Log("Flow","InformerIntent.onStartCommand");
        // Reset first so a service started again after Stop keeps looping.
        stop = false;
        try {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // Assigned before the builder because, on API 26 and later, creating the channel calls
            // into this manager.
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            builder = new NotificationCompat.Builder(this,  createNotificationChannel());
            builder.setSmallIcon(R.drawable.stsp)
                    .setContentIntent(pendingIntent)
                    .setTicker("Подождите, идет обработка данных")
                    .setWhen(0)
                    .setContentTitle("Подождите, идет обработка данных")
                    .setContentText("Приложение StSp отслеживает действия, чтобы убрать это сообщение, отключите уведомления в настройках, либо закройте приложение.")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("Приложение StSp отслеживает действия, чтобы убрать это сообщение, отключите уведомления в настройках, либо закройте приложение."));

            Notification notification = builder.build();
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception ex)
        {
            // A failure here is only reported; the worker below is still started.
            mCommon.AlertET(null, ex,"InformerIntent.onStartCommand");
        }

        // From API 26 the base class queues no work from onStartCommand, so the loop gets its own
        // thread. A later start (each showEvent) finds it still running and only clears stop.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(() -> onHandleWork(intent));
            worker.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        mCommon.Log("Flow","InformerIntent.onHandleIntent");
        int countdown = 0;
        while (stop == false) {
            if (needbUpdate) {
                needbUpdate = false;
                countdown=0;
            }

            try {
                countdown--;
                if ((countdown < 0)) { // счётчик дошёл до нуля до уменьшения
                    // With no event there is no refresh. countdown keeps falling, so the check repeats
                    // every second.
                    if (watchEvent != null) {
                        mCommon.Log("Flow","InformerIntent.Tick: watchEvent =  " + watchEvent + ", watchDistance =  " + watchDistance + ", watchKP =  " + watchKP);
                        String flowname;
                        List<cKp> onewatchlist = new ArrayList<>();
                        // Choose the points to scan: the single point if set, else every point of
                        // the distance, else none.
                        if (watchKP != null)
                        {
                            onewatchlist.add(watchKP);
                            flowname = watchKP.name;
                        }
                        else
                        {
                            if (watchDistance != null)
                            {
                                onewatchlist.addAll( watchDistance.getKpList());
                                flowname = watchDistance.getname();
                            }
                            else
                            {
                                flowname="";
                            }
                        }
                        StringBuilder logstring = new StringBuilder();
                        int touch=0;
                        int totalwork=0;
                        int totalactions=0;
                        for (Iterator<cKp> itr = onewatchlist.iterator(); itr.hasNext();) {
                            cKp kp =  itr.next();
                            // Points without an action list are skipped and do not count toward
                            // touch.
                            if (kp.actionList==null) continue;
                            touch ++;
                            int t = 0;
                            int tw = 0;
                            try {
                                for (Iterator<cAction> ait = kp.actionList.list.iterator(); ait.hasNext();) {
                                    cAction action = ait.next();
                                    // Actions flagged isdl are left out of both counts; t counts
                                    // the rest, and tw only those started and not yet finished.
                                    if (action.isdl) continue;
                                    t++;
                                    if (action.hasfinished() || !action.hasstarted()) continue;
                                    tw++;

                                    if (action.ckp == null) continue;
                                    // The kvsc limit is taken in seconds and scaled to
                                    // milliseconds so it matches the duration() values it is
                                    // compared with.
                                    long msektokvsc = action.ckp.kvsc * 1000L;
                                    // Early window is duration in [kvsc−60 s, kvsc−55 s); for kvsc
                                    // = 600 that is 540000 to 544999 ms. The else branch fires in
                                    // [kvsc, kvsc+5 s), here 600000 to 604999 ms.
                                    if ((action.duration() >= (msektokvsc - (zapred * 1000L))) && (action.duration() < (msektokvsc - ( zapred - interval) * 1000L))) {
                                        // Fall back to the raw team id when no team, or no team
                                        // name, is found in the event's reader.
                                        String tname = action.tmid; cTeam team = null;
                                        if (action.tmid != null)
                                        {
                                            team = watchEvent.teamFReader.getbyid( action.tmid);
                                        }
                                        if (team != null) if (team.name != null) tname = team.name;
                                        mCommon.Toast(this, String.format(Locale.ROOT, "Комманда № %s осталось меньше чем %d секунд", tname, zapred));
                                        Base.VibrateCheck(this);
                                        Base.PlaySoundCheck(this);
                                    } else if ((action.duration() >= msektokvsc) && (action.duration() < (msektokvsc + interval * 1000L))) {
                                        String tname = action.tmid;
                                        cTeam team = null;
                                        if (action.tmid != null) {
                                            team = watchEvent.teamFReader.getbyid( action.tmid);
                                        }

                                        if (team != null )if (team.name != null) tname = team.name;
                                        mCommon.Toast(this, String.format(Locale.ROOT,"Команда № %s кв вышло", tname ));

                                        Base.VibrateCheck(this);
                                        Base.PlaySoundCheck(this);
                                    }
                                }
                            } catch (Exception ignored) {
                                // ошибка в действии прерывает подсчёт по этой КП, частичный итог всё равно выводится
                            }

                            totalwork=totalwork+tw;
                            totalactions=totalactions+t;
                            logstring.append(kp.name)
                                    .append(": комманд в работе ")
                                    .append(tw)
                                    .append(" из ")
                                    .append(t)
                                    .append("\n");

                        }

                        // With a single counted point, its per-point line would only repeat the
                        // totals already in the title, so it is dropped.
                        if (touch==1)
                        {
                            logstring.setLength(0);
                        }
                        // Reuses the builder from onStartCommand; only the title, text and big
                        // text change.
                        Notification notification = builder
                                .setContentTitle(flowname + ": комманд в работе " + totalwork + " из " + totalactions)
                                .setContentText(logstring + "\n" +
                                        "Приложение StSp отслеживает действия, чтобы убрать это сообщение, отключите уведомления в настройках, либо закройте приложение.")
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(logstring + "\n" +
                                                "Приложение StSp отслеживает действия, чтобы убрать это сообщение, отключите уведомления в настройках, либо закройте приложение.")).
                                build();
                        notificationManager.notify(NOTIFICATION_ID, notification);

                        // The next refresh needs five more decrements plus the one that goes
                        // negative, so it comes about six seconds later unless Update intervenes.
                        countdown = interval;
                    }
                }
                // The sleep sits inside the try, so an interrupt is reported like any other error
                // and the loop carries on.
                Thread.sleep(1000);


            } catch (Exception ex)
            {
                mCommon.AlertET(null, ex,"");
            }
        }
        mCommon.Log("Flow","InformerIntent.stopSelf");
        // Reached only after Stop has set the flag.
        stopSelf();
    }

    @NonNull
    private String createNotificationChannel() {
        // Below API 26 there are no channels, and the builder is given an empty id.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? createONotificationChannel("ru.nornevan.tursplit.InformerIntent.InformerIntent", "My Background InformerIntent")
                : "";
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    private String createONotificationChannel(String CH_ID, String CH_NAME) {
        // Low importance keeps the ongoing notification silent; private visibility hides its
        // contents on a secure lock screen.
        NotificationChannel chan = new NotificationChannel(CH_ID, CH_NAME, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(chan);
        return CH_ID;
    }
}
