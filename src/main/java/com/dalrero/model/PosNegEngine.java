/*
 * Splits roulette values into a fixed positive set and a fixed negative set, signals play on the
 * positive set after a run of negative spins, and maps a progression to a chip factor band.
 */
package com.dalrero.model;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;

public class PosNegEngine extends BaseEngine{

    /**
     * Together the two lists hold each value from -1 to 36 exactly once, 20 positive and 18
     * negative; callers get this shared list itself, so changing a returned list changes every
     * later result.
     */
    private static ArrayList<Integer> positiveNumbers = new ArrayList<>();
    private static ArrayList<Integer> negativeNumbers = new ArrayList<>();

    static {
        positiveNumbers.add(1);
        positiveNumbers.add(2);
        positiveNumbers.add(4);
        positiveNumbers.add(7);
        positiveNumbers.add(11);
        positiveNumbers.add(12);
        positiveNumbers.add(13);
        positiveNumbers.add(14);
        positiveNumbers.add(15);
        positiveNumbers.add(16);
        positiveNumbers.add(18);
        positiveNumbers.add(19);
        positiveNumbers.add(20);
        positiveNumbers.add(21);
        positiveNumbers.add(27);
        positiveNumbers.add(28);
        positiveNumbers.add(29);
        positiveNumbers.add(30);
        positiveNumbers.add(33);
        positiveNumbers.add(36);

        negativeNumbers.add(-1);
        negativeNumbers.add(0);
        negativeNumbers.add(3);
        negativeNumbers.add(5);
        negativeNumbers.add(6);
        negativeNumbers.add(8);
        negativeNumbers.add(9);
        negativeNumbers.add(10);
        negativeNumbers.add(17);
        negativeNumbers.add(22);
        negativeNumbers.add(23);
        negativeNumbers.add(24);
        negativeNumbers.add(25);
        negativeNumbers.add(26);
        negativeNumbers.add(31);
        negativeNumbers.add(32);
        negativeNumbers.add(34);
        negativeNumbers.add(35);
    }

    /**
     * Returns the positive numbers once the latest {@code wait} numbers were all negative,
     * otherwise an empty list.
     */
    public static ArrayList<Integer> analysePositiveNegative(ArrayList<NumberWrapper> numbers, int wait){
        // Fewer than two spins never trigger play, even when wait is 1.
        if(numbers.isEmpty() || numbers.size() < 2) return  new ArrayList<>();
        int cont = 0;
        // Walks from newest to oldest, and the first non-negative spin ends the run; with wait 3
        // and last spins 5, 8, 10, all three are negative and the third count returns the
        // positives.
        for(int j = numbers.size()-1;j>=0;j--){
            RouletteNumber number = numbers.get(j).number;
            boolean isNegative = isNegative(number);
            if(!isNegative) return new ArrayList<>();
            else if(++cont >= wait) return positiveNumbers;
        }
        // Reached when every spin is negative but there are fewer than wait of them.
        return new ArrayList<>();
    }

    /**
     * Ignores numbers and always returns the same shared list.
     */
    public static ArrayList<Integer> addNumbersToPlay(ArrayList<NumberWrapper> numbers){
        return positiveNumbers;
    }

    private static boolean isNegative(RouletteNumber number){
        // Matches by int value through Integer equality, scanning the 18 entries.
        return negativeNumbers.contains(number.value);
    }

    /**
     * Bands progression plus numsPlaying times half of actualFactor, kept in float. For example, 2
     * + 3 * 1.5 = 6.5 gives 1. Totals up to 20 give 1, and totals above 175 give 20.
     */
    public static int analyseFactor(int progression, int actualFactor, int numsPlaying){
        // Dividing by 2f keeps odd factors exact, so 3 gives 1.5 rather than 1; for example 50 + 4
        // * 10 = 90 gives 10, and a total of exactly 72 still gives 4.
        float total = progression + numsPlaying * (actualFactor/2f);
        if(total <= 20) return 1;
        else if(total > 20 && total <= 72) return 4;
        else if(total > 72 && total <= 175) return 10;
        else return 20;
    }
}
