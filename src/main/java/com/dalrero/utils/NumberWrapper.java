package com.dalrero.utils;

import com.dalrero.enums.RouletteNumber;

/**
 * One spin of the series, with the marks that the battle and detail screens put on it.
 */
public class NumberWrapper {

	public int id;
	public RouletteNumber number;
	public boolean isVictorious;
	public boolean isDefeat;

	public NumberWrapper() {}

	public NumberWrapper(RouletteNumber number) {
		this.number = number;
	}
}
