/*
 * Drives BattleActivity as a user would. Each test sets prefs through AppSteps and enters the
 * battle from the main menu with 200 chips. It then taps numbers in the gallery and cells in the
 * series grid, and checks the dialogs, prefs and stored sessions that follow. quietBattle turns
 * off the add prompt and the recurring helps, so a spin goes straight into the series. assistOnly
 * picks which systems may raise recommendation dialogs, and the tests pause the controller before
 * reading sessions back with stored().
 */
package com.dalrero.activities;

import static com.dalrero.AppSteps.assistOnly;
import static com.dalrero.AppSteps.battle;
import static com.dalrero.AppSteps.click;
import static com.dalrero.AppSteps.dialog;
import static com.dalrero.AppSteps.grid;
import static com.dalrero.AppSteps.idle;
import static com.dalrero.AppSteps.message;
import static com.dalrero.AppSteps.passedCheck;
import static com.dalrero.AppSteps.prefs;
import static com.dalrero.AppSteps.quietBattle;
import static com.dalrero.AppSteps.series;
import static com.dalrero.AppSteps.spin;
import static com.dalrero.AppSteps.spins;
import static com.dalrero.AppSteps.stored;
import static com.dalrero.AppSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Gallery;

import com.dalrero.R;
import com.dalrero.adapters.GalleryNumberAdapter;
import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.model.GameSession;
import com.dalrero.model.SystemStats;
import com.dalrero.utils.NumberWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BattleActivityTest {

	/**
	 * The view passed is null, so only the position tells the grid's listener which spin was
	 * tapped; idle then lets any dialog it opens show.
	 */
	private static void tapSeries(BattleActivity battle, int position) {
		grid(battle, R.id.seriesGrid).performItemClick(null, position, position);
		idle();
	}

	/**
	 * Sends a full press of the Back key, down then up, as the hardware key does; idle then lets
	 * the dialog or the finish take effect.
	 */
	private static void back(BattleActivity battle) {
		battle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		battle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void galleryHoldsDoubleZeroOnlyOnDoubleZeroTables() {
		// The licence state that passedCheck leaves lets battle() pass the menu without any access
		// or terms dialog.
		passedCheck();
		String[] types = { "EUROPEAN_ROULETTE_SINGLE_ZERO", "EUROPEAN_ROULETTE_DOUBLE_ZERO", "AMERICAN_ROULETTE" };
		// A single-zero wheel has pockets 0 to 36, which makes 37; the two double-zero tables add
		// 00, which makes 38, and the gallery shows 00 first.
		int[] counts = { 37, 38, 38 };
		for (int i = 0; i < types.length; i++) {
			prefs().edit().putString("rouletteSelectionKey", types[i]).commit();
			// Each round goes through the whole menu path again, so the gallery is built under the
			// roulette type that was just committed.
			Gallery gallery = (Gallery) battle(200).get().findViewById(R.id.numbers_gallery);
			assertEquals(types[i], counts[i], gallery.getCount());
			assertEquals(counts[i] == 38, gallery.getItemAtPosition(0) == RouletteNumber.DOUBLE_ZERO);
		}
		prefs().edit().putString("rouletteSelectionKey", types[0]).commit();
		// An adapter built directly from every number except DOUBLE_ZERO must count 37, the same
		// as the single-zero gallery.
		ArrayList<RouletteNumber> withoutDoubleZero = new ArrayList<RouletteNumber>(Arrays.asList(RouletteNumber.values()));
		withoutDoubleZero.remove(RouletteNumber.DOUBLE_ZERO);
		assertEquals(37, new GalleryNumberAdapter(battle(200).get(), withoutDoubleZero).getCount());
	}

	@Test
	public void tappingTheSelectedNumberAsksThenAddsIt() {
		passedCheck();
		BattleActivity battle = battle(200).get();
		// Without quietBattle the welcome help is the first dialog; its negative button is the
		// don't-show-again choice, which stores false under dialogHelpWelcome.
		assertEquals("Welcome!", title(dialog()));
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("dialogHelpWelcome", true));

		Gallery gallery = (Gallery) battle.findViewById(R.id.numbers_gallery);
		// Position 5 is selected but position 6 is clicked: tapping a number that is not the
		// centred one adds nothing and opens no dialog.
		gallery.setSelection(5);
		gallery.performItemClick(null, 6, 6);
		assertNull("only the selected number adds", dialog());

		// spin centres SEVEN before tapping it, so the add prompt appears; its neutral button
		// cancels and leaves the series empty.
		spin(battle, RouletteNumber.SEVEN);
		AlertDialog add = dialog();
		assertEquals("Add number", title(add));
		click(add, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, series(battle));

		spin(battle, RouletteNumber.SEVEN);
		// The positive button adds the spin, and the first added number brings up the Number Added
		// help.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, series(battle));
		assertEquals(RouletteNumber.SEVEN, ((NumberWrapper) grid(battle, R.id.seriesGrid).getAdapter().getItem(0)).number);
		AlertDialog help = dialog();
		assertEquals("Number Added Help", title(help));
		click(help, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("dialogHelpAddedNumber", true));

		spin(battle, RouletteNumber.EIGHT);
		// The negative button on the add prompt both adds EIGHT and turns the prompt off, so NINE
		// then goes in with no dialog at all.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("addNumberPrompt", true));
		assertEquals(2, series(battle));
		spin(battle, RouletteNumber.NINE);
		assertEquals(3, series(battle));
		assertNull(dialog());
	}

	@Test
	public void theLastSpinIsRemovedOnceUntilANewOneAndNeverWhilePlaying() {
		// Only the Positive/Negative system assists here, so the four THREEs below are what raise
		// its recommendation.
		quietBattle();
		assistOnly("helpPosNegAssistance");
		BattleActivity battle = battle(200).get();
		spins(battle, RouletteNumber.THIRTY, 2);
		// Position 0 is the older of the two spins, and only the last position opens the remove
		// dialog.
		tapSeries(battle, 0);
		assertNull("only the last spin can go", dialog());
		tapSeries(battle, 1);
		AlertDialog remove = dialog();
		assertEquals("Remove number?", title(remove));
		click(remove, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, series(battle));
		// After one removal, the spin left over cannot be removed until a new spin is added, and
		// the message says so.
		tapSeries(battle, 0);
		assertTrue(message(dialog()).contains("only once"));
		// Adding THIRTY makes position 1 the last spin, so removal is allowed again.
		spin(battle, RouletteNumber.THIRTY);
		tapSeries(battle, 1);
		assertEquals("a new spin can go again", "Remove number?", title(dialog()));

		// The series is now THIRTY, THIRTY and four THREEs, six spins in all; the fourth THREE
		// raises the recommendation. Accepting it starts play, and while playing the last spin
		// cannot be removed, so the count stays at 6.
		spins(battle, RouletteNumber.THREE, 4);
		assertEquals("Positive/Negative System", title(dialog()));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		tapSeries(battle, 5);
		assertTrue(message(dialog()).contains("playing at least one system"));
		assertEquals(6, series(battle));
	}

	@Test
	public void playHelpsStopOnDontShowAgain() {
		quietBattle();
		assistOnly("helpPosNegAssistance");
		// quietBattle turned these two helps off; removing their keys brings back the defaults, so
		// each shows once here.
		prefs().edit().remove("dialogNumbersToPlay").remove("dialogSystemWin").commit();
		BattleActivity battle = battle(200).get();
		spins(battle, RouletteNumber.THREE, 4);
		// Accepting the recommendation leads to the Numbers To Play help; after the next spin,
		// ONE, the positive button of the dialog that spin raises leads to the System Stats help.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Numbers To Play Help", title(dialog()));
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("dialogNumbersToPlay", true));
		spin(battle, RouletteNumber.ONE);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("System Stats Help", title(dialog()));
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("dialogSystemWin", true));
	}

	@Test
	public void boredomNoticeComesAtTheTwentiethSpinWithoutRecommendation() {
		quietBattle();
		// With no system assisting, no recommendation can appear, so nothing shows until the
		// twentieth spin brings the boredom notice.
		assistOnly();
		BattleActivity battle = battle(200).get();
		spins(battle, RouletteNumber.THIRTY, 19);
		assertNull(dialog());
		spin(battle, RouletteNumber.THIRTY);
		AlertDialog boredom = dialog();
		assertEquals("Patience...", title(boredom));
		click(boredom, DialogInterface.BUTTON_NEGATIVE);
		// quietBattle leaves dialogHelpBoredom unset; the notice's negative button is what stores
		// it as false.
		assertFalse(prefs().getBoolean("dialogHelpBoredom", true));
	}

	@Test
	public void systemButtonsAndCountersAnswerTaps() {
		quietBattle();
		BattleActivity battle = battle(200).get();
		// Before any spin, each of the six system buttons answers with Entrance denied, and the
		// positive button closes it before the next tap.
		for (int id : new int[] { R.id.kiloBut, R.id.correlativeBut, R.id.positiveNegativeBut, R.id.parallelismBut,
				R.id.squaresBut, R.id.humbleBut }) {
			click(battle.findViewById(id));
			assertEquals("Entrance denied", title(dialog()));
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
		}
		// Each help layout shows its help once; after don't-show-again stores false under its key,
		// a second tap shows nothing.
		String[][] helps = { { "Chips Help", "dialogHelpChips" }, { "Progression Help", "dialogHelpProgression" } };
		int[] layouts = { R.id.chipsHelpLayout, R.id.progHelpLayout };
		for (int i = 0; i < layouts.length; i++) {
			click(battle.findViewById(layouts[i]));
			assertEquals(helps[i][0], title(dialog()));
			click(dialog(), DialogInterface.BUTTON_NEGATIVE);
			assertFalse(prefs().getBoolean(helps[i][1], true));
			click(battle.findViewById(layouts[i]));
			assertNull(dialog());
		}
	}

	@Test
	public void leaveAndSaveRecordsOpenProgressionsAndOneRowPerSession() {
		quietBattle();
		assistOnly("helpPosNegAssistance");
		// The test keeps the controller so it can pause and resume the activity the way the system
		// would.
		ActivityController<BattleActivity> controller = battle(200);
		BattleActivity battle = controller.get();
		// Four THREEs raise the recommendation, and accepting it plays the system. FIVE then
		// loses, costing 20 chips: 200 becomes 180, recorded below as one stat with -20 at
		// position 5.
		spins(battle, RouletteNumber.THREE, 4);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		spin(battle, RouletteNumber.FIVE);
		// Two pause and resume cycles must still leave a single stored row, so saving the same
		// session again never adds a second one.
		controller.pause().resume();
		controller.pause().resume();
		assertEquals(1, stored().size());

		// With spins in the series, Back asks before leaving instead of finishing at once.
		back(battle);
		assertFalse(battle.isFinishing());
		AlertDialog leave = dialog();
		assertEquals("Leave session?", title(leave));
		click(leave, DialogInterface.BUTTON_POSITIVE);
		assertTrue(battle.isFinishing());
		// Pauses the finishing activity before the final state of the session is read back.
		controller.pause();

		ArrayList<GameSession> sessions = stored();
		assertEquals(1, sessions.size());
		GameSession session = sessions.get(0);
		assertEquals(200, session.initChips);
		assertEquals(180, session.endChips);
		assertEquals(5, session.numbers.size());
		assertEquals(RouletteNumber.FIVE, session.numbers.get(4).number);
		assertFalse(session.endDate.before(session.startDate));
		assertEquals(1, session.stats.size());
		SystemStats loss = session.stats.get(0);
		assertEquals(RouletteSystem.POSITIVE_NEGATIVE, loss.system);
		// The stat matches the drop in chips, 180 - 200 = -20, at the fifth spin.
		assertEquals(-20, loss.winningChips);
		assertEquals(5, loss.numberPos);
	}

	@Test
	public void backWithoutSpinsJustCloses() {
		// With no spins, Back finishes at once with no leave dialog, and pausing stores no
		// session.
		quietBattle();
		ActivityController<BattleActivity> controller = battle(200);
		back(controller.get());
		assertTrue(controller.get().isFinishing());
		assertNull(dialog());
		controller.pause();
		assertTrue(stored().isEmpty());
	}
}
