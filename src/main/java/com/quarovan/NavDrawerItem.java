/*
 * Holds the title of one drawer row, fixed once in the constructor.
 */
package com.quarovan;

/**
 * One drawer row.
 */
public class NavDrawerItem {
    private final String title;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
