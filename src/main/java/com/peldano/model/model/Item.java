package com.peldano.model.model;

/**
 * One game of the RSS schedule.
 */
public class Item {

    private Children_ children;

    public Children_ getChildren() {
        return children;
    }
}
