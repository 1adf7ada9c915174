package com.peldano.model;

import java.io.Serializable;
import java.util.List;

/**
 * The main menu the CMS serves for a school; Serializable so it can be cached.
 */
public class CmsMenuList implements Serializable {

    /**
     * Menu must be Serializable as well, or writing the list to the disk cache throws
     * NotSerializableException.
     */
    public List<Menu> menu;
}
