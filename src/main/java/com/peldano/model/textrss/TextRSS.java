package com.peldano.model.textrss;

/**
 * The school's text RSS schedule feed, converted to JSON.
 */
public class TextRSS {

    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
