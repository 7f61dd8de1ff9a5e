/*
 * Static helpers shared across the app. They cover a lazily cached default SharedPreferences with
 * string and boolean overloads keyed by resource id or by name, and UI helpers that hop onto the
 * UI thread and do nothing for a finishing Activity. Logging and crash reports go through
 * mfirebase. The in-app update path downloads an APK on a background thread into the cache "temp"
 * folder, then posts an install intent back to the main thread; ShowUpdate ties it to a dialog's
 * OK button. Many methods catch their own exceptions and report them through AlertE or AlertET
 * instead of throwing.
 */
package com.torvenex.for_ev_a.mlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.torvenex.for_ev_a.mlib.mFireBase.mfirebase;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.nornevan.mlibrary.R;

public class mCommon {
    /**
     * Callback that can carry an Exception for subclasses to read; the base run() does nothing, so
     * callers subclass it and override run().
     */
    public static class Runnable_withException implements Runnable {
        protected Exception exception;
        protected Runnable_withException() {}
        public void run() {}
    }
    /**
     * Callback carrying text; ShowPromptDialog fills text with the typed input just before calling
     * run(), so an override reads the result from that field.
     */
    public static class Runnable_withText implements Runnable {
        protected String text;
        protected Runnable_withText() {}
        public void run() {}
    }

    /**
     * Cached process-wide after the first DSettings call; every load and save goes through this
     * one instance, and the Context passed on later calls is not used once it is set.
     */
    private static SharedPreferences dsettings;
    public static SharedPreferences DSettings(Context context){
        if (dsettings==null) dsettings = PreferenceManager.getDefaultSharedPreferences(context);
        return dsettings;
    }

    /**
     * Resource-id overloads turn the id into a key with context.getString and delegate to the name
     * overload, so both forms address the same preference entry.
     */
    public static boolean DSettings_Exists(Context context, int setting_id) {
        String setting_name = context.getString(setting_id);
        return DSettings_Exists(context, setting_name);
    }
    public static boolean DSettings_Exists(Context context, String setting_name) {
        return DSettings(context).contains(setting_name);
    }

    /**
     * Returns default_value when the key is absent.
     */
    public static String DSettings_Load(Context context, int setting_id, String default_value) {
        String setting_name = context.getString(setting_id);
        return DSettings_Load(context, setting_name, default_value);
    }
    public static String DSettings_Load(Context context, String setting_name, String default_value) {
        return DSettings(context).getString(setting_name, default_value);
    }

    public static boolean DSettings_Load(Context context, int setting_id, boolean default_value) {
        String setting_name = context.getString(setting_id);
        return DSettings_Load(context, setting_name, default_value);
    }
    public static boolean DSettings_Load(Context context, String setting_name, boolean default_value) {
        return DSettings(context).getBoolean(setting_name, default_value);
    }


    public static void DSettings_Save(Context context, int setting_id, String value) {
        String setting_name = context.getString(setting_id);
        DSettings_Save(context, setting_name, value);
    }
    /**
     * The bare DSettings call is needed for its side effect of filling the static field, since the
     * next line reads dsettings directly; without it the first save of a run would hit a null
     * field.
     */
    public static void DSettings_Save(Context context, String setting_name, String value) {
        DSettings(context);
        SharedPreferences.Editor editor = dsettings.edit();
        editor.putString(setting_name, value);
        // apply() commits in memory at once and writes to disk asynchronously, so a following Load
        // sees the new value.
        editor.apply();
    }

    public static void DSettings_Save(Context context, int setting_id, boolean value) {
        String setting_name = context.getString(setting_id);
        DSettings_Save(context, setting_name, value);
    }
    public static void DSettings_Save(Context context, String setting_name, boolean value) {
        DSettings(context);
        SharedPreferences.Editor editor = dsettings.edit();
        editor.putBoolean(setting_name, value);
        editor.apply();
    }


    /**
     * The Context must be an Activity: the cast throws otherwise, and that is caught and reported
     * through AlertE. A null callback makes its button simply close the dialog.
     */
    public static void ShowDialog(Context context, String message, String title, Runnable inOK, Runnable inCancel) {
        Log("Alert: "+message);
        try {
            ((Activity)context).runOnUiThread(() -> {
                try {
                    // Checked on the UI thread because the Activity may start finishing between
                    // posting and running; showing a dialog on a finishing Activity can throw.
                    if (((Activity)context).isFinishing()) return;
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    (dialog, which) -> {
                                        if (inOK != null) inOK.run(); })
                            .setNegativeButton(android.R.string.cancel,
                                    (dialog, which) -> {
                                        if (inCancel != null) inCancel.run(); })
                            .show(); }
                catch (Exception ex2) { AlertE(ex2, "ShowDialog"); }
            });
        } catch (Exception ex) {
            AlertE(ex, "ShowDialog");
        }
    }

    /**
     * Three-button variant: Yes maps to inOK, the neutral No to inNo and Cancel to inCancel; any
     * of them may be null.
     */
    public static void ShowDialog(Context context, String message, String title, Runnable inOK, Runnable inNo, Runnable inCancel) {
        Log("Alert: "+message);
        try {
            ((Activity)context).runOnUiThread(() -> {
                try {
                    if (((Activity)context).isFinishing()) return;
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.yes,
                                    (dialog, which) -> {
                                        if (inOK != null) inOK.run(); })
                            .setNeutralButton(android.R.string.no,
                                    (dialog, which) -> {
                                        if (inNo != null) inNo.run(); })
                            .setNegativeButton(android.R.string.cancel,
                                    (dialog, which) -> {
                                        if (inCancel != null) inCancel.run(); })
                            .show(); }
                catch (Exception ex2) { AlertE(ex2, "ShowDialog"); }
            });
        } catch (Exception ex) {
            AlertE(ex, "ShowDialog");
        }
    }

    /**
     * Informational form; both buttons only dismiss the dialog.
     */
    public static void ShowDialog(Context context, String message, String title) {
        Log("mCommon.ShowDialog: "+message);
        try {
            ((Activity)context).runOnUiThread(() -> {
                try {
                    if (((Activity)context).isFinishing()) return;
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.yes,
                                    (dialog, which) -> { })
                            .setNegativeButton(android.R.string.cancel,
                                    (dialog, which) -> { })
                            .show();
                } catch (Exception ex2) { AlertE(ex2, "mCommon.ShowDialog"); }
            });
        } catch (Exception ex) {
            AlertE(ex, "mCommon.ShowDialog");
        }
    }

    /**
     * Single-line text prompt; on OK the entered text is copied into inOK.text before inOK.run(),
     * and Cancel does nothing.
     */
    public static void ShowPromptDialog(Context context, String message, String title, Runnable_withText inOK) {
        Log("mCommon.ShowDialog: "+message);
        try {
            ((Activity)context).runOnUiThread(() -> {
                try {
                    if (((Activity)context).isFinishing()) return;
                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setView(input)
                            .setPositiveButton(android.R.string.ok,
                                    (dialog, which) -> {
                                        if (inOK != null) {
                                            inOK.text = input.getText().toString();
                                            inOK.run();
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    (dialog, which) -> {})
                            .show();
                } catch (Exception ex2) { AlertE(ex2, "mCommon.ShowDialog"); }
            });
        } catch (Exception ex) {
            AlertE(ex, "mCommon.ShowDialog");
        }
    }

    /**
     * Builds the localized message followed by one stack frame per line. Any cause is reported
     * first by recursion with a "CAUSE: " prefix, so for a chain A→B→C the reports go C, then B,
     * then A. The outer exception's report is then logged and sent to mfirebase.sendCrash together
     * with the message and stack text.
     */
    public static void AlertE(Exception ex, String message) {
        StringBuilder sbStack = new StringBuilder();
        sbStack.append(ex.getLocalizedMessage()).append('\n');
        for (StackTraceElement element : ex.getStackTrace())
            sbStack.append(element).append('\n');
        if (ex.getCause() instanceof Exception) AlertE((Exception)ex.getCause(), "CAUSE: "+message);
        Log("AlertE: "+ message + "\n"+ex + "\n" +sbStack);
        mfirebase.sendCrash(ex, new String[]{message, sbStack.toString()});
    }
    /**
     * Same report as AlertE plus a long toast when a context is given; VersionName passes null to
     * get only the report.
     */
    public static void AlertET(Context context, Exception ex, String message) {
        AlertE(ex, message);
        if (context!=null) Toast(context, "Ой: "+message+"\n"+ex, true);
    }

    public static void Toast(Context context, String message) {
        Toast(context, message, false);
    }
    public static void Toast(final Context context, final String message, final boolean isLong) {
        Log("Toast: "+message);
        // A service has no window of its own; its toast is posted to the main thread.
        if (!(context instanceof Activity)) {
            // Toast.makeText must run on a Looper thread, so posting to the main looper lets this
            // be called from any thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
            return;
        }
        ((Activity)context).runOnUiThread(() -> {
            // A finishing Activity gets no toast.
            if (((Activity)context).isFinishing()) return;
                Toast.makeText(context, message,
                isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        });
    }

    public static void Snackbar(Context ctx, View view, String message, String button, Callable<Integer> onClick) {
        Snackbar(ctx, view, message, button, onClick, null);
    }
    /**
     * The view is used as the anchor Snackbar.make searches from for a parent. Exceptions thrown
     * by onClick or while building the bar are reported with a toast; exceptions from onDismiss
     * are swallowed.
     */
    public static void Snackbar(Context ctx, View view, String message, String button, Callable<Integer> onClick, Callable<Integer> onDismiss) {
        Log("Snackbar: "+message);
        try {
        ((Activity)ctx).runOnUiThread(() -> {
            try {
                if (((Activity)ctx).isFinishing()) return;
                Snackbar snackbar = Snackbar.make(view, message, BaseTransientBottomBar.LENGTH_LONG);
                snackbar.setAction(button, v -> {
                    try {
                        onClick.call();
                    } catch (Exception ex) {
                        AlertET(ctx, ex, "");
                    }
                });
                snackbar.setDuration(BaseTransientBottomBar.LENGTH_LONG);
                if (onDismiss != null) {
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            try {
                                onDismiss.call();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
                // Lift the snackbar above the navigation bar
                FrameLayout.LayoutParams snbarParams = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                // The bottom margin is the y component of getNavigationBarSize, which is the bar
                // height when the bar is at the bottom and 0 when there is none.
                snbarParams.setMargins(0, 0, 0, getNavigationBarSize(ctx).y);
                snackbar.getView().setLayoutParams(snbarParams);

                snackbar.show();
            } catch (Exception ex2) {
                AlertET(ctx, ex2, "");
            }
        });
        } catch (Exception ex) {
        }
    }

    /**
     * Paired with LongToDate: null maps to 0 and 0 maps back to null, so a Date at the epoch
     * instant also comes back as null.
     */
    public static long DateToLong(Date when) {
        if (when==null) return 0; else return when.getTime();
    }
    public static Date LongToDate(long when) {
        if (when==0) return null; else return new Date(when);
    }

    /**
     * Lenient number parse: null becomes "0" and a decimal comma is accepted, so "3,5" gives 3.5f;
     * anything unparsable gives 0.
     */
    public static float MVal(Object val) {
        String sval= Objects.requireNonNullElse(val, "0").toString();
        try { return Float.parseFloat(sval.replace(",", ".")); }
        catch (Exception ignored) { return 0; } }


    /**
     * The view supplies the window token; exceptions are swallowed, so failure is silent.
     */
    public static void HideKeyboard(Context context, View view) {
        Log("HideKeyboard");
        try {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) { }
    }


    public static void ShowKeyboard(Context context) {
        Log("ShowKeyboard");
        try {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            // toggleSoftInput flips the current state, so it shows the keyboard only when it is
            // hidden at the time of the call.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception ignored) { }
    }
    /**
     * Sets the window's soft-input mode to keep the keyboard hidden.
     */
    public static void StayHiddenKeyboard(Activity activity) {
        Log("StayHiddenKeyboard");
        try { activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); }
        catch (Exception ignored) { }
    }
    public static void StayHiddenKeyboard(AlertDialog alertDialog) {
        Log("StayHiddenKeyboard");
        try {
            if (alertDialog.getWindow() != null) // May be NULL before Show() has been called
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ignored) { }
    }

    /**
     * Result is local midnight of today plus millis; for example 3_600_000 gives today at 01:00.
     * The millis value is cast to int before it is added.
     */
    public static Date getDateFromMilli(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);   //Setting hours,minutes,seconds & ms to zero
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MILLISECOND, (int) millis);
        return cal.getTime();
    }


    /**
     * Loads an HTML asset into a WebView dialog; the cast means context must be an Activity. Any
     * failure, including a missing asset, is reported through AlertET.
     */
    public static void WebDialog(Context context, String res) {
        try {
            if (((Activity)context).isFinishing()) return;
            View view = LayoutInflater.from(context).inflate(R.layout.webview, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            WebView webview = view.findViewById(R.id.webview_webview);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(res)));
            // do reading, usually loop until end of file reading
            StringBuilder sb = new StringBuilder();
            String mLine = reader.readLine();
            while (mLine != null) {
                sb.append(mLine).append(System.lineSeparator());
                mLine = reader.readLine();
            }
            reader.close();
            // [VERSION] is replaced first and then [CHANGEHISTORY]; the changelist's newlines
            // become <br/> so they show as line breaks in HTML.
            StringBuilder sb1 = new StringBuilder(sb.toString().replace("[VERSION]", VersionName(context)));
            sb = new StringBuilder(sb1.toString().replace("[CHANGEHISTORY]", mRemoteConfig.getInstance().app_changelist.replace("\n", "<br/>")));

            webview.setWebChromeClient(new WebChromeClient());
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    // The "http" prefix also matches https; such links open in an external
                    // activity, and true stops the WebView from loading them itself.
                    if (url.startsWith("http")) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            // A null base URL loads the string as inline data, so relative links in the asset have
            // no base to resolve against.
            webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);

            // Not cancelable, so the dialog closes only through this single negative button.
            builder.setCancelable(false)
                    .setNegativeButton("Назад", (dialog, id) -> dialog.cancel());
            builder.create().show();
        } catch (Exception error) {
            AlertET(context, error, "");
        }
    }

    /**
     * One 200 ms vibration; no vibrator service or any exception just does nothing.
     */
    public static void Vibrate(Context context) {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v == null) return;
            v.vibrate(200);
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-null while a sound is playing; it is cleared on completion or on a setup failure, so
     * PlaySound drops calls that overlap a sound in progress.
     */
    private static MediaPlayer PlaySound_player = null;
    public static void PlaySound(Context context, Uri uri) {
        if (PlaySound_player != null) return;
        MediaPlayer mediaPlayer = PlaySound_player = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            // The stream type is set before prepare(), since MediaPlayer takes audio routing only
            // before it is prepared.
            PlaySound_player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            PlaySound_player.prepare();
            PlaySound_player.setOnCompletionListener (mp -> {
                // Releasing and clearing the field on completion is what lets the next PlaySound
                // call play.
                mp.release();
                PlaySound_player = null;
            });
            PlaySound_player.start();
        } catch (IllegalArgumentException | SecurityException | IOException e) {
            mediaPlayer.release();
            PlaySound_player = null;
            AlertE(e, "PlaySound");
        }
    }


    /**
     * True when s parses as a base-10 int: "12" → true; "1.5", "", null or a value beyond int
     * range → false.
     */
    public static boolean isIntegerParseInt(String s) {
        try { Integer.parseInt(s); }
        catch(Exception e) { return false; }
        return true;
    }


    /**
     * Every log line goes through mfirebase.fLog; the one-argument form uses the tag "Base".
     */
    public static void Log(String text) {
        Log("Base", text);
    }
    public static void Log(String tag, String text) {
        mfirebase.fLog(tag, text);
    }

    /** It sorts Nulls and it leads to no exceptions, always 0, if both are null, NonNulls always next to Nulls
     * @param o1 first object
     * @param o2 second object
     * @return standard comparing result
     */
    public static <E extends Comparable<E>> int NullCompare(final E o1, final E o2) {
        // XOR is true when exactly one side is null; null sorts first, so NullCompare(null, "a")
        // is -1 and NullCompare("a", null) is 1.
        if (o1 == null ^ o2 == null) {
            return (o1 == null) ? -1 : 1;
        }
        if (o1 == null && o2 == null) {
            return 0;
        }
        // An exception from compareTo is logged and reported, and the pair is treated as equal.
        try { return o1.compareTo(o2); }
        catch (Exception ex) {
            Log("err", ex.toString());
            mfirebase.sendCrash(ex);
            return 0;
        }
    }

    /** It gets if objects or both is null or equals
     * @param o1 first object
     * @param o2 second object
     * @return equality
     */
    public static boolean NullEquals(final Object o1, final Object o2) {
        // Exactly one null gives false, both null give true, otherwise the first object's equals
        // decides.
        if (o1 == null ^ o2 == null) {
            return false;
        }
        if (o1 == null && o2 == null) {
            return true;
        }
        return o1.equals(o2);
    }

    public static float round(float value, int places) {
        return (float) round((double)value, places);
    }
    public static double round(double value, int places) {
        // Negative places throw, as there is no factor below 1 to scale by.
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        // Scales, rounds half up and scales back: 3.14159 with places 2 → 314.159 → 314 → 3.14.
        // The float overload widens, rounds and narrows the result.
        return (double) Math.round(value * factor) / factor;
    }

    /**
     * Returns a File in cacheDir/temp, creating the folder if needed; the file itself is not
     * created. On failure it reports and returns null.
     */
    public static File getTempFile(Context context, String name) {
        try {
            return getFile(context, name);
        } catch (Exception e) {
            AlertET(context, e, "");
        }
        return null;
    }
    private static File getFile(Context context, String name) {
        File outputDir = new File(context.getCacheDir(), "temp");
        outputDir.mkdirs();
        return new File(outputDir, name);
    }

    public static Uri getUri(Context context, File toInstall, String authority) {
        // The authority must match a FileProvider declared in the app manifest, and the file must
        // lie under a path that provider exposes, otherwise this throws.
        return FileProvider.getUriForFile(context, authority, toInstall);
    }

    /**
     * Opens the system share chooser flow with app as subject and text as body; failures are
     * reported with a toast.
     */
    public static void UpdateShare(Context ctx, String app, String text) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, app);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            ctx.startActivity(shareIntent);
        }
        catch (Exception ex) {
            AlertET(ctx, ex, "");
        }
    }
    /**
     * Starts an APK download and then the installer; the cast in the install step requires ctx to
     * be an Activity.
     */
    public static void Update(Context ctx, String url) {
        Log("mCommon.Update:"+url);

        Toast(ctx, "Скачиваю обновление, это может занять какое-то время.", true);

        try {
            File file = getTempFile(ctx, "app.apk");
            if (file == null) {
                AlertET(ctx, new mException("mCommon.Update", "file == null"), "");
                return;
            }
            // A leftover APK from an earlier download is removed so the new one is written from
            // scratch.
            if (file.exists()) file.delete();
            // The content Uri is built before downloading, since FileProvider only maps the path
            // and does not need the file to exist yet.
            Uri apkUri = getUri(ctx, file, ctx.getPackageName() + ".fileprovider");

            // A single background thread is used because Android forbids network access on the
            // main thread; the Handler carries the result back to it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(() -> {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                OutputStream output = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.connect();
                    inputStream = connection.getInputStream();
                    output = new FileOutputStream(file);
                    int read;
                    byte[] data = new byte[1024*4];
                    int all = 0;
                    // Copies in 4 KiB chunks until read returns -1 at end of stream; all totals
                    // the bytes only for the log line.
                    while( (read = inputStream.read(data)) != -1 ) {
                        all += read;
                        output.write(data, 0, read);
                    }
                    Log("doInBackground, read = "+all);

                }
                catch (UnknownHostException ex) {
                    AlertET(ctx, ex,"Нет подключения."); return;
                }
                catch (InterruptedIOException ex) {
                    AlertET(ctx, ex,"Подключение прервано."); return;
                }
                catch (Exception ex) {
                    AlertET(ctx, ex,""); return;
                }
                // Streams are closed only after a complete download; a close failure is reported
                // and the install is skipped.
                try {
                    Log("doInBackground.finally");
                    output.close();
                    inputStream.close();
                } catch (IOException ex) {
                    AlertET(ctx, ex,""); return;
                }
                connection.disconnect();
                // The install intent is started on the main thread; FLAG_GRANT_READ_URI_PERMISSION
                // lets the installer read the content Uri, and the result comes back with
                // startActivityForResult_CODE.
                handler.post(() -> {
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                            .setData(apkUri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ((Activity)ctx).startActivityForResult(intent, startActivityForResult_CODE);
                });
            });
            // shutdown() lets the queued download finish and then ends the thread; it does not
            // wait here.
            executor.shutdown();
        }
        catch (Exception ex) {
            AlertET(ctx, ex, "Update failed");
        }
    }
    /**
     * Request code for the install activity, so a caller's onActivityResult can match it.
     */
    static public final int startActivityForResult_CODE = 5;

    /**
     * True only when every listed permission is already granted, including for an empty list.
     * Otherwise it requests just the missing ones with request code 1 and returns false; the
     * outcome arrives later in the Activity's onRequestPermissionsResult.
     */
    public static boolean GetPermissions(Activity activity, List<String> Permissions) {
        Log("Flow", "loginActivity.GetPermissions");
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String item: Permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, item);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(item);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            String[] permarr = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(permarr);
            ActivityCompat.requestPermissions(activity, permarr, 1);
            return false;
        } else {
            return true;
        }
    }

    public static int VersionCode(Context ctx) {
        try {
            // On failure it reports with a toast and returns 0.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        }
        catch (Exception ex) {
            AlertET(ctx, ex, "");
        }
        return 0;
    }
    public static String VersionName(Context ctx) {
        return VersionName(VersionCode(ctx), true);
    }
    public static String VersionName(long versionCode, boolean extended) {
        try {
            String format = String.format(Locale.ROOT, "%05d", versionCode);
            return format.charAt(0) + "." + format.charAt(1) + "." + format.charAt(2) + "." + format.substring(3, 5) + " (" + versionCode + ")";
        }
        catch (Exception ex) {
            AlertET(null, ex, "VersionName");
        }
        return "?.?.? (?????)";
    }
    public static void ShowUpdate(Context ctx, String text, String updateUrl) {
        // OK starts Update with updateUrl; Cancel does nothing.
        mCommon.ShowDialog(ctx, text,
                "Доступно обновление", () -> Update(ctx, updateUrl), null);
    }

    /**
     * Process-wide flag: once setInValid is called, versionIsValid stays false until the process
     * restarts, as nothing here resets it.
     */
    private static boolean versionIsInValid=false;
    public static void setInValid() {
        versionIsInValid = true;
    }
    public static boolean versionIsValid() {
        return !versionIsInValid;
    }

    public static void SupportDeveloper(Context ctx){
        // Opens the support page in whatever app handles ACTION_VIEW for the web link.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/developer")));
    }

    /**
     * Infers the navigation bar from the gap between real and usable display size. A width gap
     * means a side bar, a height gap a bottom bar: real 1080×2400 and usable 1080×2280 give (1080,
     * 120). No gap gives (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * getRealSize includes system decorations such as the navigation bar, while
     * getAppUsableScreenSize's getSize leaves them out; comparing the two is what
     * getNavigationBarSize relies on.
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
}
