package com.peldano.model.textrss;

import java.util.List;

/**
 * The channel's elements: its items.
 */
public class Children {

    private List<Item> item;

    public List<Item> getItem() {
        return item;
    }
}
