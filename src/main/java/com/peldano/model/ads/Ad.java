package com.peldano.model.ads;

import java.io.Serializable;

/**
 * One banner ad: its image is fetched by id, and url is opened when it is tapped.
 */
public class Ad implements Serializable {

    public String id;
    public String url;
}
