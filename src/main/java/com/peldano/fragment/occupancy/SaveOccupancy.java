/*
 * Stores one facility as saved by wrapping a single entity in a one-element list for the batch
 * insert. The caller supplies the database and keeps it open, and the fragment joins the thread
 * that runs it.
 */
package com.peldano.fragment.occupancy;

import com.peldano.model.persistance.OccupanciesEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

import java.util.ArrayList;
import java.util.List;

public class SaveOccupancy implements Runnable{

    private String facilityId;
    private SQLPersistenceDatabase occupancyDatabase;

    SaveOccupancy(String facilityId, SQLPersistenceDatabase database){
        this.occupancyDatabase = database;
        this.facilityId = facilityId;
    }

    @Override
    public void run() {
        List<OccupanciesEntity> newEntityList = new ArrayList<>();
        // Only the facility id is set before the insert.
        OccupanciesEntity newEntity = new OccupanciesEntity();
        newEntity.setFacilityId(facilityId);
        newEntityList.add(newEntity);
        occupancyDatabase.databaseAccess().insertMultipleOccupancyEntities(newEntityList);
    }
}
