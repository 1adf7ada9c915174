/*
 * Holds the feed's children element, whose list holds the schedule's items.
 */
package com.peldano.model.model;

/**
 * The feed channel.
 */
public class Channel {

    private Children children;

    public Children getChildren() {
        return children;
    }
}
