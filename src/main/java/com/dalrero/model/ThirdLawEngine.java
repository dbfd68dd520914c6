/*
 * Offers roulette values that repeated within a window of recent spins, but only when at least
 * MIN_REPETITIONS values qualify and the current cycle is still within its wait. calculateLimit
 * finds where the window starts, and addNumbersToPlay collects the repeated values from the newest
 * spin back to it.
 */
package com.dalrero.model;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;
import java.util.HashSet;

public class ThirdLawEngine extends BaseEngine {

	public static final int MIN_REPETITIONS = 4;

	public static ArrayList<Integer> analyseThirdLaw(ArrayList<NumberWrapper> numbers, int limitStart, int wait) {
		// numbers are grouped in cycles of 36 spins
		int groups = numbers.size() / DISPLACEMENT;
		// With cycles of 36, 40 spins give groups 1 and cycleStart 36; with wait 5, last index 39
		// is below 41 so analysis runs, and from 42 spins on the result is empty until the next
		// cycle.
		int cycleStart = DISPLACEMENT * groups;
		ArrayList<Integer> numbersToPlay;
		if(numbers.size()-1 >= cycleStart + wait)
			numbersToPlay = new ArrayList<Integer>();
		else {
			ArrayList<Integer> repetitions = addNumbersToPlay(numbers,limitStart);
			numbersToPlay = repetitions.size() >= MIN_REPETITIONS ? repetitions : new ArrayList<Integer>();
		}
		return numbersToPlay;
	}

	public static ArrayList<Integer> addNumbersToPlay(ArrayList<NumberWrapper> numbers, int limitStart){

		ArrayList<Integer> repetitionsAccepted = new ArrayList<Integer>();

		if(!numbers.isEmpty()){
			int start = numbers.size() - 1;
			int until = calculateLimit(numbers, limitStart);

			// calculateLimit gives 1 both when nothing was found and when the highest position is
			// 0; both scan from limitStart.
			until = (until == 1) ? limitStart : until;

			for(int i=start;i>until - 1;i--){

				RouletteNumber repetition = numbers.get(i).number;

				// repetitionsAccepted is shared by every check in this loop, so values recorded
				// for newer spins can let an older spin return early with what has been gathered
				// so far.
				int repetitionNumber = checkRepetition(numbers, repetitionsAccepted, repetition, until, i);

				if(repetitionNumber != -1){
					return repetitionsAccepted;
				}
			}
		}

		return repetitionsAccepted;
	}

	private static int calculateLimit(ArrayList<NumberWrapper> numbers, int limitStart) {
		int start = numbers.size() - 1;
		ArrayList<Integer> repetitions = new ArrayList<Integer>();
		HashSet<Integer> thirdPositions = new HashSet<Integer>();

		for(int i=start;i>limitStart - 1;i--){
			
			RouletteNumber repetition = numbers.get(i).number;
			
			int returnedPosition = checkRepetition(numbers, repetitions, repetition, limitStart, i);

			if(returnedPosition != -1){
				thirdPositions.add(returnedPosition);
			}
		}
		
		// Adding 1 starts the window just past the latest index that checkRepetition returned.
		return getMaxNumberFromList(thirdPositions) + 1;
	}

	private static int getMaxNumberFromList(HashSet<Integer> list) {
		int max = 0;
		for(Integer i : list){
			if(i > max)
				max = i;
		}
		return max;
	}

	private static int checkRepetition(ArrayList<NumberWrapper> numbers, ArrayList<Integer> repetitions, RouletteNumber repetition, int limitStart, int start){
		
		// Looks back from start-1 to limitStart; a match whose value is not yet recorded is
		// recorded, and a match whose value is already recorded returns its index. E.g. spins 5,
		// 7, 5, 5 checked from index 3: index 2 records 5, then index 0 returns 0.
		for(int x=start-1;x>limitStart - 1;x--){
			RouletteNumber earlier = numbers.get(x).number;

			if(earlier.equals(repetition)){

				// Double zero is stored as -1, so the returned lists may contain -1.
				int valueOfRep = !RouletteNumber.DOUBLE_ZERO.equals(earlier) ? repetition.value : -1;

				if(repetitions.contains(valueOfRep)){
					return x;
				}
				else {
					if(RouletteNumber.DOUBLE_ZERO.equals(earlier)){
						repetitions.add(-1);
					}
					else{
						repetitions.add(earlier.value);
					}
				}
			}
		}
		return -1;
	}
}
