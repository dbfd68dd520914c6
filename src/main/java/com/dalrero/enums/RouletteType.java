/*
 * Three wheel layouts, each with a readable label; HumbleEngine uses the type to choose its pocket
 * order.
 */
package com.dalrero.enums;

public enum RouletteType {

	EUROPEAN_ROULETTE_SINGLE_ZERO("European Roulette Single Zero"),
	EUROPEAN_ROULETTE_DOUBLE_ZERO("European Roulette Double Zero"),
	AMERICAN_ROULETTE("American Roulette");
	
	public String name;
	
	private RouletteType(String name) {
		this.name = name;
	}
}
