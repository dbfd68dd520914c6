package com.dalrero;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrero.activities.BattleActivity;
import com.dalrero.activities.MainActivity;
import com.dalrero.activities.StatsActivity;
import com.dalrero.activities.StatsDetailActivity;
import com.dalrero.adapters.DatabaseAdapter;
import com.dalrero.enums.Menu;
import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.model.GameSession;
import com.dalrero.model.SystemStats;
import com.dalrero.utils.NumberWrapper;
import com.dalrero.utils.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

/** Shared steps of the tests: the app's prefs, its start, its dialogs and stored sessions. */
public class AppSteps {

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ROULETTE_LITE", Context.MODE_PRIVATE);
	}

	/**
	 * The state that a past successful licence check leaves. The start that ran it had also created
	 * the database, so the check's thread and the menu never create it at the same time.
	 */
	public static void passedCheck() {
		prefs().edit().putInt("appStatus", 1).putBoolean("liteMessage", false)
				.putBoolean("legalAccepted", true).commit();
		new DatabaseAdapter(RuntimeEnvironment.getApplication()).open().close();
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

	/** The texts of a view and its children, a line each. */
	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return all.toString();
	}

	public static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Main menu > Start > chips dialog > BattleActivity, as the user goes. */
	public static ActivityController<BattleActivity> battle(int chips) {
		MainActivity main = startMain();
		shadowOf(main.getListView()).performItemClick(Menu.START.ordinal());
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.input_chips)).setText(String.valueOf(chips));
		click(d, DialogInterface.BUTTON_POSITIVE);
		return Robolectric.buildActivity(BattleActivity.class, started(main)).setup();
	}

	/** Main menu > Stats. */
	public static StatsActivity openStats() {
		MainActivity main = startMain();
		shadowOf(main.getListView()).performItemClick(Menu.STATS.ordinal());
		return Robolectric.buildActivity(StatsActivity.class, started(main)).setup().get();
	}

	/** Taps a row of the stats list and opens the detail that it asks for. */
	public static StatsDetailActivity openDetail(StatsActivity stats, int row) {
		shadowOf(stats.getListView()).performItemClick(row);
		return Robolectric.buildActivity(StatsDetailActivity.class, started(stats)).setup().get();
	}

	/** Brings the number to the middle of the gallery and taps it. */
	public static void spin(Activity battle, RouletteNumber number) {
		Gallery gallery = (Gallery) battle.findViewById(R.id.numbers_gallery);
		int position = 0;
		while (gallery.getItemAtPosition(position) != number) {
			position++;
		}
		gallery.setSelection(position);
		idle();
		gallery.performItemClick(gallery.getSelectedView(), position, position);
		idle();
	}

	/** Behind the check, with the add prompt and the recurring help dialogs turned off. */
	public static void quietBattle() {
		passedCheck();
		prefs().edit().putBoolean("addNumberPrompt", false).putBoolean("dialogHelpWelcome", false)
				.putBoolean("dialogHelpAddedNumber", false).putBoolean("dialogNumbersToPlay", false)
				.putBoolean("dialogSystemWin", false).commit();
	}

	/** Turns off every system's assistance but the given ones, as the settings screen does. */
	public static void assistOnly(String... keys) {
		SharedPreferences.Editor edit = prefs().edit();
		for (String key : new String[] { "helpKiloAssistance", "helpCorrelativeAssistance", "helpParallelismAssistance",
				"helpSquaresAssistance", "helpPosNegAssistance", "helpThirdLawAssistance" }) {
			edit.putBoolean(key, java.util.Arrays.asList(keys).contains(key));
		}
		edit.commit();
	}

	public static void spins(Activity battle, RouletteNumber number, int times) {
		for (int i = 0; i < times; i++) {
			spin(battle, number);
		}
	}

	public static GridView grid(Activity a, int id) {
		return (GridView) a.findViewById(id);
	}

	/** How many spins the battle's series grid shows. */
	public static int series(Activity battle) {
		return grid(battle, R.id.seriesGrid).getAdapter().getCount();
	}

	/** Reads a row of counter images back as text, e.g. " 250" or "-10". */
	public static String counter(Activity a, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids) {
			int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
			char c = ' ';
			for (char digit : "0123456789".toCharArray()) {
				if (res == Tools.stringToImageId(digit) || res == Tools.stringToColoredImageId(1, digit)
						|| res == Tools.stringToColoredImageId(-1, digit)) {
					c = digit;
				}
			}
			if (res == R.drawable.counter_minus || res == R.drawable.counter_minus_red) {
				c = '-';
			} else if (res == R.drawable.counter_plus_green) {
				c = '+';
			}
			text.append(c);
		}
		return text.toString();
	}

	public static String chipsCounter(Activity battle) {
		return counter(battle, R.id.chips_counter_one, R.id.chips_counter_two, R.id.chips_counter_three,
				R.id.chips_counter_four).trim();
	}

	public static String progressionCounter(Activity battle) {
		return counter(battle, R.id.prog_counter_one, R.id.prog_counter_two, R.id.prog_counter_three,
				R.id.prog_counter_four).trim();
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

	public static ArrayList<GameSession> stored() {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		try {
			return db.fetchAllSessions();
		} finally {
			db.close();
		}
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
