package com.peldano.model.schedule;

/**
 * A schedule day, as "yyyy-MM-dd".
 */
public class Days {

    public String date;
}
