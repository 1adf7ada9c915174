/*
 * Room entity whose table stores only a facility id, which is both its sole column and its primary
 * key.
 */
package com.peldano.model.persistance;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "OccupanciesEntity")
public class OccupanciesEntity {

    @NonNull
    @PrimaryKey
    private String facilityId;

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }
}
