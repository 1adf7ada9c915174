package com.peldano.model.schedulev2;

import java.util.List;

/**
 * One schedule, named as its main menu entry, with its days.
 */
public class Category {

    private String category;
    private List<Day> days;

    public String getCategory() {
        return category;
    }

    public List<Day> getDays() {
        return days;
    }
}
