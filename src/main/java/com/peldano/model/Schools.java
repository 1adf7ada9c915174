package com.peldano.model;

import java.util.List;

/**
 * Root object of config.json.
 */
public class Schools {

    /**
     * Disabled menu items are still included at this stage.
     */
    public List<School> schools;
}
