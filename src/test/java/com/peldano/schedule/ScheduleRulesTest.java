/*
 * Unit tests for DataFetcherUtil and CalendarUtil, run under Robolectric so that a real Context
 * and default shared preferences exist. A Gson-built Schedules fixture, with dates taken relative
 * to today, feeds the day, upcoming-times and favourites checks. An RSS fixture parsed in a fixed
 * zone checks grouping by local day. Direct string cases cover the date formats the parsers accept
 * or reject. The default time zone is captured per test instance and restored after each test,
 * because one test changes it for the whole JVM.
 */
package com.peldano.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.peldano.model.model.Item;
import com.peldano.model.response.RssSchedule;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the schedule screens rest on: DataFetcherUtil's grouping and filtering, CalendarUtil's parsing of the
 * feeds' date formats.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
    /**
     * JUnit builds a new instance for each test, so this holds the zone that was in force before
     * that test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, the Chicago zone set in rssGamesAreGroupedByLocalDay would leak into every
        // later test in the JVM.
        TimeZone.setDefault(zone);
    }

    private static String day(int offset) {
        // Gives today's date shifted by offset, in ISO form (year-month-day), so the fixture keeps
        // matching "today" and "from today on" whatever day the tests run. For example, offset -1
        // gives yesterday.
        return LocalDate.now().plusDays(offset).toString();
    }

    private static Schedules schedules() {
        // Gson accepts the single quotes. Group Fitness has: Y yesterday at 07:00; today a
        // cancelled Y (with a lower-case name) and S; nothing tomorrow; and Y at Lawn two days on.
        // Aquatics has L today, also named Yoga, so any lookup that crossed categories or matched
        // on name would show up in the results.
        String json = "{'categories':["
                + "{'category':'Group Fitness','days':["
                + "{'date':'" + day(-1) + "','scheduledActivities':[{'activityID':'Y','activity':'Yoga','startTime':'07:00:00'}]},"
                + "{'date':'" + day(0) + "','scheduledActivities':[{'activityID':'Y','activity':'yoga','isCancelled':'1'},"
                + "{'activityID':'S','activity':'Spin'}]},"
                + "{'date':'" + day(2) + "','scheduledActivities':[{'activityID':'Y','activity':'Yoga','location':'Lawn'}]}]},"
                + "{'category':'Aquatics','days':["
                + "{'date':'" + day(0) + "','scheduledActivities':[{'activityID':'L','activity':'Yoga'}]}]}]}";
        return new Gson().fromJson(json, Schedules.class);
    }

    private static List<String> ids(List<ScheduledActivity> activities) {
        List<String> ids = new ArrayList<>();
        // Keeps the list order, so the assertions check order as well as membership.
        for (ScheduledActivity a : activities) ids.add(a.getActivityID());
        return ids;
    }

    @Test
    public void dayListIsTheCategorysDayIgnoringCase() {
        // The lower-case category still finds Group Fitness. The cancelled Y is kept, and Y then S
        // follows the feed order.
        assertEquals(Arrays.asList("Y", "S"), ids(DataFetcherUtil.getListScheduleDays(schedules(), day(0), "group fitness")));
        // Tomorrow has no day entry in the category, which gives an empty list rather than an
        // error.
        assertTrue(DataFetcherUtil.getListScheduleDays(schedules(), day(1), "Group Fitness").isEmpty());
        assertTrue(DataFetcherUtil.getListScheduleDays(schedules(), day(0), "Climbing").isEmpty());
    }

    @Test
    public void upcomingTimesAreTheSameActivityFromTodayOnInItsCategory() {
        Schedules schedules = schedules();
        // The first day is yesterday, so this is yesterday's Yoga, yet the results below begin at
        // today.
        ScheduledActivity yoga = schedules.getCategories().get(0).getDays().get(0).getScheduledActivities().get(0);
        List<NearestEventTimes> times = DataFetcherUtil.getActivitiesAfterThisDay(schedules, yoga, "Group Fitness");
        // Yesterday's session is dropped; today's and the one two days on remain. Aquatics' L,
        // also named Yoga, is not counted.
        assertEquals(2, times.size());
        assertEquals(day(0), times.get(0).getTimeAndPlaceDate());
        // The cancelled flag of today's entry is carried onto its time entry.
        assertEquals("1", times.get(0).getIsCancelled());
        assertEquals(day(2), times.get(1).getTimeAndPlaceDate());
        assertEquals("Lawn", times.get(1).getLocation());
    }

    @Test
    public void favouritesAreTheStoredIdsOfTheDayInEveryCategory() {
        Context context = RuntimeEnvironment.getApplication();
        // Before anything is stored under "favourites", the list is empty.
        assertTrue(DataFetcherUtil.getFavouriteSchedules(context, schedules(), day(0)).isEmpty());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("favourites", Collections.singleton("L")).commit();
        assertEquals(Arrays.asList("L"), ids(DataFetcherUtil.getFavouriteSchedules(context, schedules(), day(0))));
        // The lower-case "l" still resolves to the category holding L.
        assertEquals("Aquatics", DataFetcherUtil.getCategoryForID(schedules(), "l"));
    }

    /** Local start date before the UTC date, the UTC date read in the device's zone, feed order kept. */
    @Test
    public void rssGamesAreGroupedByLocalDay() {
        // Chicago is six hours behind UTC at this time of year, which moves early-morning UTC
        // times onto the previous local day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        String json = "{'channel':{'children':{'item':["
                + "{'children':{'localstartdate':{'text':'2024-03-05T19:00:00.0000000'},'date':{'text':'2024-03-06T01:00:00Z'}}},"
                + "{'children':{'date':{'text':'2024-03-04T03:00:00Z'}}},"
                + "{'children':{'date':{'text':'2024-03-05T14:00:00Z'}}}]}}}";
        RssSchedule rss = new Gson().fromJson(json, RssSchedule.class);
        Map<String, List<Item>> days = DataFetcherUtil.getListScheduleDays(rss);
        // Keys follow the order in which each day first appears. The first item uses its local
        // start date rather than its UTC date, which falls on the next day. The second item's
        // 03:00 UTC is 9:00 PM on the previous day. The third item's 14:00 UTC is 8:00 AM, so it
        // joins the first key instead of adding a third.
        assertEquals(Arrays.asList("2024-03-05", "2024-03-03"), new ArrayList<>(days.keySet()));
        List<Item> items = rss.channel.getChildren().getItem();
        assertEquals(Arrays.asList(items.get(0), items.get(2)), days.get("2024-03-05"));
        // With no local start date, the UTC date is read in the default zone: 03:00Z minus six
        // hours gives 9:00 PM, with the hour not zero-padded.
        assertEquals("9:00 PM", CalendarUtil.getTimeString(DataFetcherUtil.getRssChildrenLocalDate(items.get(1).getChildren())));
    }

    @Test
    public void feedDateFormatsParse() {
        // The seven-digit fraction is accepted.
        assertEquals("2024-03-05 19:30:00", CalendarUtil.getSimpleDateTimeString(CalendarUtil.getDate("2024-03-05T19:30:00.0000000")));
        // The fraction is dropped rather than rounded: .9999999 does not carry the time over to
        // the next second.
        assertEquals("2024-03-05 19:30:00", CalendarUtil.getSimpleDateTimeString(CalendarUtil.getDate("2024-03-05T19:30:00.9999999")));
        // A date alone parses as midnight.
        assertEquals("2024-03-05 00:00:00", CalendarUtil.getSimpleDateTimeString(CalendarUtil.getDate("2024-03-05")));
        // The 23:30 time stays on its own day, and the string with no time gives the same date.
        assertEquals("2024-03-05", CalendarUtil.getTimeZoneDateTime("2024-03-05T23:30:00"));
        assertEquals("2024-03-05", CalendarUtil.getTimeZoneDateTime("2024-03-05"));
        // Unparseable text yields null here and in getDateTime rather than throwing.
        assertEquals(null, CalendarUtil.getTimeZoneDateTime("TBA"));
        assertEquals(null, CalendarUtil.getDateTime("TBA"));
        // 24-hour times become 12-hour times with zero-padded hours, unlike the unpadded
        // getTimeString on the RSS path.
        assertEquals("12:30 PM - 01:00 PM", CalendarUtil.getFormattedDateDuration("12:30:00", "13:00:00"));
    }
}
