package ru.nornevan.tursplit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.FileProvider;

import com.firebase.ui.auth.SignInStandInActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.nornevan.tursplit.activities.MainActivity;

/** Starts the app as Android does: the launcher intent, then the sign-in screen it asks for. */
public class AppRun {
	/** Statics that live as long as the process does; each test starts a new process. */
	private static final String[][] PROCESS_STATICS = {
			{"com.google.firebase.auth.FirebaseAuth", "instance"},
			{"com.google.firebase.firestore.FirebaseFirestore", "instance"},
			{"com.google.firebase.database.FirebaseDatabase", "instance"},
			{"com.torvenex.for_ev_a.mlib.mFirebaseAuth", "firebaseAuth"},
			{"com.torvenex.for_ev_a.mlib.mFireStore", "instance"},
			{"com.torvenex.for_ev_a.mlib.mFireBase.mfirebase", "fd"},
			{"com.torvenex.for_ev_a.mlib.mFireBase.mfirebase", "refBase"},
			{"com.torvenex.for_ev_a.mlib.mFireBase.mfirebase", "connectedRef"},
			{"com.torvenex.for_ev_a.mlib.mCommon", "dsettings"},
			{"com.torvenex.for_ev_a.mlib.mUser", "uList"},
			{"com.torvenex.for_ev_a.mlib.mUser", "currentUser"},
			{"com.torvenex.for_ev_a.mlib.mUser", "masterMode"},
			{"com.torvenex.for_ev_a.mlib.mCommon", "versionIsInValid"},
			{"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"},
	};
	/** The app's activities that are running, the latest last. */
	private static final List<ActivityController<MainActivity>> running = new ArrayList<>();

	public static void newProcess() throws Exception {
		for (String[] s : PROCESS_STATICS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? false : null);
		}
		// FileProvider keeps each authority's folders, which are new for each test
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	public static MainActivity start(String email) throws Exception {
		return start(email, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static MainActivity start(String email, Intent intent) throws Exception {
		close();
		newProcess();
		MainActivity a = launch(intent);
		signIn(a, email);
		return a;
	}

	/** Starts an activity of the app in this process, as the launcher or a link does. */
	public static MainActivity launch(Intent intent) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		running.add(c);
		return c.get();
	}

	/** Closes the app as Android does, so its fragments, listeners and timers end; each test closes it after it. */
	public static void close() {
		for (int i = running.size() - 1; i >= 0; i--)
			if (!running.get(i).get().isDestroyed()) running.get(i).pause().stop().destroy();
		running.clear();
	}

	/** Answers the sign-in screen that the activity started, and hands its result back. */
	public static void signIn(Activity activity, String email) {
		idle();
		ShadowActivity sa = shadowOf(activity);
		Intent request = sa.getNextStartedActivityForResult().intent;
		SignInStandInActivity screen = Robolectric.buildActivity(SignInStandInActivity.class, request).setup().get();
		View root = screen.findViewById(android.R.id.content);
		((EditText) find(root, EditText.class).get(0)).setText(email);
		find(root, Button.class).get(0).performClick();
		sa.receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	/** Runs the loopers (the main one and the filters' threads) until the background work has posted its results. */
	public static void idle() {
		for (int i = 0; i < 10; i++) {
			for (Looper l : ShadowLooper.getAllLoopers())
				if (l.getThread().isAlive()) shadowOf(l).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes what the view shows to a PNG file (native graphics draw it). */
	public static void screenshot(View v, String file) throws IOException {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Each shown text under the views breaks its lines only at spaces (native graphics lay them out). */
	public static void assertWholeWords(View... views) {
		for (View v : views)
			for (View t : find(v, TextView.class)) {
				Layout l = ((TextView) t).getLayout();
				if (t.isShown())
					for (int i = 1; i < l.getLineCount(); i++) assertEquals(l.getText().toString(), ' ', l.getText().charAt(l.getLineStart(i) - 1));
			}
	}

	/** Taps the first row of a list, laid out at a phone's size. */
	public static void openFirst(MainActivity a, int list) {
		AppRun.idle();
		RecyclerView rv = a.findViewById(list);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		rv.getChildAt(0).performClick();
		AppRun.idle();
	}

	public static List<View> find(View v, Class<?> type) {
		List<View> r = new ArrayList<>();
		if (type.isInstance(v)) r.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				r.addAll(find(((ViewGroup) v).getChildAt(i), type));
		return r;
	}

	/** The texts shown on screen, in view order. */
	public static List<String> texts(View v) {
		List<String> r = new ArrayList<>();
		for (View t : find(v, TextView.class))
			if (t.isShown() && ((TextView) t).getText().length() > 0) r.add(((TextView) t).getText().toString());
		return r;
	}
}
