package com.peldano.model.Intramural;

import java.util.List;

/**
 * One category heading and the intramurals under it.
 */
public class IntramuralCategory {

    public String category;
    public List<Intramurals> intramurals;
}
