package com.peldano.model.Intramural;

import java.util.List;

/**
 * The intramurals download, grouped by category.
 */
public class IntramuralCategories {

    public List<IntramuralCategory> categories;
}
