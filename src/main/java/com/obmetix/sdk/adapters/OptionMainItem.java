/*
 * Pairs an int icon value with a title string in one public-field object.
 */
package com.obmetix.sdk.adapters;

public class OptionMainItem {
    public int icon;
    public String title;

    public OptionMainItem(int icon, String title) {
        super();

        this.icon = icon;
        this.title = title;
    }
}
