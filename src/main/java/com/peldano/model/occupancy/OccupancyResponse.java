package com.peldano.model.occupancy;

/**
 * The occupancy answer, which wraps its stats in "value".
 */
public class OccupancyResponse {

    public OccupancyStats value;
}
