/*
 * Holds the text feed's children element, which lists its items.
 */
package com.peldano.model.textrss;

/**
 * The feed channel.
 */
public class Channel {

    private Children children;

    public Children getChildren() {
        return children;
    }
}
