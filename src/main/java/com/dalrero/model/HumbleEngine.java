/*
 * Chooses numbers to bet from repeated spins. Among the spins after a start index it collects each
 * value that appeared more than once, then maps each of those values to its two neighbouring
 * pockets on the chosen wheel layout. analyseHumble then finds the newest spin that hit one of
 * those neighbours. The static analyseFactor here hides the one in BaseEngine and uses two steps.
 */
package com.dalrero.model;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteType;
import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;

public class HumbleEngine extends BaseEngine {
	
	/**
	 * Pocket order around the wheel, read as a circle; -1 is double zero and sits between 10 and
	 * 5. The three layouts hold 38, 37 and 38 pockets.
	 */
	public static final Integer[] europeanRouletteDoubleZero = {0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 
		11, 30, 8, 23, 10, -1, 5, 24, 16, 33, 1, 20, 
		14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};
	
	public static final Integer[] europeanRouletteSingleZero = {0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 
		11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 
		14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};
	
	public static final Integer[] americanRoulette = {0, 28, 9, 26, 30, 11, 7, 20, 32, 17, 5, 22, 34, 15, 3, 24, 36, 13,
		1, -1, 27, 10, 25, 29, 12, 8, 19, 31, 18, 6, 21, 33, 16, 4, 23, 35, 14, 2};
 
	/**
	 * Scans from the newest spin back to just after limitStart and returns the index of the first
	 * spin whose value is a neighbour. It returns 0 when there are neighbours but none has been
	 * hit, and -1 when there is nothing to play.
	 */
	public static int analyseHumble (ArrayList<NumberWrapper> numbers, int limitStart, int wait, RouletteType type) {
		
		ArrayList<Integer> numbersToPlay = addNumbersToPlay(numbers, limitStart, type);
		
		if (!numbersToPlay.isEmpty()) {
			
			for (int i = numbers.size() - 1; i > limitStart; i--) {
				
				if (numbersToPlay.contains(numbers.get(i).number.value)) {
					
					return i;
				}
			}
			
			return 0;
		} else {
			
			return -1;
		}
	}
	
	/**
	 * Each spin after startedBall is compared only with older spins after startedBall. For
	 * example, the spins 7, 12, 7 give the repetitions [7]. Any type that is not one of the two
	 * European ones, including null, falls back to the American layout. Empty input returns an
	 * empty list.
	 */
	public static ArrayList<Integer> addNumbersToPlay(ArrayList<NumberWrapper> numbers, int startedBall, RouletteType type) {

		ArrayList<Integer> repetitions = new ArrayList<Integer>();
		
		if (!numbers.isEmpty()) {
			
			for (int i = numbers.size() - 1; i > startedBall; i--) {
				
				addRepetitions(numbers, repetitions, i, startedBall);
			}
			
			Integer[] roulette;
			if (RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO.equals(type)) {
				
				roulette = europeanRouletteSingleZero;
			} else if (RouletteType.EUROPEAN_ROULETTE_DOUBLE_ZERO.equals(type)) {
		
				roulette = europeanRouletteDoubleZero;
			} else {
				
				roulette = americanRoulette; 
			}
			
			return getNeighbors(repetitions, roulette);
		} else {
		
			return repetitions;
		}
	}

	/**
	 * For each repeated value, adds the pocket after it and the pocket before it, wrapping at the
	 * array ends. For example, 32 on the single-zero wheel gives 15 and 0. Two repeats that sit
	 * close on the wheel can add the same pocket twice.
	 */
	private static ArrayList<Integer> getNeighbors(ArrayList<Integer> repetitions, Integer[] roulette) {
		
		ArrayList<Integer> neighbors = new ArrayList<Integer>();
		
		for (Integer repetition: repetitions) {
			
			int pos = findRepetitionInRoulette(repetition, roulette);
			
			// Position 0 pairs index 1 with the last pocket; for example, 0 on the single-zero
			// wheel gives 32 and 26.
			if (pos == 0) {
				
				neighbors.add(roulette[pos + 1]);
				neighbors.add(roulette[roulette.length - 1]);
			} else if (pos == roulette.length - 1) {
				
				neighbors.add(roulette[pos - 1]);
				neighbors.add(roulette[0]);
			} else {
			
				neighbors.add(roulette[pos + 1]);
				neighbors.add(roulette[pos - 1]);
			}
		}
		
		return neighbors;
	}
	
	/**
	 * Returns the index of the first match. A value missing from the layout, such as -1 on the
	 * single-zero wheel, falls back to 0 and so gets zero's neighbours.
	 */
	private static int findRepetitionInRoulette(Integer repetition, Integer[] roulette) {
		
		int i = 0;
		
		for (Integer value: roulette) {
			
			if (value.intValue() == repetition.intValue()) {
				
				return i;
			} else {
				
				i++;
			}
		}
		
		return 0;
	}

	/**
	 * Adds the value at index i once if an older spin after startedBall has the same value. The
	 * contains check stops a value from being added twice when it appears three times.
	 */
	private static void addRepetitions(ArrayList<NumberWrapper> numbers, ArrayList<Integer> repetitions, int i, int startedBall) {

		RouletteNumber numToCheck = numbers.get(i).number;
		
		if (i != startedBall) {
			
			for (int j = i - 1; j > startedBall; j--) {
				
				RouletteNumber actualNum = numbers.get(j).number;
				
				if (actualNum.value == numToCheck.value && !repetitions.contains(numToCheck.value)) {
					
					repetitions.add(numToCheck.value);
					break;
				}
			}
		}
	}
	
	/**
	 * Called through HumbleEngine, this hides BaseEngine.analyseFactor: totals up to 36 give 1 and
	 * all others give 2. For example, progression 20, factor 1 and 4 numbers give 24, which
	 * returns 1.
	 */
	public static int analyseFactor (int progression, int actualFactor, int numsPlaying) {
		
		int total = progression + (numsPlaying * actualFactor);
		
		return total <= 36 ? 1 : 2;
	}
}
