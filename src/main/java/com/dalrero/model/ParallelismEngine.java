/*
 * Decides which spin values to play by comparing the spins of the current DISPLACEMENT-sized block
 * with the spins exactly one block earlier. analyseParallelism first checks where the history
 * stands in its block, the last win and the wait. It then runs checkNumber on each spin of the
 * current block. Any repeat of the spin one block back, or of that spin's neighbour, cancels the
 * play; otherwise addNumbersToPlay picks the values one block behind the next spin. prepareForTest
 * fills a list with a fixed spin sequence.
 */
package com.dalrero.model;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;

public class ParallelismEngine extends BaseEngine{

    /**
     * Returns an empty list when any guard fails or a repeat is found, otherwise the values from
     * addNumbersToPlay; parallelismLastWin is an index into numbers and wait is how many spins the
     * current block must hold before checking starts.
     */
    public static ArrayList<Integer> analyseParallelism(ArrayList<NumberWrapper> numbers, int parallelismLastWin, int wait){
        ArrayList<Integer> nums = new ArrayList<>();
        // groups counts whole blocks of 36 spins. For example, 40 spins give 1 and start 36, so
        // the current block holds indices 36 to 39.
        int groups = numbers.size()/DISPLACEMENT;
        boolean burned = false;
        int start = groups*DISPLACEMENT;
        /**
         * Check if we are at the right place
         */
        if(numbers.size() < DISPLACEMENT || numbers.size() > (((groups+1)*DISPLACEMENT))-10) return nums;
        // A win recorded inside the current block, including index start + DISPLACEMENT, stops
        // further play for this block.
        if(parallelismLastWin >= start && parallelismLastWin <= start + DISPLACEMENT) return nums;
        // For example, with start 36 and wait 3, a history of fewer than 39 spins returns empty.
        if(numbers.size() < start+wait) return nums;
        // The size check above keeps i below start + DISPLACEMENT, so the loop visits every spin
        // of the current block from its first; one repeat is enough, hence the break.
        for(int i=start;i<numbers.size() && i<start+DISPLACEMENT;i++){
            burned = checkNumber(numbers,i,groups);
            if(burned) break;
        }
        // With wait 0 and a size that is a multiple of DISPLACEMENT the loop runs zero times, so
        // the play is built without any check.
        return burned ? new ArrayList<Integer>() : addNumbersToPlay(numbers);
    }

    /**
     * Reports whether the spin at pos equals the spin one block earlier or either neighbour of it;
     * pos must be at least DISPLACEMENT.
     */
    private static boolean checkNumber(ArrayList<NumberWrapper> numbers, int pos, int groups){
        NumberWrapper nw = numbers.get(pos), displacementNum = numbers.get(pos - DISPLACEMENT), displacementNumNext = null, displacementNumPrev= null;
        if(groups*DISPLACEMENT+DISPLACEMENT != pos) displacementNumNext = numbers.get(pos - DISPLACEMENT + 1);
        // At the first spin of the block the previous neighbour is skipped; in the second block
        // this keeps the index from becoming -1.
        if(groups*DISPLACEMENT != pos) displacementNumPrev = numbers.get(pos - DISPLACEMENT - 1);
        // Compares the int values, so two wrappers holding the same RouletteNumber match.
        return  (nw.number.value == displacementNum.number.value) ||
                (displacementNumNext != null && nw.number.value == displacementNumNext.number.value) ||
                (displacementNumPrev != null && nw.number.value == displacementNumPrev.number.value);
    }

    /**
     * Picks the spin one block behind the next spin (index size - DISPLACEMENT) plus those of its
     * neighbours that lie in the same block; needs at least DISPLACEMENT spins, or the indices go
     * negative.
     */
    public static ArrayList<Integer> addNumbersToPlay(ArrayList<NumberWrapper> numbers){
        ArrayList<Integer> numbersToPlay = new ArrayList<>();
        int groups = numbers.size()/DISPLACEMENT;
        // The next spin is the last of its block, so the following neighbour, which opens the
        // current block, is left out.
        if(numbers.size() == (((groups+1)*DISPLACEMENT))-1){
            numbersToPlay.add(numbers.get(numbers.size() - DISPLACEMENT).number.value);
            numbersToPlay.add(numbers.get(numbers.size() - DISPLACEMENT - 1).number.value);
        }else if(numbers.size() == groups*DISPLACEMENT){
            numbersToPlay.add(numbers.get(numbers.size() - DISPLACEMENT).number.value);
            numbersToPlay.add(numbers.get(numbers.size() - DISPLACEMENT + 1).number.value);
        }else{
            // Otherwise all three are added; for example, with DISPLACEMENT 36 and 40 spins,
            // indices 5, 4 and 3.
            numbersToPlay.add(numbers.get(numbers.size() - DISPLACEMENT + 1).number.value);
            numbersToPlay.add(numbers.get(numbers.size() - DISPLACEMENT).number.value);
            numbersToPlay.add(numbers.get(numbers.size() - DISPLACEMENT - 1).number.value);
        }
        return numbersToPlay;
    }

    /**
     * Appends 33 fixed spins to the caller's list in this order, after whatever it already holds.
     */
    public static void prepareForTest(ArrayList<NumberWrapper> numbers){
        numbers.add(new NumberWrapper(RouletteNumber.FIVE));
        numbers.add(new NumberWrapper(RouletteNumber.ELEVEN));
        numbers.add(new NumberWrapper(RouletteNumber.TWENTY_FIVE));
        numbers.add(new NumberWrapper(RouletteNumber.FIFTEEN));
        numbers.add(new NumberWrapper(RouletteNumber.FIVE));
        numbers.add(new NumberWrapper(RouletteNumber.TWELVE));
        numbers.add(new NumberWrapper(RouletteNumber.TWENTY));
        numbers.add(new NumberWrapper(RouletteNumber.SIXTEEN));
        numbers.add(new NumberWrapper(RouletteNumber.THIRTY_FOUR));
        numbers.add(new NumberWrapper(RouletteNumber.ONE));
        numbers.add(new NumberWrapper(RouletteNumber.THIRTEEN));
        numbers.add(new NumberWrapper(RouletteNumber.THIRTY_SIX));
        numbers.add(new NumberWrapper(RouletteNumber.THIRTY_FOUR));
        numbers.add(new NumberWrapper(RouletteNumber.TWENTY_SEVEN));
        numbers.add(new NumberWrapper(RouletteNumber.FIFTEEN));
        numbers.add(new NumberWrapper(RouletteNumber.TWO));
        numbers.add(new NumberWrapper(RouletteNumber.THREE));
        numbers.add(new NumberWrapper(RouletteNumber.TEN));
        numbers.add(new NumberWrapper(RouletteNumber.NINE));
        numbers.add(new NumberWrapper(RouletteNumber.NINETEEN));
        numbers.add(new NumberWrapper(RouletteNumber.TWENTY_TWO));
        numbers.add(new NumberWrapper(RouletteNumber.SIX));
        numbers.add(new NumberWrapper(RouletteNumber.DOUBLE_ZERO));
        numbers.add(new NumberWrapper(RouletteNumber.EIGHT));
        numbers.add(new NumberWrapper(RouletteNumber.ZERO));
        numbers.add(new NumberWrapper(RouletteNumber.THIRTY_FIVE));
        numbers.add(new NumberWrapper(RouletteNumber.THIRTY_FIVE));
        numbers.add(new NumberWrapper(RouletteNumber.FOUR));
        numbers.add(new NumberWrapper(RouletteNumber.FOURTEEN));
        numbers.add(new NumberWrapper(RouletteNumber.ZERO));
        numbers.add(new NumberWrapper(RouletteNumber.SEVEN));
        numbers.add(new NumberWrapper(RouletteNumber.SEVENTEEN));
        numbers.add(new NumberWrapper(RouletteNumber.TWENTY_THREE));
    }
}
