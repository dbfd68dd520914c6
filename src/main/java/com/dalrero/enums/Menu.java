/*
 * Menu entries, each pairing an icon drawable with a title string resource id. values() returns
 * them in the order they are declared.
 */
package com.dalrero.enums;

import com.dalrero.R;

public enum Menu {
	
	START(R.drawable.icon_menu_start, R.string.menu_start),
	BUYNOW(R.drawable.icon_menu_buynow, R.string.menu_buynow),
	STATS(R.drawable.icon_menu_stats, R.string.menu_stats),
	SETTINGS(R.drawable.icon_menu_settings, R.string.menu_settings),
	GUIDE(R.drawable.icon_menu_guide, R.string.menu_guide),
	LEGAL(R.drawable.icon_menu_legal, R.string.menu_legal),
	FACEBOOK(R.drawable.icon_menu_facebook, R.string.menu_facebook);
	
	public int resource;
	/**
	 * This int field is separate from the enum's name() method and holds a string resource id, not
	 * text.
	 */
	public int name;
	
	private Menu (int resource, int name) {
		
		this.resource = resource;
		this.name = name;
	}
}
