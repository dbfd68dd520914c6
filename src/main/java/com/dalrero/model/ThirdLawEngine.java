package com.dalrero.model;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;
import java.util.HashSet;

public class ThirdLawEngine extends BaseEngine {

	public static final int MIN_REPETITIONS = 4;

	/**
	 * Plays only in the first `wait` spins of each 36-spin cycle, and only with at least
	 * MIN_REPETITIONS repeated numbers. Example: with 40 spins and wait 5, index 39 is below 36+5,
	 * so it analyses; at 42 spins it returns empty.
	 */
	public static ArrayList<Integer> analyseThirdLaw(ArrayList<NumberWrapper> numbers, int limitStart, int wait) {
		// numbers are grouped in cycles of 36 spins
		int multiplication = numbers.size() / 36;
		int lastBeforeAdd = 36 * multiplication;
		ArrayList<Integer> numbersToPlay;
		if(numbers.size()-1 >= lastBeforeAdd + wait)
			numbersToPlay = new ArrayList<Integer>();
		else {
			ArrayList<Integer> maxedList = addNumbersToPlay(numbers,limitStart);
			numbersToPlay = maxedList.size() >= MIN_REPETITIONS ? maxedList : new ArrayList<Integer>();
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

				NumberWrapper doubleRepetition = numbers.get(i);
				RouletteNumber repetition = doubleRepetition.number;

				// Each repeated value enters the list once, and the scan stops when any value
				// shows a third time.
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
		ArrayList<Integer> repetitionsNotAccepted = new ArrayList<Integer>();
		HashSet<Integer> repetitionsAccepted = new HashSet<Integer>();

		for(int i=start;i>limitStart - 1;i--){
			
			NumberWrapper doubleRepetition = numbers.get(i);
			RouletteNumber repetition = doubleRepetition.number;
			
			int returnedPosition = checkRepetition(numbers, repetitionsNotAccepted, repetition, limitStart, i);

			if(returnedPosition != -1){
				repetitionsAccepted.add(returnedPosition);
			}
		}
		
		int higherNumber = getMaxNumberFromList(repetitionsAccepted);
		return higherNumber + 1;
	}

	private static int getMaxNumberFromList(HashSet<Integer> list) {
		int max = 0;
		for(Integer i : list){
			if(i > max)
				max = i;
		}
		return max;
	}

	/**
	 * The first earlier copy adds the value, with double zero stored as -1. A later copy whose
	 * value is already listed returns its index. Example: 7,3,7,7 from index 3 returns 0.
	 */
	private static int checkRepetition(ArrayList<NumberWrapper> numbers, ArrayList<Integer> repetitionsNotAccepted, RouletteNumber repetition, int limitStart, int start){
		
		for(int x=start-1;x>limitStart - 1;x--){
			NumberWrapper fetchedNumber = numbers.get(x);
			RouletteNumber numberTwo = fetchedNumber.number;

			if(numberTwo.equals(repetition)){

				int valueOfRep = !RouletteNumber.DOUBLE_ZERO.equals(numberTwo) ? Integer.valueOf(repetition.value) : -1;

				if(repetitionsNotAccepted.contains(valueOfRep)){
					return x;
				}
				else {
					if(RouletteNumber.DOUBLE_ZERO.equals(numberTwo)){
						repetitionsNotAccepted.add(-1);
					}
					else{
						repetitionsNotAccepted.add(numberTwo.value);
					}
				}
			}
		}
		return -1;
	}
}
