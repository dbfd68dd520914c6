/*
 * Tests how MainActivity starts and how its menu behaves. startMain waits for the licence check.
 * Depending on the network, the stored appStatus, the minutes of stored sessions and the prefs,
 * either one dialog or the terms screen shows over the menu, or nothing does. Menu rows are
 * clicked by their Menu ordinal and checked by the intent they start or the dialog they open.
 * Sessions are written with store before the start that reads them.
 */
package com.dalrero.activities;

import static com.dalrero.AppSteps.click;
import static com.dalrero.AppSteps.dialog;
import static com.dalrero.AppSteps.message;
import static com.dalrero.AppSteps.passedCheck;
import static com.dalrero.AppSteps.prefs;
import static com.dalrero.AppSteps.session;
import static com.dalrero.AppSteps.startMain;
import static com.dalrero.AppSteps.started;
import static com.dalrero.AppSteps.store;
import static com.dalrero.AppSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrero.R;
import com.dalrero.enums.Menu;
import com.dalrero.enums.RouletteNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String MARKET = "market://details?id=pname:com.rouletteattack";

	@Test
	public void withoutNetworkShowsNoConnectionAndOkCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the start show No Connection, and its OK button finishes the
		// activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		AlertDialog d = dialog();
		assertEquals("No Connection", title(d));
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void deniedAccessOffersBuyNowAndCloses() {
		// With appStatus 0 the start ends at Access Denied: its negative button opens the store
		// listing held in MARKET, and its positive button finishes.
		prefs().edit().putInt("appStatus", 0).commit();
		MainActivity main = startMain();
		AlertDialog d = dialog();
		assertEquals("Access Denied", title(d));
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MARKET, started(main).getDataString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void overThreeHundredMinutesShowsTheLiteTimeLimit() {
		passedCheck();
		// The two sessions add up to 200 + 101 = 301 minutes, more than the 300-minute lite limit,
		// so the start denies access with the time message.
		store(session(1700000000000L, 200, 200, 210));
		store(session(1700100000000L, 101, 200, 190));
		startMain();
		AlertDialog d = dialog();
		assertEquals("Access Denied", title(d));
		assertTrue(message(d).contains("maximum session minutes"));
	}

	@Test
	public void underTheLimitWelcomesOnceThenOpensTheLegalTerms() {
		passedCheck();
		// With liteMessage and legalAccepted unset, the welcome note shows first and the terms
		// follow once it is closed; 300 minutes alone is still within the limit.
		prefs().edit().remove("liteMessage").remove("legalAccepted").commit();
		store(session(1700000000000L, 300, 200, 210));
		MainActivity main = startMain();
		AlertDialog d = dialog();
		assertEquals("Lite Version", title(d));
		assertTrue(message(d).startsWith("Welcome"));
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs().getBoolean("liteMessage", true));
		Intent legal = started(main);
		assertEquals(LegalActivity.class.getName(), legal.getComponent().getClassName());
		// isDialog true makes LegalActivity show its accept and decline buttons.
		assertTrue(legal.getBooleanExtra("isDialog", false));
	}

	@Test
	public void passedCheckShowsNothingOverTheMenu() {
		// With the check passed and the minutes within the limit, nothing shows and no activity
		// starts after loading.
		passedCheck();
		MainActivity main = startMain();
		assertNull(dialog());
		assertNull(started(main));
	}

	@Test
	public void menuListsSevenRowsWithLabelAndIcon() {
		passedCheck();
		ListView list = startMain().getListView();
		// There are seven rows, one for each Menu value, and each is drawn with the label and icon
		// resource that its constant holds.
		assertEquals(7, list.getAdapter().getCount());
		for (Menu menu : Menu.values()) {
			View row = list.getAdapter().getView(menu.ordinal(), null, list);
			String label = RuntimeEnvironment.getApplication().getString(menu.name);
			assertEquals(label, ((TextView) row.findViewById(R.id.menuName)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.menuImage);
			assertEquals(menu.resource, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		passedCheck();
		MainActivity main = startMain();
		ListView list = main.getListView();
		String[][] opens = { { "STATS", "StatsActivity" }, { "SETTINGS", "SettingsActivity" },
				{ "GUIDE", "SystemActivity" }, { "LEGAL", "LegalActivity" } };
		for (String[] row : opens) {
			shadowOf(list).performItemClick(Menu.valueOf(row[0]).ordinal());
			Intent i = started(main);
			assertEquals("com.dalrero.activities." + row[1], i.getComponent().getClassName());
		}
		// From the menu the terms open with isDialog false, so no accept buttons show.
		shadowOf(list).performItemClick(Menu.LEGAL.ordinal());
		assertFalse(started(main).getBooleanExtra("isDialog", true));

		// This row opens an external page with ACTION_VIEW rather than an activity of the app.
		shadowOf(list).performItemClick(Menu.FACEBOOK.ordinal());
		Intent facebook = started(main);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://www.facebook.com/pages/Roulette-Attack/185606674816358", facebook.getDataString());

		// BUYNOW shows the lite note with the full-version message; its negative button opens the
		// same store listing as Access Denied.
		shadowOf(list).performItemClick(Menu.BUYNOW.ordinal());
		AlertDialog lite = dialog();
		assertEquals("Lite Version", title(lite));
		assertTrue(message(lite).startsWith("Full version"));
		click(lite, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MARKET, started(main).getDataString());
	}

	@Test
	public void ratePromptNeedsSixSessionsOverFiftyAndStopsOnDontShowAgain() {
		passedCheck();
		// Stores five winning sessions of +20 each, placed 86,400,000 ms apart on separate days;
		// five sessions do not bring the rate prompt.
		for (int i = 0; i < 5; i++) {
			store(session(1700000000000L + i * 86400000L, 10, 200, 220));
		}
		startMain();
		assertNull("five sessions are not enough", dialog());

		// The sixth session loses 50, so the total is 5 x 20 - 50 = 50, which is not over 50, so
		// still no prompt.
		store(session(1701000000000L, 10, 200, 150));
		startMain();
		assertNull("a total of 50 is not enough", dialog());

		// A +1 session brings the total to 51 over seven sessions, and the prompt shows.
		store(session(1702000000000L, 10, 200, 201));
		startMain();
		AlertDialog rate = dialog();
		assertEquals("Enjoying Roulette Attack?", title(rate));
		// The negative button stores showRateMessage as false, so the next start shows nothing.
		click(rate, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("showRateMessage", true));
		startMain();
		assertNull(dialog());
	}

	@Test
	public void startAsksForChipsAndRemembersThem() {
		passedCheck();
		MainActivity main = startMain();
		shadowOf(main.getListView()).performItemClick(Menu.START.ordinal());
		AlertDialog chips = dialog();
		assertEquals("Add Chips", title(chips));
		// With the field empty, the positive button only shows a toast and starts nothing.
		click(chips, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Please enter a chip number...", ShadowToast.getTextOfLatestToast());
		assertNull(started(main));

		shadowOf(main.getListView()).performItemClick(Menu.START.ordinal());
		chips = dialog();
		((EditText) chips.findViewById(R.id.input_chips)).setText("250");
		click(chips, DialogInterface.BUTTON_POSITIVE);
		// A valid count is saved under chips and filled in again the next time Start is tapped.
		assertEquals(250, prefs().getInt("chips", 0));
		assertEquals(BattleActivity.class.getName(), started(main).getComponent().getClassName());

		shadowOf(main.getListView()).performItemClick(Menu.START.ordinal());
		assertEquals("250", ((EditText) dialog().findViewById(R.id.input_chips)).getText().toString());
	}
}
