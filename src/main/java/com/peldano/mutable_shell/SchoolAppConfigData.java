/*
 * Holds the parsed school list and the id of the selected campus. getCurrentSchool scans the list
 * for the school whose numeric id equals that id.
 */
package com.peldano.mutable_shell;

import androidx.annotation.NonNull;

import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.util.Guard;

/**
 * The schools read from config.json and which of them is selected; the first school is selected
 * until another campus's id is set.
 */
public class SchoolAppConfigData {
    private final Schools schoolsConfigData;
    /**
     * volatile, so an id set on one thread is read fresh by getCurrentSchool on another.
     */
    private volatile int multiCampusSchoolId;

    public SchoolAppConfigData(@NonNull Schools schools) {
        Guard.AssertIsNotNull(schools);
        // get(0) below needs at least one school to select by default.
        Guard.AssertIsTrue(!schools.schools.isEmpty());

        schoolsConfigData = schools;
        multiCampusSchoolId = Integer.parseInt(schools.schools.get(0).school_id);
    }

    public Schools getSchoolsConfigData() {
        return schoolsConfigData;
    }

    public School getCurrentSchool() {
        for (School school : schoolsConfigData.schools) {
            // Ids compare as integers, so "063" matches 63. A non-numeric school_id throws
            // NumberFormatException.
            if (Integer.parseInt(school.school_id) == multiCampusSchoolId) {
                return school;
            }
        }
        throw new IllegalStateException("No school has the id " + multiCampusSchoolId + ".");
    }

    public void setMultiCampusSchoolId(int schoolId) {
        // The id is not checked here; an id that no school has makes the next getCurrentSchool
        // throw.
        multiCampusSchoolId = schoolId;
    }
}
