package com.peldano.model.response;

import com.peldano.model.model.Channel;

/**
 * The school's RSS schedule feed, converted to JSON.
 */
public class RssSchedule {

    public Channel channel;
}
