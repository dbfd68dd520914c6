/*
 * Checks the roulette engines' static analyse and addNumbersToPlay calls by building spin series
 * from integers and comparing the results with fixed expectations. The helpers turn int values
 * into NumberWrapper lists through RouletteNumber.getByValue, and sorted lets results whose order
 * does not matter be compared with ascending lists. The tests treat SquaresEngine as holding marks
 * between calls, so squares checks call initSquares first, and one check relies on marks left by
 * the call before it. The last test checks how Tools merges bets into one PlayingNumber list and
 * how that list sorts.
 */
package com.dalrero.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.enums.RouletteType;
import com.dalrero.utils.NumberWrapper;
import com.dalrero.utils.Tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The engines' public calls on series of spins, and the rules that the battle screen rests on. */
public class EnginesTest {

	/**
	 * Builds a new list holding one NumberWrapper per value, in the order given. With no values it
	 * returns an empty list; the tests also pass -1 here, besides 0 to 36.
	 */
	private static ArrayList<NumberWrapper> series(int... values) {
		ArrayList<NumberWrapper> numbers = new ArrayList<NumberWrapper>();
		for (int value : values) {
			numbers.add(new NumberWrapper(RouletteNumber.getByValue(value)));
		}
		return numbers;
	}

	/**
	 * For example, repeat(30, 3) gives the same list as series(30, 30, 30). A times of zero gives
	 * an empty list, and a negative times throws NegativeArraySizeException when the array is
	 * created.
	 */
	private static ArrayList<NumberWrapper> repeat(int value, int times) {
		int[] values = new int[times];
		Arrays.fill(values, value);
		return series(values);
	}

	/**
	 * Copies before sorting, so the list an engine returned is left unchanged; only the set of
	 * numbers is compared, not their order.
	 */
	private static List<Integer> sorted(List<Integer> values) {
		List<Integer> copy = new ArrayList<Integer>(values);
		Collections.sort(copy);
		return copy;
	}

	@Test
	public void aCallerGetsEachEnginesBetsForASeries() {
		// Twelve spins of 30 with a wait of 12 give 0, and the neighbours one below and above each
		// of the last two spins, 4 and 24, give 3, 5, 23 and 25.
		assertEquals(0, KiloEngine.analyseKilo(repeat(30, 12), -1, 12));
		assertEquals(Arrays.asList(3, 5, 23, 25), sorted(KiloEngine.addNumbersToPlay(series(4, 24))));
		assertEquals(Arrays.asList(7, 8, 9), CorrelativeEngine.analyseCorrelative(repeat(30, 7), -1, 6));
		// Four spins with a wait of 4 give twenty numbers to play.
		assertEquals(20, PosNegEngine.analysePositiveNegative(series(3, 5, 6, 8), 4).size());
		assertEquals(Arrays.asList(8, 11),
				sorted(HumbleEngine.addNumbersToPlay(series(30, 30), -1, RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO)));
		assertEquals(Arrays.asList(5, 12, 20, 30),
				sorted(ThirdLawEngine.analyseThirdLaw(series(5, 5, 12, 12, 20, 20, 30, 30), 0, 10)));
		// Holds 1 to 36 once, then eight zeros: 44 spins in all. The result is not sorted here,
		// because the expected order 10, 9, 8 is part of the check.
		ArrayList<NumberWrapper> parallel = new ArrayList<NumberWrapper>();
		for (int value = 1; value <= 36; value++) {
			parallel.add(new NumberWrapper(RouletteNumber.getByValue(value)));
		}
		parallel.addAll(repeat(0, 8));
		assertEquals(Arrays.asList(10, 9, 8), ParallelismEngine.analyseParallelism(parallel, -1, 8));
		// Clears marks left by earlier tests, since what analyseSquares returns depends on them.
		SquaresEngine.initSquares();
		assertEquals(Arrays.asList(5), SquaresEngine.analyseSquares(series(1, 2, 4), 0));
	}

	@Test
	public void factorBandsTurnTheStakeIntoChipsPerNumber() {
		// Each pair is a total and its expected chips; for {36, 1} the call is analyseFactor(32,
		// 2, 2) and returns 1, while {37, 2} passes 33 and returns 2.
		int[][] base = { { 36, 1 }, { 37, 2 }, { 72, 2 }, { 73, 3 }, { 108, 3 }, { 109, 4 }, { 144, 4 }, { 145, 5 },
				{ 185, 5 }, { 186, 6 }, { 216, 6 }, { 242, 7 }, { 288, 8 }, { 360, 9 }, { 361, 11 } };
		for (int[] band : base) {
			assertEquals("total " + band[0], band[1], BaseEngine.analyseFactor(band[0] - 4, 2, 2));
		}
		assertEquals(5, KiloEngine.analyseFactor(156, 4, 2));
		assertEquals(1, HumbleEngine.analyseFactor(34, 1, 2));
		assertEquals(2, HumbleEngine.analyseFactor(35, 1, 2));
		// Positive/Negative counts half-chips: progression plus numbers times half the factor.
		int[][] posNeg = { { 0, 1, 1 }, { 10, 1, 1 }, { 5, 1, 1 }, { 20, 4, 4 }, { 60, 4, 10 }, { 160, 10, 20 } };
		// Each row is the first argument, the second argument and the expected result, with 20 as
		// the last argument; for example, {60, 4, 10} expects analyseFactor(60, 4, 20) to return
		// 10.
		for (int[] band : posNeg) {
			assertEquals(band[2], PosNegEngine.analyseFactor(band[0], band[1], 20));
		}
		// The result is true when the list holds the system, and an empty list gives false.
		assertTrue(BaseEngine.isSystemBeingPlayed(new ArrayList<RouletteSystem>(Arrays.asList(RouletteSystem.KILO)), RouletteSystem.KILO));
		assertFalse(BaseEngine.isSystemBeingPlayed(new ArrayList<RouletteSystem>(), RouletteSystem.KILO));
	}

	@Test
	public void kiloWaitsForNeighboursOutsideTheWaitAndBetsAroundTheLastTwo() {
		// Spins 10 and 11 come first, then four 30s; a wait of 5 finds the pair and returns 1, and
		// a wait of 4 returns 0.
		ArrayList<NumberWrapper> numbers = series(10, 11, 30, 30, 30, 30);
		assertEquals("11 is next to 10, five spins back", 1, KiloEngine.analyseKilo(numbers, -1, 5));
		assertEquals(0, KiloEngine.analyseKilo(numbers, -1, 4));
		assertEquals("two spins back counts too", 2, KiloEngine.analyseKilo(series(20, 5, 21), -1, 3));
		// Both 0 and -1 give 1 and 36, and 36 gives 0 and 35, so the neighbours wrap around the
		// ends of the range.
		assertEquals(Arrays.asList(1, 36), sorted(KiloEngine.addNumbersToPlay(series(0))));
		assertEquals(Arrays.asList(1, 36), sorted(KiloEngine.addNumbersToPlay(series(-1))));
		assertEquals(Arrays.asList(0, 35), sorted(KiloEngine.addNumbersToPlay(series(36))));
		// Both of the last two spins count: 29 and 31 come from 30, and 1 and 36 come from 0.
		assertEquals(Arrays.asList(1, 29, 31, 36), sorted(KiloEngine.addNumbersToPlay(series(30, 0))));
		assertTrue(KiloEngine.addNumbersToPlay(series()).isEmpty());
	}

	@Test
	public void correlativeSkipsBurnedGroupsAndTheEndOfEachGroup() {
		assertTrue("fewer spins than the wait", CorrelativeEngine.analyseCorrelative(repeat(30, 5), -1, 6).isEmpty());
		assertTrue("4 at position 3 burns the group",
				CorrelativeEngine.analyseCorrelative(series(30, 30, 4, 30, 30, 30, 30), -1, 6).isEmpty());
		assertTrue("a win in this group", CorrelativeEngine.analyseCorrelative(repeat(0, 40), 38, 3).isEmpty());
		// Sixty-three spins from start 10 give nothing; removing the first spin leaves 62 spins,
		// and these give 26, 27 and 28.
		ArrayList<NumberWrapper> numbers = repeat(30, 63);
		assertTrue("63 to 71 spins", CorrelativeEngine.analyseCorrelative(numbers, 10, 6).isEmpty());
		numbers.remove(0);
		assertEquals(Arrays.asList(26, 27, 28), CorrelativeEngine.analyseCorrelative(numbers, 10, 6));
		// Thirty-five zeros give 35 and 36, and an empty series gives 0, 1 and 2.
		assertEquals(Arrays.asList(35, 36), CorrelativeEngine.addNumbersToPlay(repeat(0, 35)));
		assertEquals(Arrays.asList(0, 1, 2), CorrelativeEngine.addNumbersToPlay(series()));
	}

	/** The 33 spins of prepareForTest, three zeros, then the given spins of the next block. */
	private static ArrayList<NumberWrapper> secondBlock(int... values) {
		// The three zeros bring the list to 36 spins, so the first given value sits at index 36,
		// the start of the second block.
		ArrayList<NumberWrapper> numbers = new ArrayList<NumberWrapper>();
		ParallelismEngine.prepareForTest(numbers);
		numbers.addAll(series(0, 0, 0));
		numbers.addAll(series(values));
		return numbers;
	}

	@Test
	public void parallelismComparesEachSpinWithItsPartnerAThirtySixBack() {
		assertTrue("under 36 spins plays nothing", ParallelismEngine.analyseParallelism(repeat(0, 35), -1, 0).isEmpty());
		// Six spins make the list 42 long, so the next spin is index 42, whose partner thirty-six
		// back is index 6.
		ArrayList<NumberWrapper> numbers = secondBlock(30, 30, 30, 30, 30, 30);
		assertEquals("the partners of index 42", Arrays.asList(16, 20, 12), ParallelismEngine.analyseParallelism(numbers, -1, 6));
		// A win position of 40 lies inside the block that starts at 36, so nothing is played.
		assertTrue("a win in this block", ParallelismEngine.analyseParallelism(numbers, 40, 6).isEmpty());
		assertTrue("fewer spins than the wait", ParallelismEngine.analyseParallelism(numbers, -1, 7).isEmpty());
		// Adding 20, 16 or 12 as the seventh spin of the block empties the result.
		for (int burns : new int[] { 20, 16, 12 }) {
			numbers = secondBlock(30, 30, 30, 30, 30, 30, burns);
			assertTrue(burns + " repeats the partner of index 42 or a neighbour",
					ParallelismEngine.analyseParallelism(numbers, -1, 6).isEmpty());
		}
		// Thirty-six spins plus 26 thirties make 62 spins, which still play three numbers; one
		// more spin makes 63, and then nothing is played.
		numbers = secondBlock();
		numbers.addAll(repeat(30, 26));
		assertEquals(3, ParallelismEngine.analyseParallelism(numbers, -1, 6).size());
		numbers.add(new NumberWrapper(RouletteNumber.THIRTY));
		assertTrue("the last ten spins of a block", ParallelismEngine.analyseParallelism(numbers, -1, 6).isEmpty());
		numbers = secondBlock();
		assertEquals("a new block starts with its first two partners", Arrays.asList(5, 11),
				ParallelismEngine.addNumbersToPlay(numbers));
		// Thirty-five more spins make 71 in all, the spin that closes the block that began at 36.
		numbers.addAll(repeat(30, 35));
		assertEquals("the spin that closes the block has no next neighbour", Arrays.asList(0, 0),
				ParallelismEngine.addNumbersToPlay(numbers));
	}

	@Test
	public void positiveNegativeWantsAStreakOfNegatives() {
		assertTrue(PosNegEngine.analysePositiveNegative(series(3), 1).isEmpty());
		assertTrue(PosNegEngine.analysePositiveNegative(series(3, 5, 1, 6), 3).isEmpty());
		// With a wait of 3 this series gives the same list that addNumbersToPlay gives for an
		// empty series, and the test names that list positives.
		List<Integer> positives = PosNegEngine.analysePositiveNegative(series(1, -1, 0, 35), 3);
		assertEquals(PosNegEngine.addNumbersToPlay(series()), positives);
		// Each value from -1 to 36, spun twice with a wait of 2, gives a non-empty result only
		// when it is not among positives, so each value falls in exactly one of the two sets.
		for (int value = -1; value <= 36; value++) {
			boolean negative = !PosNegEngine.analysePositiveNegative(series(value, value), 2).isEmpty();
			assertTrue(value + " is one of the two", negative != positives.contains(value));
		}
	}

	@Test
	public void humbleBetsTheWheelNeighboursOfRepeatsAfterItsStart() {
		RouletteType single = RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO;
		// Without a repeat the result is -1; the repeated 30 gives 0 and the repeated 5 gives 3.
		assertEquals(-1, HumbleEngine.analyseHumble(series(1, 2, 3), -1, 3, single));
		assertEquals(0, HumbleEngine.analyseHumble(series(30, 30, 5), -1, 3, single));
		assertEquals(3, HumbleEngine.analyseHumble(series(30, 30, 5, 8, 5), -1, 3, single));
		assertEquals("the repeat lies before the start", -1, HumbleEngine.analyseHumble(series(30, 30, 5), 0, 3, single));
		assertEquals("0 wraps to the wheel's end", Arrays.asList(26, 32), sorted(HumbleEngine.addNumbersToPlay(series(0, 26, 0), -1, single)));
		assertEquals(Arrays.asList(0, 3), sorted(HumbleEngine.addNumbersToPlay(series(26, 26), -1, single)));
		// The wheel type changes the neighbours: 30 twice gives 8 and 11 on the single-zero wheel,
		// but 11 and 26 on the American one.
		assertEquals(Arrays.asList(11, 26), sorted(HumbleEngine.addNumbersToPlay(series(30, 30), -1, RouletteType.AMERICAN_ROULETTE)));
		assertEquals(Arrays.asList(5, 10), sorted(HumbleEngine.addNumbersToPlay(series(-1, -1), -1, RouletteType.EUROPEAN_ROULETTE_DOUBLE_ZERO)));
	}

	@Test
	public void squaresSuggestTheMissingCornerAndResetOnAHit() {
		SquaresEngine.initSquares();
		assertEquals(Arrays.asList(3), SquaresEngine.analyseSquares(series(0, 1, 2), 0));
		SquaresEngine.initSquares();
		assertEquals(Arrays.asList(4), SquaresEngine.analyseSquares(series(1, 2, 5), 0));
		// Without initSquares, the marks left by 1, 2 and 5 and the new spin 3 together give 0, 4
		// and 6.
		assertEquals("marks build up", Arrays.asList(0, 4, 6), sorted(SquaresEngine.addNumbersToPlay(series(3), 0)));
		SquaresEngine.initSquares();
		assertEquals(Arrays.asList(32), SquaresEngine.analyseSquares(series(34, 35, 31), 0));
		// The 32 at index 6 is the only hit; a search from index 7 finds no hit and keeps 7, while
		// a search from 0 finds it and returns the next index.
		ArrayList<NumberWrapper> numbers = series(9, 9, 9, 9, 9, 9, 32, 1, 2);
		assertEquals("no hit keeps the start", 7, SquaresEngine.getLastPosWin(numbers, new ArrayList<Integer>(Arrays.asList(32)), 7));
		assertEquals("a hit at index 6 restarts at 7", 7, SquaresEngine.getLastPosWin(numbers, new ArrayList<Integer>(Arrays.asList(32)), 0));
		assertTrue("and clears the marks", SquaresEngine.addNumbersToPlay(numbers, 9).isEmpty());
		SquaresEngine.initSquares();
		assertTrue(SquaresEngine.analyseSquares(series(1, 5, 9), 0).isEmpty());
	}

	@Test
	public void thirdLawNeedsFourRepeatsEarlyInTheCycle() {
		ArrayList<NumberWrapper> numbers = series(5, 5, 12, 12, 20, 20);
		assertTrue("three repeats are not enough", ThirdLawEngine.analyseThirdLaw(numbers, 0, 10).isEmpty());
		// Three copies of 7 and two of 9 leave 7 and 9 to play.
		numbers.addAll(series(7, 7, 7, 9, 9));
		assertEquals("a third copy restarts the count", Arrays.asList(7, 9),
				sorted(ThirdLawEngine.addNumbersToPlay(numbers, 0)));
		numbers = series(5, 5, 12, 12, 20, 20, 30, 30);
		// The same eight spins give four numbers with 10 as the last argument, but nothing with 7.
		assertTrue("past the first spins of the cycle", ThirdLawEngine.analyseThirdLaw(numbers, 0, 7).isEmpty());
		// With a start of 2, the two 5s fall before it and do not count.
		assertTrue("spins before the start are not counted", ThirdLawEngine.addNumbersToPlay(series(5, 5, 1, 2), 2).isEmpty());
	}

	@Test
	public void playingListMergesRepeatsAndKeepsSplitsApart() {
		ArrayList<PlayingNumber> bets = new ArrayList<PlayingNumber>();
		Tools.addPosNegToList(new ArrayList<Integer>(), 1, bets);
		assertTrue(bets.isEmpty());
		// One number with 4 chips adds ten entries, all splits, as the sorted order below shows.
		Tools.addPosNegToList(new ArrayList<Integer>(Arrays.asList(1)), 4, bets);
		assertEquals(10, bets.size());
		// The repeated 7 merges into one bet with 2 + 2 = 4 chips, and the single 1 gets 2 + 3 =
		// 5; both sit after the ten splits, at indexes 10 and 11.
		Tools.addPlayingNumbersToList(new ArrayList<Integer>(Arrays.asList(7, 7, 1)), 2, bets);
		Tools.addPlayingNumbersToList(new ArrayList<Integer>(Arrays.asList(1)), 3, bets);
		assertEquals(12, bets.size());
		PlayingNumber seven = bets.get(10);
		assertEquals(RouletteNumber.SEVEN, seven.numberOne);
		assertNull(seven.numberTwo);
		assertEquals(4, seven.chips);
		assertEquals(5, bets.get(11).chips);
		assertEquals("the split 1/2 keeps its own chips", 4, bets.get(0).chips);
		// Sorting relies on PlayingNumber's own ordering, which the expected string fixes: splits
		// before single numbers, each group ascending by numberOne.
		Collections.sort(bets);
		StringBuilder order = new StringBuilder();
		for (PlayingNumber bet : bets) {
			// Writes a split as "a/b " and a single number as "a ", so the whole sorted list can
			// be checked with one string.
			order.append(bet.numberOne.value).append(bet.numberTwo == null ? " " : "/" + bet.numberTwo.value + " ");
		}
		assertEquals("splits first, each kind by its first number",
				"1/2 4/7 11/12 13/14 15/18 16/19 20/21 27/30 28/29 33/36 1 7 ", order.toString());
	}
}
