/*
 * A compound RelativeLayout shows the timing of one cAction. The constructors call Init, which
 * inflates the layout and looks up its chronometers and text views, so setAction can fill them in
 * later. Each setAction call first resets every child to hidden and grey. In STANDARD mode it then
 * shows either a finished result or a running timer, plus the delay against the best result, start
 * and finish times, and split progress; TIME and TIMEEND show a single formatted timestamp
 * instead. Penalty count and seconds are filled in last. Callers set the public type field before
 * calling setAction.
 */
package ru.nornevan.tursplit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mCommon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.nornevan.tursplit.c.cAction;

public class xChronometer extends RelativeLayout {
    /**
     * Kept by Init so setAction can read settings through mCommon.DSettings_Load and format
     * strings from resources.
     */
    private Context context;
    private Chronometer xchronometer_chrono;
    private TextView xchronometer_chronoText;
    private Chronometer xchronometer_chronoot;
    private TextView xchronometer_chronoText_otstov;
    private Chronometer xchronometer_chrono_otstov;
    private TextView xchronometer_penaltycount;
    private TextView xchronometer_penaltyseconds;
    private TextView xchronometer_starttext;
    private TextView xchronometer_splittext;
    private TextView xchronometer_finistext;
    /**
     * Stored by setAction before any null check, so it holds null after a setAction(null) call.
     */
    private cAction action;

    public enum xCTYPE {
        STANDARD,TIME,TIMEEND;
    }
    /**
     * Set by the caller before setAction: TIME shows the start time, TIMEEND the finish time.
     * setAction turns it to TIME when the checkpoint has nofinish set.
     */
    public xCTYPE type = xCTYPE.STANDARD;




    /**
     * Each constructor ends in Init, so the child views exist however the view is created, whether
     * from XML or from code.
     */
    public xChronometer(Context context) {
        super(context);
        Init(context);
    }

    public xChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public xChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    @SuppressLint("SetTextI18n")
    private void Init(Context context) {
        this.context = context;
        // Passing this view with attachToRoot true makes the inflated children direct descendants,
        // which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.xchronometer, this, true);
        xchronometer_chrono = findViewById(R.id.xchronometer_chrono);
        xchronometer_chronoText = findViewById(R.id.xchronometer_chronoText);
        xchronometer_chronoot = findViewById(R.id.xchronometer_chronometr_ots);
        xchronometer_chronoText_otstov = findViewById(R.id.xchronometer_chronoText_otstov);
        xchronometer_penaltycount = findViewById(R.id.xchronometer_penaltycount);
        xchronometer_penaltyseconds = findViewById(R.id.xchronometer_penaltyseconds);
        xchronometer_starttext = findViewById(R.id.xchronometer_start_text);
        xchronometer_splittext = findViewById(R.id.xchronometer_split_text);
        xchronometer_finistext = findViewById(R.id.xchronometer_finistext);
        xchronometer_chrono_otstov = findViewById(R.id.xchronometer_chrono_otstov);

        // Replaces the default text with Base.getDelayT of the time since the base. setAction may
        // place the base in the future, so this elapsed value is negative until that moment
        // passes.
        xchronometer_chrono_otstov.setOnChronometerTickListener(chronometer -> chronometer.setText(Base.getDelayT(SystemClock.elapsedRealtime() - chronometer.getBase(), true, false)));



    }

    /**
     * Rebuilds the whole display from the given action on every call. Any exception is caught at
     * the end and passed to mCommon.AlertET, which leaves the view only partly updated.
     */
    public void setAction(cAction action) {
        try {
            this.action = action;
            // Returns before any reset if the layout lookup did not produce the main chronometer,
            // although the action has already been stored.
            if (xchronometer_chrono==null) {
                return;
            }

            // Every child is reset here so a reused view carries nothing over from the previous
            // action. GONE removes a view from the layout, while INVISIBLE keeps its space.
            xchronometer_chrono.setText("--/--/--");
            xchronometer_chronoText.setVisibility(GONE);
            xchronometer_chrono.setVisibility(GONE);
            xchronometer_chronoot.setVisibility(GONE);
            xchronometer_chronoText_otstov.setVisibility(INVISIBLE);
            xchronometer_chrono_otstov.setVisibility(GONE);
            xchronometer_chronoot.setVisibility(GONE);
            xchronometer_starttext.setVisibility(INVISIBLE);
            xchronometer_splittext.setVisibility(GONE);
            xchronometer_finistext.setVisibility(INVISIBLE);
            xchronometer_penaltycount.setVisibility(INVISIBLE);
            xchronometer_penaltyseconds.setVisibility(INVISIBLE);

            xchronometer_chrono.setTextColor(Color.GRAY);
            xchronometer_chronoText.setTextColor(Color.GRAY);
            xchronometer_chronoText.setPaintFlags(0);

            // A null action leaves the reset, grey and mostly hidden view as it is.
            if (action==null) {
                return;
            }

            // Zero means "no value". A zero kvsc and sred leave gtime at 0, and a zero best makes
            // the delay equal the whole duration.
            long kvsc = 0;
            long sred = 0;
            long best = 0;
            // kvsc and sredKV are read only when the checkpoint has an action list. best is also
            // computed only when the showdelays setting is on, which it is by default.
            if (action.ckp.actionList != null) {
                kvsc = action.ckp.kvsc;
                sred = action.ckp.sredKV;
                if (mCommon.DSettings_Load(context, R.string.pref_visuals_showdelays, true)) {
                    best = action.bestResult();
                }
            }

            if (action.ckp.nofinish)
                type = xCTYPE.TIME;

        switch (type) {

            case STANDARD:
                int trudecisioncolor;
                if (action.hasfinished()) {
                    xchronometer_chronoText.setVisibility(VISIBLE);
                    // A view that showed an action in a pause had the text moved to the start; the
                    // layout's own rules are set back.
                    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(CENTER_IN_PARENT);
                    xchronometer_chronoText.setLayoutParams(lp);
                    if (type == xCTYPE.STANDARD) {

                        // When inTime equals the millisecond-0 date, the penalty time is added to
                        // the duration. A negative result is shown as "??:??".
                        long res = action.duration();
                        if (action.inTime.equals(mCommon.getDateFromMilli(0)))
                            res+=action.penaltiDurInM();

                        String restext = res < 0 ? "??:??" : Base.getDelayT(res, false, true);
                        xchronometer_chronoText.setText(restext);
                        // FEL and FKV strike the result through, and OK clears the flags. Any
                        // other value keeps the flags that the reset set to 0.
                        switch (action.trudecision()) {
                            case FEL:
                            case FKV:
                                xchronometer_chronoText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                break;
                            case OK:
                                xchronometer_chronoText.setPaintFlags(0);
                                break;
                        }
                        trudecisioncolor = action.trudecisionColor();
                    }
                    else {
                        @SuppressLint("SimpleDateFormat") final DateFormat sf = new SimpleDateFormat(context.getString(R.string.time_format_sf), Locale.ROOT);

                        long delay = action.duration()-best;
                        if (delay == 0 || best ==0) {
                            trudecisioncolor = Color.BLACK;
                            xchronometer_chronoText.setText(sf.format(action.durationT()));
                        }
                        else {
                            trudecisioncolor = Color.GRAY;
                            xchronometer_chronoText.setText(Base.getDelayT(delay,true, true));
                        }

                    }
                } else {
                    xchronometer_chrono.setVisibility(VISIBLE);
                    // quarter of the control time passed, 1..4
                    int gtime = 0;
                    if (kvsc != 0) {
                        // kvsc is multiplied by 1000 against the millisecond duration, while sred
                        // is used as it is. For example, kvsc = 600 and duration = 320000 give
                        // 4*320000/600000 = 2 by integer division, plus 1 makes 3.
                        gtime = (int) ((4 * action.duration() / (kvsc*1000))) + 1;
                    }
                    else {
                        if (sred!=0){
                            gtime = (int) ((4 * action.duration() / sred)) + 1;
                        }
                    }


                    // At or past the full control time the value is capped at 4, and the timer
                    // turns bold and underlined.
                    if (gtime >= 4) {
                        gtime = 4;
                        xchronometer_chrono.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
                    }
                    else
                        xchronometer_chrono.setPaintFlags(0);

                    if (action.hasstarted()) {

                        // Applies the same penalty rule as the finished branch, so the running
                        // time matches the result shown once the action finishes.
                        if (action.inTime.equals(mCommon.getDateFromMilli(0)))
                            xchronometer_chrono.setBase(SystemClock.elapsedRealtime() - action.duration()- action.penaltiDurInM());
                        else
                            xchronometer_chrono.setBase(SystemClock.elapsedRealtime() - action.duration());

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            xchronometer_chrono.start();
                        else
                            post(() -> xchronometer_chrono.start());

                        // Shifts the color from green to red as gtime grows. gtime 1 gives
                        // (50,150,0) and gtime 4 gives (200,0,0); gtime 0, when there is no
                        // control time, gives pure green (0,200,0).
                        trudecisioncolor = Color.argb(0xff ,gtime*50,(4-gtime)*50,0);
                    } else {
                        // An action that has not started shows a stopped zero timer in black.
                        xchronometer_chrono.setBase(SystemClock.elapsedRealtime());
                        xchronometer_chrono.stop();
                        trudecisioncolor = Color.BLACK;
                    }

                    // The main timer is stopped here, and the second timer counts naotsechkeDur
                    // instead. It is pinned to the end, with the main timer and text moved to the
                    // start. From API 26 the stop is posted too, so it runs after the start above.
                    if (action.naotsechke()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            xchronometer_chrono.stop();
                        else
                            post(() -> xchronometer_chrono.stop());
                        xchronometer_chronoot.setTextColor(Color.BLUE);
                        // Putting the base naotsechkeDur in the past makes the second timer start
                        // at that duration and count up from it.
                        xchronometer_chronoot.setBase(SystemClock.elapsedRealtime() - action.naotsechkeDur());
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            xchronometer_chronoot.start();
                        else
                            post(() -> xchronometer_chronoot.start());

                        xchronometer_chronoot.setVisibility(VISIBLE);
                        LayoutParams lp;
                        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(ALIGN_PARENT_END);
                        lp.addRule(CENTER_VERTICAL);
                        xchronometer_chronoot.setLayoutParams(lp);
                        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(ALIGN_PARENT_START);
                        lp.addRule(CENTER_VERTICAL);
                        xchronometer_chrono.setLayoutParams(lp);
                        xchronometer_chronoText.setLayoutParams(lp);
                        trudecisioncolor = Color.BLUE;
                    }
                    else {
                        // Centers all three views again, which undoes the end and start pinning
                        // that an earlier call with naotsechke may have applied.
                        LayoutParams lp;
                        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(CENTER_HORIZONTAL);
                        lp.addRule(CENTER_VERTICAL);
                        xchronometer_chronoot.setLayoutParams(lp);
                        xchronometer_chrono.setLayoutParams(lp);
                        xchronometer_chronoText.setLayoutParams(lp);
                    }
                }


                // Whichever branch ran above has chosen this color, and both the timer and the
                // static text take it.
                xchronometer_chrono.setTextColor(trudecisioncolor);
                xchronometer_chronoText.setTextColor(trudecisioncolor);

                if (mCommon.DSettings_Load(context, R.string.pref_visuals_showdelays, true)
                        && action.hasstarted()) {
                    if (action.hasfinished() || action.naotsechke()) {
                        xchronometer_chronoText_otstov.setVisibility(VISIBLE);

                        // Compares against the best result, for example best 300000 and duration
                        // 312000 give +12000, drawn in dark red. A result at or below zero is
                        // drawn in dark green, and exactly zero is written as "+0.0".
                        long res = action.duration()-best;
                        if (res == 0)
                            xchronometer_chronoText_otstov.setText("+0.0");
                        else
                            xchronometer_chronoText_otstov.setText(Base.getDelayT(res,true, true));

                        int otstcolor;
                        if (res <= 0)
                            otstcolor = Color.argb(200,0,100,0);
                        else
                            otstcolor = Color.argb(200,100,0,0);
                        xchronometer_chronoText_otstov.setTextColor(otstcolor);

                    }
                    else {
                        xchronometer_chrono_otstov.setVisibility(VISIBLE);

                        // The base is now + (best - duration), so the tick listener shows duration
                        // - best, counting up through zero. For example, best 300000 and duration
                        // 280000 show -20000 and reach zero 20 s later. The color is fixed when
                        // this call runs and does not change when zero is crossed.
                        long res = -action.duration()+best;
                        xchronometer_chrono_otstov.setBase(SystemClock.elapsedRealtime() + res);
                        xchronometer_chrono_otstov.start();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            xchronometer_chrono_otstov.start();
                        else
                            post(() -> xchronometer_chrono_otstov.start());

                        int otstcolor;
                        if (res >= 0)
                            otstcolor = Color.argb(0xc8,0,100,0);
                        else
                            otstcolor = Color.argb(0xc8,100,0,0);

                        xchronometer_chrono_otstov.setTextColor(otstcolor);
                        // While the delay is still running, the static delay text shows a grey
                        // placeholder.
                        xchronometer_chronoText_otstov.setText("+?.??");
                        xchronometer_chronoText_otstov.setTextColor(Color.GRAY);
                    }
                }


                // Start and finish times are shown only under the sftimeinchrono setting. A time
                // that is null, or equal to the millisecond-0 date, hides its text.
                if (mCommon.DSettings_Load(context, R.string.pref_visuals_sftimeinchrono, true)) {
                    @SuppressLint("SimpleDateFormat") final DateFormat sf = new SimpleDateFormat(context.getString(R.string.time_format_sf), Locale.ROOT);
                    if (action.inTime != null && !action.inTime.equals(mCommon.getDateFromMilli(0))) {
                        xchronometer_starttext.setText(sf.format(action.inTime));
                        xchronometer_starttext.setVisibility(VISIBLE);
                    } else {
                        xchronometer_starttext.setVisibility(GONE);
                    }
                    if (action.outTime != null && !action.outTime.equals(mCommon.getDateFromMilli(0))) {
                        xchronometer_finistext.setText(sf.format(action.outTime));
                        xchronometer_finistext.setVisibility(VISIBLE);
                    } else {
                        xchronometer_finistext.setVisibility(GONE);
                    }
                }
                else {
                    xchronometer_starttext.setVisibility(GONE);
                    xchronometer_finistext.setVisibility(GONE);
                }

                // Split progress applies only to unfinished actions at a checkpoint with a
                // non-empty zasl. The split text stays hidden while the second timer is visible.
                if (!action.ckp.zasl.isEmpty() && !action.hasfinished()) {
                    if (xchronometer_chronoot.getVisibility()!=VISIBLE) {
                        xchronometer_splittext.setVisibility(VISIBLE);
                        // Shows the last recorded zalist time minus inTime. The placeholder is
                        // used when nothing is recorded, or when there are more entries than zasl
                        // holds.
                        if (action.zalist.isEmpty() || action.zalist.size() > action.ckp.zasl.size())
                            xchronometer_splittext.setText("--/--");
                        else {
                            String delay = Base.getDelayT(action.zalist.get(action.zalist.size() - 1).getTime() - action.inTime.getTime());
                            xchronometer_splittext.setText(delay);
                        }
                    }




                    // Once the action has started, the finish text is reused and overwrites any
                    // finish time set above. It shows the next zasl name, indexed by the count
                    // already in zalist. A name over 15 characters becomes its first 15 characters
                    // plus ".".
                    if (action.hasstarted()) {
                        String znext;
                        xchronometer_finistext.setVisibility(VISIBLE);
                        if (action.zalist.size() >= action.ckp.zasl.size())
                            znext = " -- / -- ";
                        else {
                            znext = action.ckp.zasl.get(action.zalist.size()).name;
                            if (znext==null)
                                znext = "";

                            if (znext.length()>15)
                                znext = znext.substring(0,15)+".";
                        }
                        xchronometer_finistext.setText(znext);
                    }
                }


                break;


            // TIME mode shows only the start time, TIMEEND only the finish time, with no running timer.
            case TIME:
            case TIMEEND:

                // Both modes reuse the static text view, and a null timestamp shows the "--/--/--"
                // placeholder.
                xchronometer_chronoText.setVisibility(VISIBLE);

                @SuppressLint("SimpleDateFormat") final DateFormat sf = new SimpleDateFormat(context.getString(R.string.time_format_sf), Locale.ROOT);
                Date time = type == xCTYPE.TIME ? action.inTime : action.outTime;
                if (time!=null)
                xchronometer_chronoText.setText(sf.format(time));
                else
                    xchronometer_chronoText.setText("--/--/--");

                break;

        }


            // The count and seconds stay invisible when zero. For example, seconds = 30 renders " (30",
            // the suffix character, then ")".
            long count = action.getpenalties();
            // Read after either mode so penalties show under TIME and TIMEEND as well as STANDARD.
            long seconds = action.penaltiDurInS();
            if (count!=0) {
                xchronometer_penaltycount.setVisibility(VISIBLE);
                xchronometer_penaltycount.setText(String.format(Locale.ROOT,"%d",count));
            }

            if (seconds!=0) {
                xchronometer_penaltyseconds.setVisibility(VISIBLE);
                xchronometer_penaltyseconds.setText(String.format(Locale.ROOT," (%d\u0441)",seconds));
            }


        }
        catch (Exception e){
            // Catches failures from any step above, including a null ckp or null lists on the
            // action, so they are reported instead of being thrown to the caller.
            mCommon.AlertET(null, e, "");
        }
    }



}
