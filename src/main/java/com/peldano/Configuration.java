/*
 * Holds the school configuration as one SchoolAppConfigData, set once and then read by the getters
 * and updated by setSelectedSchool. The data must be set before any getter or setter is used;
 * HasDataBeenSet reports whether it has been.
 */
package com.peldano;

import androidx.annotation.NonNull;

import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.mutable_shell.SchoolAppConfigData;
import com.peldano.util.Guard;

public class Configuration {
    public static final String device = "Android";
    public static final float version = 1.0f; // TODO: Migrate to header?

    private SchoolAppConfigData schoolAppConfigData = null;

    public boolean isSchoolAppConfigDataLoaded() {
        return schoolAppConfigData != null;
    }

    public void setSchoolAppConfigData( @NonNull SchoolAppConfigData private_schoolAppConfigData ) {
        Guard.AssertIsNotNull( private_schoolAppConfigData );
        // A second call fails this check, so loaded data is never replaced.
        Guard.AssertIsTrue( !this.isSchoolAppConfigDataLoaded() );

        schoolAppConfigData = private_schoolAppConfigData;
    }

    public SchoolAppConfigData getSchoolAppConfigData() {
        Guard.AssertIsNotNull( schoolAppConfigData );

        return schoolAppConfigData;
    }

    // Getters
    public School getSelectedSchool() {
        Guard.AssertIsNotNull( schoolAppConfigData );
        return schoolAppConfigData.getCurrentSchool();
    }

    public Schools getSchools()
    {
        Guard.AssertIsNotNull( schoolAppConfigData );
        Schools schools = new Schools();
        // The wrapper takes the same list reference, so it and the config data share one list.
        schools.schools = schoolAppConfigData.getSchoolsConfigData().schools;
        return schools;
    }

    // Setters
    public void setSelectedSchool( @NonNull School private_selectedSchool ) {
        Guard.AssertIsNotNull( private_selectedSchool );

        // school_id is a string; Integer.parseInt turns "12" into 12 and throws
        // NumberFormatException for a non-numeric id.
        schoolAppConfigData.setMultiCampusSchoolId( Integer.parseInt( private_selectedSchool.school_id ) );
    }

    public boolean HasDataBeenSet() {
        return this.isSchoolAppConfigDataLoaded();
    }
}
