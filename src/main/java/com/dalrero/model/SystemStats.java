/*
 * Mutable record of a number, its position, winning chips, an id and a system.
 */
package com.dalrero.model;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;

public class SystemStats {

	public RouletteNumber number;
	public int numberPos;
	public int winningChips;
	public int id;
	public RouletteSystem system;
}
