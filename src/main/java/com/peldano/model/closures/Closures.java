package com.peldano.model.closures;

/**
 * One closure. date is "yyyy-MM-dd"; startTime and endTime are "HH:mm:ss".
 */
public class Closures {

    public String id;
    public String name;
    public String type;
    public String date;
    public String startTime;
    public String endTime;
    public String location;
}
