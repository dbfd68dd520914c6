/*
 * Pairs each count from zero to nine with the drawable that shows it.
 */
package com.dalrero.enums;

import com.dalrero.R;

public enum Counter {

	ZERO(0, R.drawable.counter_zero), 
	ONE(1, R.drawable.counter_one),
	TWO(2, R.drawable.counter_two),
	THREE(3, R.drawable.counter_three),
	FOUR(4, R.drawable.counter_four),
	FIVE(5, R.drawable.counter_five),
	SIX(6, R.drawable.counter_six),
	SEVEN(7, R.drawable.counter_seven),
	EIGHT(8, R.drawable.counter_eight),
	NINE(9, R.drawable.counter_nine);
	
	
	/**
	 * For every constant, value equals the ordinal; for example, FOUR has value 4 and ordinal 4.
	 */
	public int value;
	public int image;
	
	private Counter (int value, int image) {
		this.image = image;
		this.value = value;
	}
}
