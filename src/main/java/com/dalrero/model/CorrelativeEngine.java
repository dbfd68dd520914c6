package com.dalrero.model;

import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;

public class CorrelativeEngine extends BaseEngine {
	
	public final static int MIN_PLAYABLE_POS = 24;
	
	public static ArrayList<Integer> analyseCorrelative (ArrayList<NumberWrapper> numbers, int correlativeLastWin, int wait) {
		
		boolean burned = false;
		// groups counts completed groups, e.g. 80 spins give 2, so the current group starts at
		// index 72.
		int groups = numbers.size() / DISPLACEMENT;

		int start = groups * DISPLACEMENT;

		// Nothing is played while the current group has fewer than wait spins, when the last
		// correlative win fell inside it, or from 63 to 71 spins when the group ends at 72.
		if (numbers.size() < start + wait || (correlativeLastWin >= start && correlativeLastWin <= start + DISPLACEMENT) || !(numbers.size() >= (groups + 1) * DISPLACEMENT || numbers.size() <= ((groups + 1) * DISPLACEMENT) - 10)) {
			
			return new ArrayList<Integer>();
		} else { 

			for (int i = start; i < numbers.size() && i < start + DISPLACEMENT; i++) {
				
				// If a number lies next to its position in the group, the group is burned and we don't play.
				burned = checkNumber(numbers, i, groups);
				
				if (burned) {
					
					break;
				}
			}
			
			return burned ? new ArrayList<Integer>() : addNumbersToPlay(numbers);
		}
	}
	
	private static boolean checkNumber(ArrayList<NumberWrapper> numbers, int pos, int groups) {
		
		// 1-based position within the group, e.g. pos 74 with 2 groups before it gives 3.
		int i = pos - (groups * DISPLACEMENT) + 1;
		
		NumberWrapper nw = numbers.get(pos);
		
		// The group counts as burned if the number equals its position or either neighbour.
		return nw.number.value == i || (nw.number.value == i - 1 || nw.number.value == i + 1);
	}
	
	/**
	 * Bets the next positions in the current group. With 5 spins in the group it returns 5, 6 and
	 * 7. At 35 only 35 and 36 are returned, since no higher number exists.
	 */
	public static ArrayList<Integer> addNumbersToPlay(ArrayList<NumberWrapper> numbers) {
		
		int groups = numbers.size() / DISPLACEMENT;
		int size = numbers.size() - (groups * DISPLACEMENT);
		
		ArrayList<Integer> numbersToPlay = new ArrayList<Integer>();
		
		if (numbers.isEmpty()) {	
			
			numbersToPlay.add(0);
			numbersToPlay.add(1);
			numbersToPlay.add(2);
		} else {
			
			if (size == 35) {
				
				numbersToPlay.add(size);
				numbersToPlay.add(size + 1);
			} else if (size == 36) {
				
				numbersToPlay.add(size);
			} else {
				
				numbersToPlay.add(size);
				numbersToPlay.add(size + 1);
				numbersToPlay.add(size + 2);			
			}
		}
		return numbersToPlay;
	}
}
