package com.dalrero;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.dalrero.activities.MainActivity;
import com.dalrero.adapters.DatabaseAdapter;
import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.model.GameSession;
import com.dalrero.model.SystemStats;
import com.dalrero.utils.NumberWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

/** Shared steps of the job tests: the app's prefs, its start, its dialogs and stored sessions. */
public class Jobs {

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ROULETTE_LITE", 0);
	}

	/** The state that a past successful licence check leaves. */
	public static void passedCheck() {
		prefs().edit().putInt("appStatus", 1).putBoolean("liteMessage", false)
				.putBoolean("legalAccepted", true).commit();
	}

	/** Starts MainActivity and waits until the licence check has answered. */
	public static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertTrue(loading instanceof ProgressDialog);
		long end = System.currentTimeMillis() + 20000;
		while (loading.isShowing() && System.currentTimeMillis() < end) {
			idle();
			Thread.yield();
		}
		assertFalse("Loading... still shows", loading.isShowing());
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on top, or null when none shows. */
	public static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static String title(AlertDialog d) {
		return String.valueOf(shadowOf(d).getTitle());
	}

	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	public static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	public static void click(View v) {
		v.performClick();
		idle();
	}

	public static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	public static GameSession session(long start, long minutes, int initChips, int endChips, RouletteNumber... spins) {
		GameSession s = new GameSession();
		s.startDate = new Date(start);
		s.endDate = new Date(start + minutes * 60 * 1000L);
		s.initChips = initChips;
		s.endChips = endChips;
		s.numbers = new ArrayList<NumberWrapper>();
		for (RouletteNumber n : spins) {
			s.numbers.add(new NumberWrapper(n));
		}
		s.stats = new ArrayList<SystemStats>();
		return s;
	}

	public static SystemStats stat(RouletteSystem system, RouletteNumber number, int pos, int chips) {
		SystemStats st = new SystemStats();
		st.system = system;
		st.number = number;
		st.numberPos = pos;
		st.winningChips = chips;
		return st;
	}

	public static long store(GameSession s) {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		try {
			return db.insertSession(s);
		} finally {
			db.close();
		}
	}
}
