/*
 * Fixed lookup from school id to campus details for schools that span several campuses: a display
 * name, a view controller name and a header image file name. The private map is filled once in the
 * static initializer, and nothing in the class changes it afterwards. isMultiCampusSchool tests
 * whether an id is present. Both getters assert that membership through Guard before reading, so
 * callers should check isMultiCampusSchool first.
 */
package com.peldano.immutable_core;

import androidx.annotation.NonNull;

import com.peldano.util.Guard;

import java.util.HashMap;
import java.util.Map;

public class MultiCampus {
    /**
     * Named ids for the five Georgia State campuses, which all share the same view controller name
     * in the table below.
     */
    public static class GeorgiaState {
        public static final int Atlanta = 17;
        public static final int Clarkston = 48;
        public static final int Decatur = 50;
        public static final int Dunwoody = 51;
        public static final int Newton = 52;
    }
    // Campuses keyed by school id, with the view controller and header image names to use
    private static final Map<Integer, Campus> multiCampusSchools = new HashMap<> ();
    static {
        // Each id here is distinct. Another put with an existing key would silently replace that
        // entry.
        multiCampusSchools.put(
                12,
                new Campus("Trafalgar", "SheridanView", "topbanner.png"));
        multiCampusSchools.put(
                13,
                new Campus("Davis", "SheridanView", "topbannerDavis.png"));
        multiCampusSchools.put(
                28,
                new Campus("Herbert", "miamiView", "topbannerHerbert.png"));
        multiCampusSchools.put(
                29,
                new Campus("UHealth", "miamiView", "topbannerUHealth.png"));
        multiCampusSchools.put(
                GeorgiaState.Atlanta,
                new Campus("Atlanta", "refToGeorgiaStateCampusChooser", "iOS Header Template - Atlanta.png"));
        multiCampusSchools.put(
                GeorgiaState.Clarkston,
                new Campus("Clarkston", "refToGeorgiaStateCampusChooser", "iOS Header Template - Clarkston.png"));
        multiCampusSchools.put(
                GeorgiaState.Decatur,
                new Campus("Decatur", "refToGeorgiaStateCampusChooser", "iOS Header Template - Decatur.png"));
        multiCampusSchools.put(
                GeorgiaState.Dunwoody,
                new Campus("Dunwoody", "refToGeorgiaStateCampusChooser", "iOS Header Template - Dunwoody.png"));
        multiCampusSchools.put(
                GeorgiaState.Newton,
                new Campus("Newton", "refToGeorgiaStateCampusChooser", "iOS Header Template - Newton.png"));
        multiCampusSchools.put(
                154,
                new Campus("Downtown Pheonix", "arizonaStateView", "app_menu_header_154.png"));
        multiCampusSchools.put(
                157,
                new Campus("Polytechnic", "arizonaStateView", "app_menu_header_155.png"));
        multiCampusSchools.put(
                158,
                new Campus("Tempe", "arizonaStateView", "app_menu_header_156.png"));
        multiCampusSchools.put(
                159,
                new Campus("West", "arizonaStateView", "app_menu_header_157.png"));
    }
    /**
     * Immutable holder for one campus entry. The constructor's sbName becomes viewControllerName
     * and imgName becomes headerImageName.
     */
    private static class Campus {
        public final String name;
        public final String viewControllerName;
        public final String headerImageName;
        public Campus(@NonNull String name, @NonNull String sbName, @NonNull String imgName) {
            this.name = name;
            this.viewControllerName = sbName;
            this.headerImageName = imgName;
        }
    }
    public static String getHeaderImageNameForSchool(int schoolId) {
        Guard.AssertIsTrue(isMultiCampusSchool(schoolId));
        // Example: id 28 maps to the Herbert entry, so this returns "topbannerHerbert.png".
        Campus campus = multiCampusSchools.get(schoolId);
        return campus.headerImageName;
    }
    public static String getViewControllerNameForSchool(int schoolId) {
        Guard.AssertIsTrue(isMultiCampusSchool(schoolId));
        Campus campus = multiCampusSchools.get(schoolId);
        return campus.viewControllerName;
    }
    /**
     * Returns a boxed Boolean from a plain map lookup. Example: 17 (Atlanta) gives true, while 14
     * has no entry and gives false.
     */
    public static Boolean isMultiCampusSchool(int schoolId) {
        Campus campus = multiCampusSchools.get(schoolId);
        return campus != null;
    }
}
