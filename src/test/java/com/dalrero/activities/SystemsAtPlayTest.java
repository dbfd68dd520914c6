/*
 * Plays each of the six systems on the battle screen, spinning chosen numbers until that system's
 * recommendation appears, then accepting it and either hitting a bet or losing until the system
 * ends. start() calls quietBattle() and assistOnly() with the system's assistance key before
 * building the activity. Helpers read state back from the screen: bets from the numbers-to-play
 * grid, the chips and progression counters, the system button images, and the Number Stats dialog
 * of a marked spin. The series length from series() is the clock that recommended() measures its
 * earliest and latest bounds against.
 */
package com.dalrero.activities;

import static com.dalrero.AppSteps.assistOnly;
import static com.dalrero.AppSteps.battle;
import static com.dalrero.AppSteps.chipsCounter;
import static com.dalrero.AppSteps.click;
import static com.dalrero.AppSteps.dialog;
import static com.dalrero.AppSteps.grid;
import static com.dalrero.AppSteps.idle;
import static com.dalrero.AppSteps.message;
import static com.dalrero.AppSteps.prefs;
import static com.dalrero.AppSteps.progressionCounter;
import static com.dalrero.AppSteps.quietBattle;
import static com.dalrero.AppSteps.series;
import static com.dalrero.AppSteps.spin;
import static com.dalrero.AppSteps.spins;
import static com.dalrero.AppSteps.texts;
import static com.dalrero.AppSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageButton;

import com.dalrero.R;
import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.model.PlayingNumber;
import com.dalrero.utils.NumberWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each engine recommends from a series, the user accepts, and the system wins or ends. The
 * waits are random within each system's range, so each series holds for every wait in it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemsAtPlayTest {

	/**
	 * The key is one of the settings screen's help preference keys, such as helpPosNegAssistance.
	 */
	private static BattleActivity start(int chips, String assistance) {
		quietBattle();
		assistOnly(assistance);
		return battle(chips).get();
	}

	/**
	 * The newest spin is the grid's last item; its flags tell whether that spin closed a win or a
	 * defeat.
	 */
	private static NumberWrapper last(BattleActivity battle) {
		Adapter adapter = grid(battle, R.id.seriesGrid).getAdapter();
		return (NumberWrapper) adapter.getItem(adapter.getCount() - 1);
	}

	/** Spins until the system's recommendation shows, which must not come before the earliest. */
	private static int recommended(BattleActivity battle, RouletteSystem system, RouletteNumber number, int earliest,
			int latest) {
		// Spins continue only while the series is below latest, so the recommendation must come by
		// the spin that reaches it; a dialog with any other title is passed over. Returns the
		// series length at which it came.
		String title = battle.getString(system.name) + " System";
		while (series(battle) < latest) {
			spin(battle, number);
			AlertDialog d = dialog();
			if (d != null && title.equals(title(d))) {
				assertTrue("asked at " + series(battle), series(battle) >= earliest);
				return series(battle);
			}
		}
		// fail throws, so the return below is never reached and only satisfies Java's need for a
		// value.
		fail(title + " was not recommended by spin " + latest);
		return 0;
	}

	/**
	 * Accepting must switch the system's button to its coloured image.
	 */
	private static void accept(BattleActivity battle, RouletteSystem system) {
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(system.image, imageOf(battle, system));
	}

	/** The bets on the numbers-to-play grid, as "number:chips" or "one/two:chips" for a split. */
	private static List<String> bets(BattleActivity battle) {
		// Entries are sorted as strings, so "4/7:1" comes after "33/36:1"; the expected lists in
		// the tests follow that order.
		Adapter adapter = grid(battle, R.id.playingNumbersGrid).getAdapter();
		List<String> bets = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			PlayingNumber bet = (PlayingNumber) adapter.getItem(i);
			bets.add(bet.numberOne.value + (bet.numberTwo == null ? "" : "/" + bet.numberTwo.value) + ":" + bet.chips);
		}
		java.util.Collections.sort(bets);
		return bets;
	}

	/**
	 * After confirming the win the button goes grey and every bet is cleared.
	 */
	private static void assertWin(BattleActivity battle, RouletteSystem system, String net, String chips) {
		AlertDialog win = dialog();
		assertEquals(battle.getString(system.name) + " is victorious!", title(win));
		assertTrue(message(win), message(win).contains("Your balance is " + net + " chips."));
		assertEquals(chips, chipsCounter(battle));
		assertTrue(last(battle).isVictorious);
		click(win, DialogInterface.BUTTON_POSITIVE);
		assertEquals(system.imageGrey, imageOf(battle, system));
		assertTrue(bets(battle).isEmpty());
	}

	/**
	 * Indexed by ordinal, so the buttons must be listed in RouletteSystem's declaration order.
	 */
	private static int imageOf(BattleActivity battle, RouletteSystem system) {
		int[] buttons = { R.id.kiloBut, R.id.positiveNegativeBut, R.id.parallelismBut, R.id.squaresBut,
				R.id.correlativeBut, R.id.humbleBut };
		ImageButton button = (ImageButton) battle.findViewById(buttons[system.ordinal()]);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Spins losing numbers until the end dialog; returns the factors that the rises asked for. */
	private static List<String> loseUntil(BattleActivity battle, String endTitle, RouletteNumber number, int max) {
		// Counts the dialogs already shown, so only those raised during this losing run are
		// scanned for rises.
		int shown = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < max; i++) {
			spin(battle, number);
			AlertDialog d = dialog();
			if (d != null && endTitle.equals(title(d))) {
				List<String> rises = new ArrayList<String>();
				for (Dialog each : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
					String m = message((AlertDialog) each);
					if ("Increment chips level".equals(title((AlertDialog) each))) {
						// From "You have to play N chips" this keeps N, e.g. "4", collecting each
						// rise's factor in order.
						rises.add(m.substring("You have to play ".length(), m.indexOf(" chips")));
					}
				}
				return rises;
			}
		}
		fail(endTitle + " did not come");
		return null;
	}

	/** Closes the end dialog and reads the stat that the marked spin shows. */
	private static String endedWithLoss(BattleActivity battle, RouletteSystem system) {
		// The counter is read before closing, since it reads empty once the system has ended; the
		// last spin's stat must carry the same value.
		String stake = progressionCounter(battle);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(last(battle).isDefeat);
		assertEquals(system.imageGrey, imageOf(battle, system));
		assertEquals("", progressionCounter(battle));
		String stats = statsOfLastSpin(battle);
		assertTrue(stats, stats.contains("Chips balance: " + stake));
		return stake;
	}

	private static String statsOfLastSpin(BattleActivity battle) {
		// The newest spin sits at series length minus one, and tapping it asks for confirmation
		// before its stats show.
		grid(battle, R.id.seriesGrid).performItemClick(null, series(battle) - 1, 0);
		idle();
		assertEquals("Confirm operation", title(dialog()));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog stats = dialog();
		assertEquals("Number Stats", title(stats));
		return texts(stats.findViewById(R.id.statsLayout));
	}

	@Test
	public void positiveNegativeBetsTenSplitsAfterFourNegativesAndWins() {
		// Three 3s raise nothing; the fourth spin, a 5, must bring the recommendation exactly at
		// series 4.
		BattleActivity battle = start(200, "helpPosNegAssistance");
		spins(battle, RouletteNumber.THREE, 3);
		assertNull(dialog());
		recommended(battle, RouletteSystem.POSITIVE_NEGATIVE, RouletteNumber.FIVE, 4, 4);
		accept(battle, RouletteSystem.POSITIVE_NEGATIVE);
		// Ten one-chip splits cost 10, taking chips from 200 to 190 and the progression to -10.
		assertEquals(Arrays.asList("1/2:1", "11/12:1", "13/14:1", "15/18:1", "16/19:1", "20/21:1", "27/30:1",
				"28/29:1", "33/36:1", "4/7:1"), bets(battle));
		assertEquals("190", chipsCounter(battle));
		assertEquals("-10", progressionCounter(battle));

		// 1 falls in the 1/2 split, which pays 17 to 1 plus the stake, 18 chips: 190 + 18 = 208, a
		// net of +8.
		spin(battle, RouletteNumber.ONE);
		assertWin(battle, RouletteSystem.POSITIVE_NEGATIVE, "+8", "208");
		// A gain of 8 on 200 is 4 %, too small for the abandon advice.
		assertNull("no advice under 20 %", dialog());
		String stats = statsOfLastSpin(battle);
		assertTrue(stats, stats.contains("Positive/Negative System\nChips balance: +8\nNumber: 1\nBall number: 5"));

		// After one more spin the winning spin at item 4 is no longer the newest, so its stats
		// open without confirmation; tapping the unmarked item 3 leaves that dialog on top.
		spin(battle, RouletteNumber.THIRTY);
		grid(battle, R.id.seriesGrid).performItemClick(null, 4, 0);
		idle();
		assertEquals("an earlier marked spin shows its stats at once", "Number Stats", title(dialog()));
		grid(battle, R.id.seriesGrid).performItemClick(null, 3, 0);
		idle();
		assertEquals("an unmarked spin does nothing", "Number Stats", title(dialog()));
	}

	@Test
	public void positiveNegativeRisesItsFactorThenEndsAtTheCap() {
		BattleActivity battle = start(500, "helpPosNegAssistance");
		recommended(battle, RouletteSystem.POSITIVE_NEGATIVE, RouletteNumber.THREE, 4, 4);
		accept(battle, RouletteSystem.POSITIVE_NEGATIVE);
		// At most four losing 5s must bring rises to factors 4 and 10 and then the end; the loss
		// is 160, leaving 340 of 500.
		List<String> rises = loseUntil(battle, "Positive/Negative System ended", RouletteNumber.FIVE, 4);
		assertEquals(Arrays.asList("4", "10"), rises);
		assertEquals("-160", endedWithLoss(battle, RouletteSystem.POSITIVE_NEGATIVE));
		assertEquals("340", chipsCounter(battle));
	}

	@Test
	public void notEnoughChipsEndsTheSessionWithTheLoss() {
		BattleActivity battle = start(200, "helpPosNegAssistance");
		recommended(battle, RouletteSystem.POSITIVE_NEGATIVE, RouletteNumber.THREE, 4, 4);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The first two losses leave enough chips; the third ends the session with 40 of 200 left,
		// and confirming finishes the screen.
		spins(battle, RouletteNumber.FIVE, 2);
		assertNotEquals("Not enough chips...", title(dialog()));
		spin(battle, RouletteNumber.FIVE);
		AlertDialog end = dialog();
		assertEquals("Not enough chips...", title(end));
		assertEquals("40", chipsCounter(battle));
		click(end, DialogInterface.BUTTON_POSITIVE);
		assertTrue(battle.isFinishing());
	}

	@Test
	public void profitAdviceComesAboveTwentyPercent() {
		// From 30 chips the +8 win gives 38, about 27 %, so the abandon advice follows, and
		// accepting it finishes the screen.
		BattleActivity battle = start(30, "helpPosNegAssistance");
		recommended(battle, RouletteSystem.POSITIVE_NEGATIVE, RouletteNumber.THREE, 4, 4);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		spin(battle, RouletteNumber.TWO);
		assertWin(battle, RouletteSystem.POSITIVE_NEGATIVE, "+8", "38");
		AlertDialog advice = dialog();
		assertEquals("Abandon session advice", title(advice));
		click(advice, DialogInterface.BUTTON_POSITIVE);
		assertTrue(battle.isFinishing());
	}

	@Test
	public void kiloWaitsAfterNotNowThenWinsOnANeighbour() {
		BattleActivity battle = start(200, "helpKiloAssistance");
		// Kilo asks between spins 10 and 14; after declining, the next ask is measured again from
		// the spin where it was declined.
		int asked = recommended(battle, RouletteSystem.KILO, RouletteNumber.THIRTY, 10, 14);
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		recommended(battle, RouletteSystem.KILO, RouletteNumber.THIRTY, asked + 10, asked + 14);
		accept(battle, RouletteSystem.KILO);
		// One chip each on 29 and 31 costs 2 (200 to 198); hitting 31 returns 36, giving 234 and a
		// net of +34.
		assertEquals(Arrays.asList("29:1", "31:1"), bets(battle));
		assertEquals("198", chipsCounter(battle));
		spin(battle, RouletteNumber.THIRTY_ONE);
		assertWin(battle, RouletteSystem.KILO, "+34", "234");
	}

	@Test
	public void kiloRisesItsFactorThenEndsAtTheCap() {
		BattleActivity battle = start(200, "helpKiloAssistance");
		recommended(battle, RouletteSystem.KILO, RouletteNumber.THIRTY, 10, 14);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Repeated 30s lose; the factor rises to 2, 3 and 4 before the end, and the recorded loss
		// is 140.
		assertEquals(Arrays.asList("2", "3", "4"), loseUntil(battle, "Kilo System ended", RouletteNumber.THIRTY, 60));
		assertEquals("-140", endedWithLoss(battle, RouletteSystem.KILO));
	}

	/** 1, 2 and 4 leave 5 to complete their square. */
	private static BattleActivity squaresRecommended() {
		// 1 and 2 go in first, then 4s until the recommendation comes between series 19 and 23.
		BattleActivity battle = start(200, "helpSquaresAssistance");
		spin(battle, RouletteNumber.ONE);
		spin(battle, RouletteNumber.TWO);
		recommended(battle, RouletteSystem.SQUARES, RouletteNumber.FOUR, 19, 23);
		return battle;
	}

	@Test
	public void squaresBetsTheFourthCornerAndWins() {
		BattleActivity battle = squaresRecommended();
		accept(battle, RouletteSystem.SQUARES);
		// One straight chip on 5 pays 35 to 1 plus the stake: 200 - 1 + 36 = 235, a net of +35.
		assertEquals(Arrays.asList("5:1"), bets(battle));
		spin(battle, RouletteNumber.FIVE);
		assertWin(battle, RouletteSystem.SQUARES, "+35", "235");
	}

	@Test
	public void squaresRisesItsFactorThenEndsAtTheCap() {
		BattleActivity battle = squaresRecommended();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Up to 100 losing 4s bring rises to 2, 3 and 4, then the end with a loss of 144.
		assertEquals(Arrays.asList("2", "3", "4"), loseUntil(battle, "Squares System ended", RouletteNumber.FOUR, 100));
		assertEquals("-144", endedWithLoss(battle, RouletteSystem.SQUARES));
	}

	@Test
	public void correlativeBetsTheNextPositionsAndWins() {
		BattleActivity battle = start(200, "helpCorrelativeAssistance");
		spin(battle, RouletteNumber.THIRTY);
		// After one 30, zeros follow until the recommendation at series 7 to 9; at size 8 it bets
		// 8, 9 and 10, and hitting the middle one pays 36 for 3 chips, +33.
		int size = recommended(battle, RouletteSystem.CORRELATIVE, RouletteNumber.ZERO, 7, 9);
		accept(battle, RouletteSystem.CORRELATIVE);
		List<String> expected = Arrays.asList(size + ":1", (size + 1) + ":1", (size + 2) + ":1");
		java.util.Collections.sort(expected);
		assertEquals(expected, bets(battle));
		spin(battle, RouletteNumber.getByValue(size + 1));
		assertWin(battle, RouletteSystem.CORRELATIVE, "+33", "233");
	}

	@Test
	public void correlativeEndsWhenTheSeriesReachesThirtySix() {
		BattleActivity battle = start(500, "helpCorrelativeAssistance");
		spin(battle, RouletteNumber.THIRTY);
		recommended(battle, RouletteSystem.CORRELATIVE, RouletteNumber.ZERO, 7, 9);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(loseUntil(battle, "Correlative System ended", RouletteNumber.ZERO, 40).isEmpty());
		// The system ends when the series reaches 36, whatever the factor.
		assertEquals(36, series(battle));
		endedWithLoss(battle, RouletteSystem.CORRELATIVE);
	}

	/** Spins 1 to 36 in order, then zeros: nothing of the new block repeats the last one. */
	private static BattleActivity parallelSeries(int chips) {
		BattleActivity battle = start(chips, "helpParallelismAssistance");
		// The boredom help key is set to false before the long run of 36 spins.
		prefs().edit().putBoolean("dialogHelpBoredom", false).commit();
		for (int value = 1; value <= 36; value++) {
			spin(battle, RouletteNumber.getByValue(value));
		}
		return battle;
	}

	@Test
	public void parallelismBetsThePartnersInTheLastBlockAndWins() {
		BattleActivity battle = parallelSeries(200);
		// After 36 ordered spins, zeros follow until the recommendation at series 43 to 46; at
		// size 44 it bets 8, 9 and 10, and hitting 9 nets +33.
		int size = recommended(battle, RouletteSystem.PARALLELISM, RouletteNumber.ZERO, 43, 46);
		accept(battle, RouletteSystem.PARALLELISM);
		List<String> expected = Arrays.asList((size - 36) + ":1", (size - 35) + ":1", (size - 34) + ":1");
		java.util.Collections.sort(expected);
		assertEquals(expected, bets(battle));
		spin(battle, RouletteNumber.getByValue(size - 35));
		assertWin(battle, RouletteSystem.PARALLELISM, "+33", "233");
	}

	@Test
	public void parallelismEndsWhenTheSeriesReachesSeventyTwo() {
		BattleActivity battle = parallelSeries(500);
		recommended(battle, RouletteSystem.PARALLELISM, RouletteNumber.ZERO, 43, 46);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(loseUntil(battle, "Parallelism System ended", RouletteNumber.ZERO, 30).isEmpty());
		// Here the end comes when the series reaches 72, two blocks of 36.
		assertEquals(72, series(battle));
		endedWithLoss(battle, RouletteSystem.PARALLELISM);
	}

	@Test
	public void humbleBetsTheWheelNeighboursOfARepeatAndWins() {
		BattleActivity battle = start(200, "helpThirdLawAssistance");
		// Repeated 30s bring the recommendation at series 13 to 16; it bets 8 and 11, and hitting
		// 8 gives 200 - 2 + 36 = 234.
		recommended(battle, RouletteSystem.HUMBLE, RouletteNumber.THIRTY, 13, 16);
		accept(battle, RouletteSystem.HUMBLE);
		assertEquals(Arrays.asList("11:1", "8:1"), bets(battle));
		spin(battle, RouletteNumber.EIGHT);
		assertWin(battle, RouletteSystem.HUMBLE, "+34", "234");
	}

	@Test
	public void humbleEndsWhenItsFactorRises() {
		BattleActivity battle = start(200, "helpThirdLawAssistance");
		recommended(battle, RouletteSystem.HUMBLE, RouletteNumber.THIRTY, 13, 16);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// No rise dialog comes before the end; the end message reports the factor incremented to
		// -36, which is also the loss.
		assertTrue(loseUntil(battle, "Humble System ended", RouletteNumber.THIRTY, 18).isEmpty());
		assertTrue(message(dialog()).contains("incremented to -36."));
		assertEquals("-36", endedWithLoss(battle, RouletteSystem.HUMBLE));
	}
}
