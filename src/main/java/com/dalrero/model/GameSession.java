/*
 * Holds one played session: its spins, per-system stats, id, start and end dates, and chip counts,
 * which ListStatsAdapter turns into a balance.
 */
package com.dalrero.model;

import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;
import java.util.Date;

public class GameSession {
	
	public ArrayList<NumberWrapper> numbers;
	public ArrayList<SystemStats> stats;
	
	public int id;
	public Date startDate;
	public Date endDate;
	
	public int initChips;
	public int endChips;
	
}
