package com.peldano.fragment.facilities;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Names of the days of the week.
 */
class FacilitiesDayData {

    /**
     * @return The seven day names, Sunday first, so a day's name is at Calendar.DAY_OF_WEEK - 1.
     */
    static List<String> getData() {
        // getWeekdays() is indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
        return Arrays.asList(new DateFormatSymbols().getWeekdays()).subList(Calendar.SUNDAY, Calendar.SATURDAY + 1);
    }
}
