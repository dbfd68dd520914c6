package com.dalrero.utils;

import com.dalrero.enums.RouletteSystem;

/**
 * A system applied in a session with its summed chips balance. Sorts highest balance first.
 */
public class RouletteSystemWrapper implements Comparable<RouletteSystemWrapper> {

	public RouletteSystem system;
	public int balance;

	@Override
	public int compareTo(RouletteSystemWrapper another) {
		return Integer.compare(another.balance, balance);
	}
}
