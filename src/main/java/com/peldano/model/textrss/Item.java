package com.peldano.model.textrss;

/**
 * One entry of the text RSS schedule.
 */
public class Item {

    private Children_ children;

    public Children_ getChildren() {
        return children;
    }
}
