/*
 * Holds one or two roulette numbers with a chip count and defines their sort order.
 */
package com.dalrero.model;

import com.dalrero.enums.RouletteNumber;

public class PlayingNumber implements Comparable<PlayingNumber> {

    public RouletteNumber numberOne;
    public RouletteNumber numberTwo;
    public int chips;

    public PlayingNumber(RouletteNumber numberOne, RouletteNumber numberTwo, int chips) {
        this.numberOne = numberOne;
        this.numberTwo = numberTwo;
        this.chips = chips;
    }

    public PlayingNumber() {}

    /**
     * Entries with a numberTwo sort before those without; within each group, by ascending
     * numberOne value, so numberOne must be set on both.
     */
    @Override
    public int compareTo(PlayingNumber another) {
        if((numberTwo == null) == (another.numberTwo == null))
            return Integer.compare(numberOne.value, another.numberOne.value);
        return numberTwo == null ? 1 : -1;
    }
}
