/*
 * Simulates teams moving through a distance's control points for a demonstration. The constructor
 * reads the KPs and wraps each team. An external scheduler assigns _sf and calls doOnce
 * repeatedly. Each tick sleeps briefly, then advances every remaining team by random chance, and
 * drops the teams that have finished. Once no teams remain, it shows a toast and cancels its own
 * future.
 */
package ru.nornevan.tursplit;

import android.content.Context;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;

import ru.nornevan.tursplit.c.cAction;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cKpDist;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.c.cTeam;

public class Demonstration {
    Context context;
    private List<DemonstrationTeam> teams;
    private cDistance distance;

    /**
     * Reads every KP whose getisdl is false and wraps each such team. If anything throws, teams can
     * stay null, and doOnce then reports the error and returns.
     */
    public Demonstration(Context theContext, cDistance distance) {
        try {
            context = theContext;
            this.distance = distance;

            for (cKp k : distance.getKpList()) {
                if (k.getisdl()) continue;
                k.Read();
            }

            teams = new ArrayList<>();
            for (cTeam team : this.distance.getTeamList()) {
                if (team.getisdl()) continue;
                DemonstrationTeam w = new DemonstrationTeam(team);
                teams.add(w);
            }
        } catch (Exception e) {
            mCommon.AlertET(context, e, "Demonstration");
        }
    }

    /**
     * _sf must already be assigned before this is called. cancel(true) can interrupt a running
     * tick, and doOnce handles that by returning from its sleep.
     */
    public void Stop() {
        _sf.cancel(true);
    }
    public ScheduledFuture<?> _sf;

    public void doOnce() {
        Iterator<DemonstrationTeam> ci;
        try {
            mCommon.Log("Flow", "Demonstration.doOnce");
            // A random pause of 0–999 ms before each pass.
            Thread.sleep(new Random().nextInt(1000));
            ci = teams.iterator();
        } catch (InterruptedException stopped) {
            return;
        } catch (Exception e) {
            mCommon.AlertET(context, e, "");
            return;
        }
        try {
            while (ci.hasNext()) {
                DemonstrationTeam w = ci.next();
                w.Do(context);
                if (w.finished) ci.remove();
            }
            if (teams.isEmpty()) {
                mCommon.Toast(context, "\u0412\u0441\u0435 \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u0444\u0438\u043d\u0438\u0448\u0438\u0440\u043e\u0432\u0430\u043b\u0438!", true);
                Stop();
            } else if (mfirebase.getServerTime() / 1000 % 10 == 0)
                mCommon.Toast(context, String.format("\u0418\u0434\u0435\u0442 \u0434\u0435\u043c\u043e\u043d\u0441\u0442\u0440\u0430\u0446\u0438\u044f, \u043e\u0441\u0442\u0430\u043b\u043e\u0441\u044c %s \u043a\u043e\u043c\u0430\u043d\u0434.", teams.size()), false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Per-team random traits fixed at creation. unSpeed is 50–149 and skill is 20–179.
     */
    class DemonstrationTeam {
        final cTeam team;
        final int unSpeed;
        final int skill;
        boolean finished;

        DemonstrationTeam(cTeam team) {
            this.team = team;
            Random rand = new Random();
            unSpeed = rand.nextInt(100) + 50;
            skill = rand.nextInt(160) + 20;
        }

        /**
         * Each call changes at most one action. The current point is the lap-list index given by
         * currentDistKpNum, and reaching a DISTANCE point marks the team finished. A nextInt(n) <=
         * 2 test succeeds with a chance of 3/n. For example, skill 20 gives a 3/200 chance of
         * acting on the next point instead of the current one.
         */
        void Do(Context context) {
            try {
                int num = team.currentDistKpNum();
                cKpDist point = distance.getKpListLaps().get(num);

                if (point.type == cKpDist.TYPE.DISTANCE) {
                    finished = true;
                    return;
                }

                Random rand = new Random();
                if (rand.nextInt(skill * 10) <= 2) point = distance.getKpListLaps().get(num + 1);
                cAction action = point.findAction(team);
                List<cPenalties> penalties = distance.event.penaltiesFReader.list;

                if (!penalties.isEmpty()) {
                    rand = new Random();
                    // With penalties present, there is a 3/skill chance of applying a random
                    // penalty with an offset of -1, 0 or 1. That ends this call without a start or
                    // finish.
                    if (rand.nextInt(skill) <= 2) {
                        action.DoPenaltie(context, penalties.get(new Random().nextInt(penalties.size())), new Random().nextInt(3) - 1);
                        return;
                    }
                }

                if (action.hasstarted()) {
                    // A kvsc of 0 is treated as 10. The action finishes once its duration in
                    // seconds exceeds kvsc*unSpeed/100, so kvsc 10 and unSpeed 120 give 12 s. An
                    // action that has not started begins with a chance of 3/unSpeed per call.
                    int kvsc = point.kp.kvsc;
                    if (kvsc == 0) kvsc = 10;
                    if (action.duration() / 1000d > kvsc * unSpeed / 100d) action.DoFinish(context, false);
                } else {
                    rand = new Random();
                    if (rand.nextInt(unSpeed) <= 2) action.DoStart(context, false);
                }
            } catch (Exception exception) {
                mCommon.AlertET(context, exception, "FakeTeam.Do");
            }
        }
    }
}
