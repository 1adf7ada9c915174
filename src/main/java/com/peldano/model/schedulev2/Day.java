/*
 * Pairs a date string with its list of scheduled activities; the class has only getters.
 */
package com.peldano.model.schedulev2;

import java.util.List;

/**
 * The activities scheduled on one date ("yyyy-MM-dd").
 */
public class Day {

    private String date;
    private List<ScheduledActivity> scheduledActivities;

    public String getDate() {
        return date;
    }

    public List<ScheduledActivity> getScheduledActivities() {
        return scheduledActivities;
    }
}
