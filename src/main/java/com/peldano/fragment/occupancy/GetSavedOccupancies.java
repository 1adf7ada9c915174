/*
 * Loads every saved occupancy row and keeps just the facility ids. getFacilityIds returns them
 * once run has finished.
 */
package com.peldano.fragment.occupancy;

import com.peldano.model.persistance.OccupanciesEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

import java.util.ArrayList;
import java.util.List;

public class GetSavedOccupancies implements Runnable {

    private SQLPersistenceDatabase occupancyDatabase;
    /**
     * Null until run completes; each run replaces it with a freshly built list.
     */
    private List<String> savedOccupancies;


    GetSavedOccupancies(SQLPersistenceDatabase database){
        this.occupancyDatabase = database;
    }

    @Override
    public void run() {
        List<OccupanciesEntity> rawOccupancyData = occupancyDatabase.databaseAccess().fetchAllSavedOccupancies();
        List<String> convertedData = new ArrayList<>();
        // Ids keep the order in which fetchAllSavedOccupancies returns the rows.
        for (OccupanciesEntity entity: rawOccupancyData){
            convertedData.add(entity.getFacilityId());
        }
        savedOccupancies = convertedData;
    }

    public List<String> getFacilityIds(){
        return savedOccupancies;
    }

}
