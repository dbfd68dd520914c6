/*
 * Wheel pockets, each with its drawable, numeric value and a color code. The color code is 0 for
 * both zeros and 1 or 2 for every other number. getByValue maps a spin value back to its constant.
 */
package com.dalrero.enums;

import com.dalrero.R;

public enum RouletteNumber {		
	
	/**
	 * Double zero uses value -1 so that it stays distinct from zero; the engines test for -1 to
	 * recognise it.
	 */
	DOUBLE_ZERO(R.drawable.double_zero, -1, 0),
	ZERO(R.drawable.zero, 0, 0),
	ONE(R.drawable.one, 1, 2),
	TWO(R.drawable.two, 2, 1),
	THREE(R.drawable.three, 3, 2),
	FOUR(R.drawable.four, 4, 1),
	FIVE(R.drawable.five, 5, 2),
	SIX(R.drawable.six, 6, 1),
	SEVEN(R.drawable.seven, 7, 2),
	EIGHT(R.drawable.eight, 8, 1),
	NINE(R.drawable.nine, 9, 2),
	TEN(R.drawable.ten, 10, 1),
	ELEVEN(R.drawable.eleven, 11, 1),
	TWELVE(R.drawable.twelve, 12, 2),
	THIRTEEN(R.drawable.thirteen, 13, 1),
	FOURTEEN(R.drawable.fourteen, 14, 2),
	FIFTEEN(R.drawable.fifteen, 15, 1),
	SIXTEEN(R.drawable.sixteen, 16, 2),
	SEVENTEEN(R.drawable.seventeen, 17, 1),
	EIGHTEEN(R.drawable.eighteen, 18, 2),
	NINETEEN(R.drawable.nineteen, 19, 2),
	TWENTY(R.drawable.twenty, 20, 1),
	TWENTY_ONE(R.drawable.twenty_one, 21, 2),
	TWENTY_TWO(R.drawable.twenty_two, 22, 1),
	TWENTY_THREE(R.drawable.twenty_three, 23, 2),
	TWENTY_FOUR(R.drawable.twenty_four, 24, 1),
	TWENTY_FIVE(R.drawable.twenty_five, 25, 2),
	TWENTY_SIX(R.drawable.twenty_six, 26, 1),
	TWENTY_SEVEN(R.drawable.twenty_seven, 27, 2),
	TWENTY_EIGHT(R.drawable.twenty_eight, 28, 1),
	TWENTY_NINE(R.drawable.twenty_nine, 29, 1),
	THIRTY(R.drawable.thirty, 30, 2),
	THIRTY_ONE(R.drawable.thirty_one, 31, 1),
	THIRTY_TWO(R.drawable.thirty_two, 32, 2),
	THIRTY_THREE(R.drawable.thirty_three, 33, 1),
	THIRTY_FOUR(R.drawable.thirty_four, 34, 2),
	THIRTY_FIVE(R.drawable.thirty_five, 35, 1),
	THIRTY_SIX(R.drawable.thirty_six, 36, 2);
	
	
	/**
	 * The drawable id is private and read through getResource, while color and value are public
	 * fields.
	 */
	private int resource;
	public int color;
	public int value;
	
	private RouletteNumber(int resource, int value, int color) {

		this.resource = resource;
		this.color = color;
		this.value = value;
	}
	
	public int getResource () {
		
		return this.resource;
	}
	
	/**
	 * Scans all 38 constants in order and returns the first whose value matches. For example,
	 * getByValue(-1) gives DOUBLE_ZERO, while getByValue(37) gives null, so callers must handle
	 * null.
	 */
	public static RouletteNumber getByValue (int val) {
		
		for (RouletteNumber number : RouletteNumber.values()) {
			
			if (number.value == val) {
				
				return number;
			}
		}
		
		return null;
	}

}
