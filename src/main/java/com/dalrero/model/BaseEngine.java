/*
 * Shared helpers for the system engines: the group size of 36 spins, a lookup from total stake to
 * a bet factor, and a test for whether a system is in play.
 */
package com.dalrero.model;

import com.dalrero.enums.RouletteSystem;

import java.util.ArrayList;

public class BaseEngine  {

	public final static int DISPLACEMENT = 36;
	
	/**
	 * total is the progression plus the numbers played times the current factor, sorted into
	 * uneven bands. For example, progression 10, factor 2 and 15 numbers give 40, which returns 2.
	 * Any total of 36 or less, including a negative one, gives 1.
	 */
	public static int analyseFactor (int progression, int actualFactor, int numsPlaying) {
		
		int total = progression + (numsPlaying * actualFactor);
		
		return total <= 36 ? 1 : total > 36 && total <= 72 ? 2 : total > 72 && total <= 108 ? 3 : total > 108 && total <= 144 ? 4 : total > 144 && total <= 185 ? 5 :
			  total > 185 && total <= 216 ? 6 : total > 216 && total <= 242 ? 7 : total > 242 && total <= 288 ? 8 : total > 288 && total <= 360 ? 9 : 
			  total > 360 ? 11 : -1;
	}

	/**
	 * Enum equals compares identity, so this returns true when the exact constant is in the list;
	 * a null list throws.
	 */
	public static boolean isSystemBeingPlayed(ArrayList<RouletteSystem> playingSystems, RouletteSystem system) {
		
		for (RouletteSystem rouletteSystem: playingSystems) {
			
			if (rouletteSystem.equals(system)) {
				
				return true;
			}
		}
		return false;
	}
}
