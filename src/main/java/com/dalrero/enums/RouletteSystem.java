/*
 * Betting systems, each with a waiting limit, a name string resource and three drawables.
 * ListSystemAdapter shows the name and the first drawable.
 */
package com.dalrero.enums;

import com.dalrero.R;

public enum RouletteSystem {

	KILO(14, R.string.kilo,
			R.drawable.pure_kilo,
			R.drawable.kilo_grey,
			R.drawable.kilo),
			
			
	POSITIVE_NEGATIVE(6, R.string.positive_negative, 
			R.drawable.pure_positive_negative,
			R.drawable.positive_negative_grey,
			R.drawable.positive_negative),
			
	PARALLELISM(11, R.string.parallelism, 
			R.drawable.pure_parallelism,
			R.drawable.parallelism_grey,
			R.drawable.parallelism),
			
	SQUARES(23, R.string.squares, 
			R.drawable.pure_squares,
			R.drawable.squares_grey,
			R.drawable.squares),
			
			CORRELATIVE(11, R.string.correlative, 
					R.drawable.pure_correlative,
					R.drawable.correlative_grey,
					R.drawable.correlative),
			
	HUMBLE(15, R.string.humble, 
			R.drawable.pure_humble,
			R.drawable.humble_grey,
			R.drawable.humble);

	/**
	 * Values differ per system, from 6 for POSITIVE_NEGATIVE to 23 for SQUARES; PARALLELISM and
	 * CORRELATIVE both use 11.
	 */
	public int waitingLimit;
	public int name;

	public int image;
	public int imageGrey;
	/**
	 * imageWhite receives the last constructor argument, the drawable whose name has no suffix,
	 * while image receives the pure_ drawable.
	 */
	public int imageWhite;

	private RouletteSystem(int waitingLimit, int name,
			int image, int imageGrey, int imageWhite) {
		
		this.waitingLimit = waitingLimit;
		this.name = name;
		this.image = image;
		this.imageGrey = imageGrey;
		this.imageWhite = imageWhite;
	}
}
