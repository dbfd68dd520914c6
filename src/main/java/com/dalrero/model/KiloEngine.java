/*
 * Bets on the numbers one above and one below, by value, each of the last two spins. analyseKilo
 * looks for a recent spin that landed one value away from either of the two spins before it.
 */
package com.dalrero.model;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;
import java.util.HashSet;

public class KiloEngine extends BaseEngine {

	/**
	 * Scans from the newest spin back to just after limitStart; cont is 1 for the newest spin. For
	 * example, with the spins 14, 20, 15, the spin 15 is one away from 14 and is returned if wait
	 * is at least 1. Matches found past the first wait spins are ignored, and the method falls
	 * through to 0.
	 */
	public static int analyseKilo (ArrayList<NumberWrapper> numbers, int limitStart, int wait) {
		
		
		for (int i = numbers.size() - 1, cont = 1; i > limitStart; i--, cont++) {

			RouletteNumber rouletteNumber = numbers.get(i).number;
			
			boolean firstBurned = false, secondBurned = false;
			
			// These guards keep i-1 and i-2 inside the list; the spins compared may lie at or
			// before limitStart.
			if (i > 0) {
				
				firstBurned = checkNumber(numbers, rouletteNumber, i - 1);
			}
			
			if (i > 1) {
				
				secondBurned = checkNumber(numbers, rouletteNumber, i - 2);
			}
			
			if ((firstBurned || secondBurned) && cont <= wait) {
				
				return i;
			}
		}

		return 0;
	}
	
	/**
	 * A set collects the neighbours so that duplicates collapse. The returned order follows
	 * HashSet iteration, not insertion. With a single spin, first and second are the same, so only
	 * one pair is added.
	 */
	public static ArrayList<Integer> addNumbersToPlay(ArrayList<NumberWrapper> numbers) {
		
		if (numbers.isEmpty()) {

			return new ArrayList<Integer>();
		} else {
			
			HashSet<Integer> numbersToPlay = new HashSet<Integer>();
			
			RouletteNumber second = numbers.get(numbers.size() - 1).number;
			RouletteNumber first = numbers.size() > 1 ? numbers.get(numbers.size() - 2).number : second;
			
			// Both 0 and -1 give 1 and 36; 36 gives 35 and 0; any other value v gives v+1 and v-1,
			// for example 17 gives 18 and 16.
			if (first.value == 0 || first.value == -1) {
				
				int val = first.value + 1;
				if (first.value == -1) {
					
					val = first.value + 2;
				}
				
				numbersToPlay.add(val);
				numbersToPlay.add(36);
			} else if (first.value == 36) {
				
				numbersToPlay.add(first.value - 1);
				numbersToPlay.add(0);
			} else {
			
				numbersToPlay.add(first.value + 1);
				numbersToPlay.add(first.value - 1);
			}
			
			if (second.value != first.value) {
				
				if (second.value == 0 || second.value == -1) {
					
					int val = second.value + 1;
					if (second.value == -1) {
						
						val = second.value + 2;
					}
					
					numbersToPlay.add(val);
					numbersToPlay.add(36);
				} else if (second.value == 36) {
					
					numbersToPlay.add(second.value - 1);
					numbersToPlay.add(0);
				} else {
					
					numbersToPlay.add(second.value + 1);
					numbersToPlay.add(second.value - 1);
				}
			}
			
			ArrayList<Integer> list = new ArrayList<Integer>();
			
			list.addAll(numbersToPlay);
			return list;
		}
	}
	
	/**
	 * Compares values only, so 0 and -1 also count as one apart.
	 */
	private static boolean checkNumber(ArrayList<NumberWrapper> numbers, RouletteNumber rouletteNumber, int i) {
		
		RouletteNumber nextNumber = numbers.get(i).number;
		
		return rouletteNumber.value - 1 == nextNumber.value || rouletteNumber.value + 1 == nextNumber.value;
	}
}
