package com.peldano.model.ads;

import java.io.Serializable;
import java.util.List;

/**
 * The school's ads; Serializable so they can be cached.
 */
public class Ads implements Serializable {

    /**
     * Null or empty when the school has no ads; getRandomAd returns null then.
     */
    public List<Ad> ads;
}
