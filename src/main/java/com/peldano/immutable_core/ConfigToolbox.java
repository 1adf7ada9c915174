/*
 * Static helpers over parsed school configuration: they resolve a school's primary colour and
 * collect every school id as a positive integer. configFile names the JSON configuration file, and
 * configFiles holds it as a one-element array.
 */
package com.peldano.immutable_core;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.util.Guard;

import java.util.ArrayList;
import java.util.List;

public class ConfigToolbox {

    public static final String configFile = "config.json";
    public static final String[] configFiles = new String[] { configFile };

    public static int getSchoolPrimaryColor(@NonNull School school) {
        Guard.AssertIsNotNull(school);
        return Color.parseColor(school.color_codes.primary_color);
    }

    public static Integer[] schoolIdList(@NonNull Schools schools) {
        Guard.AssertIsNotNull(schools);
        List<Integer> list = new ArrayList<>();
        for (School school : schools.schools) {
            // school_id is a string. A non-numeric value makes parseInt throw
            // NumberFormatException, and 0 or a negative id fails the Guard check. The ids keep
            // the order of schools.schools.
            int schoolId = Integer.parseInt(school.school_id);
            Guard.AssertIsTrue(schoolId > 0);
            list.add(schoolId);
        }
        return list.toArray(new Integer[0]);
    }
}
