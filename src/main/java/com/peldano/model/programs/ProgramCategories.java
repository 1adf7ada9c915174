package com.peldano.model.programs;

import java.util.List;

/**
 * The programs download, grouped by category.
 */
public class ProgramCategories {

    public List<ProgramCategory> categories;
}
