package com.peldano.model.schedulev2;

import java.util.List;

/**
 * The schedule download: one entry per schedule category.
 */
public class Schedules {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
