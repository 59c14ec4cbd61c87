/*
 * Holds the drawable resource id and label that MainAdapter reads directly to draw one home tile.
 */
package com.obmetix.haruki03.adapters;

public class MainItem {
	public int icon;
	public String text;

	public MainItem(int _icon, String _text) {
		super();
		icon = _icon;
		text = _text;
	}
}
