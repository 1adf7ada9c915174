/*
 * Removes one saved facility from the occupancy table on the thread that runs it. The caller
 * supplies the database and keeps it open.
 */
package com.peldano.fragment.occupancy;

import com.peldano.model.persistance.OccupanciesEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

public class DeleteSavedOccupancy implements Runnable {

    private String id;
    private SQLPersistenceDatabase occupancyDatabase;

    DeleteSavedOccupancy(String id, SQLPersistenceDatabase occupancyDatabase){
        this.occupancyDatabase = occupancyDatabase;
        this.id = id;
    }

    @Override
    public void run() {
        // Only the facility id is set on the entity handed to deleteOccupancy.
        OccupanciesEntity entityToUpdate = new OccupanciesEntity();
        entityToUpdate.setFacilityId(id);
        occupancyDatabase.databaseAccess().deleteOccupancy(entityToUpdate);
    }

}
