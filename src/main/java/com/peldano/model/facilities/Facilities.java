package com.peldano.model.facilities;

import java.util.List;

/**
 * The facilities download.
 */
public class Facilities {

    public List<Facility> facilities;
}
