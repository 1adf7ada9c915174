/*
 * Extracts views from parsed schedule models: a category's activities on one date, later
 * occurrences of one activity, favourites saved in the default shared preferences, and RSS items
 * grouped by day. The schedule queries walk categories, then days, then activities, matching names
 * and dates ignoring case. The RSS groupers turn each item's date text into a yyyy-MM-dd key
 * through CalendarUtil.
 */
package com.peldano.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.peldano.model.model.Children_;
import com.peldano.model.model.Item;
import com.peldano.model.response.RssSchedule;
import com.peldano.model.schedule.Days;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.model.schedulev2.Category;
import com.peldano.model.schedulev2.Day;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.model.textrss.TextRSS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataFetcherUtil {

    //region Properties

    public static final String TAG = "DataFetcherUtil";

    //endregion

    //region Public Methods

    public static List<ScheduledActivity> getListScheduleDays(Schedules schedules,String date,String categoryName) {
        Guard.AssertIsNotNull(schedules);

        List<ScheduledActivity> scheduledActivityList=new ArrayList<>();
        if (schedules.getCategories()!=null && schedules.getCategories().size()>0){
            for (Category category :schedules.getCategories()){
                if (category.getCategory().equalsIgnoreCase(categoryName)){
                    for (Day day:category.getDays()){
                        if (day.getDate().equalsIgnoreCase(date)){
                            // Each later matching day replaces the earlier list, so the last match
                            // wins. With no match, the empty list made above is returned. The
                            // result is the list the Day getter returns, not a copy made here.
                            scheduledActivityList=day.getScheduledActivities();
                        }
                    }
                }
            }
        }

        return scheduledActivityList;
    }


    /**
     * Collects start, end, location, date and cancel flag for each occurrence of an activity with
     * the same name, ignoring case, from today on in the named category, in schedule order.
     */
    public static ArrayList<NearestEventTimes> getActivitiesAfterThisDay(Schedules schedules, ScheduledActivity currentScheduledActivity, String categoryName) {
        ArrayList<NearestEventTimes> nearestEventTimesList = new ArrayList<>();
        // One day (86400000 ms) before now
        long today = System.currentTimeMillis() - 86400000L;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {

            for (Category  category:schedules.getCategories()) {
                if (category.getCategory().equalsIgnoreCase(categoryName)) {
                    for (Day day:category.getDays()) {

                        final Date activityScheduledDate = sdf.parse(day.getDate());
                        // Day dates parse to local midnight, so a cut-off 24 hours back keeps
                        // today. At 10:00 today the cut-off is 10:00 yesterday: today's midnight
                        // is after it and yesterday's is not.
                        if (activityScheduledDate.after(new Date(today))) {
                            for (ScheduledActivity scheduledActivity:day.getScheduledActivities()) {
                                if (scheduledActivity.getActivity().equalsIgnoreCase(currentScheduledActivity.getActivity())) {

                                    NearestEventTimes nearestEventTimes=new NearestEventTimes();
                                    nearestEventTimes.setNearestStartTime(scheduledActivity.getStartTime());
                                    nearestEventTimes.setNearestEndTime(scheduledActivity.getEndTime());
                                    nearestEventTimes.setLocation(scheduledActivity.getLocation());
                                    nearestEventTimes.setTimeAndPlaceDate(day.getDate());
                                    nearestEventTimes.setIsCancelled(scheduledActivity.getIsCancelled());

                                    nearestEventTimesList.add(nearestEventTimes);
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // A date that fails to parse ends the whole walk, so only entries gathered before it
            // are returned.
            e.printStackTrace();
        }
        return nearestEventTimesList;
    }


    public static List<ScheduledActivity> getFavouriteSchedules(Context context, Schedules scheduleList, String date) {
        final List<ScheduledActivity> scheduledActivities = new ArrayList<>();
        // Favourites are activity IDs saved as a string set under "favourites". Null means that
        // set was never stored.
        final Set<String> favouriteActivityNames = getFavouriteActivityIds(context);
        if (favouriteActivityNames == null) {
            // There are no favourites
            return scheduledActivities;
        }

        for (Category category:scheduleList.getCategories()) {
            for (Day day:category.getDays()) {

                if (day.getDate().equalsIgnoreCase(date)){

                    for (ScheduledActivity scheduledActivity:day.getScheduledActivities()) {
                        // Set.contains compares IDs exactly, unlike the case-insensitive checks
                        // elsewhere here.
                        if (favouriteActivityNames.contains(scheduledActivity.getActivityID()))
                            scheduledActivities.add(scheduledActivity);
                    }

                }

            }
        }

        return scheduledActivities;
    }

    private static Set<String> getFavouriteActivityIds(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getStringSet("favourites", null);
    }

    /**
     * Returns the first category holding an activity with this ID, ignoring case, or the empty
     * string when none does.
     */
    public static String getCategoryForID(Schedules schedules, String id) {

        for (Category category:schedules.getCategories()) {
           for (Day day:category.getDays()){

               for (ScheduledActivity scheduledActivity:day.getScheduledActivities()){
                   if (scheduledActivity.getActivityID().equalsIgnoreCase(id))
                   {
                       return category.getCategory();
                   }
               }

           }
        }


        return "";
    }



    /**
     * Groups RSS items by local start date as yyyy-MM-dd. LinkedHashMap keeps keys in first-seen
     * order, and putting a key again does not move it, so items keep feed order within and across
     * days.
     */
    public static Map<String, List<Item>> getListScheduleDays(RssSchedule schedule) {
        Guard.AssertIsNotNull(schedule);
        Guard.AssertIsNotNull(schedule.channel);

        Map<String, List<Item>> itemsHashMap = new LinkedHashMap<>();

        final List<Item> items = schedule.channel.getChildren().getItem();
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {

            final Item item = iterator.next();

            final Date startDate = getRssChildrenLocalDate(item.getChildren());
            // An unparseable date gives a null Date here, which this call rejects with
            // IllegalStateException, ending the grouping.
            final String startDateString = CalendarUtil.convertDateToIso8601DateString(startDate);

            List<Item> itemList = itemsHashMap.get(startDateString);
            if (itemList == null) {
                itemList = new ArrayList<>();
            }

            itemList.add(item);
            itemsHashMap.put(startDateString, itemList);
        }
        return itemsHashMap;
    }

    /**
     * Groups text-feed items by the yyyy-MM-dd key from getTimeZoneDateTime. A null schedule or
     * channel gives an empty map.
     */
    public static Map<String, List<com.peldano.model.textrss.Item>> getTextRssListScheduleDays(TextRSS schedule) {

        List<Days> daysList = new ArrayList<>();
        Map<String, List<com.peldano.model.textrss.Item>> itemsHashMap = new LinkedHashMap<>();

        if (schedule != null && schedule.getChannel() != null) {

            final List<com.peldano.model.textrss.Item> items = schedule.getChannel().getChildren().getItem();

            Iterator<com.peldano.model.textrss.Item> iterator = items.iterator();
            while (iterator.hasNext()) {

                final com.peldano.model.textrss.Item item = iterator.next();

                Log.d(TAG, "Start Date" + item.getChildren().getDate().getText());
                // Unparseable text yields null, and LinkedHashMap accepts a null key, so such
                // items are gathered together under null.
                final String timeZoneDateTime = CalendarUtil.getTimeZoneDateTime(item.getChildren().getDate().getText());

                Days days = new Days();
                days.date = timeZoneDateTime;
                daysList.add(days);

                List<com.peldano.model.textrss.Item> itemList = itemsHashMap.get(timeZoneDateTime);
                if (itemList == null) {
                    itemList = new ArrayList<>();
                }

                itemList.add(item);
                itemsHashMap.put(timeZoneDateTime, itemList);
            }

        }
        Log.d(TAG, "the items HashMap" + itemsHashMap);

        return itemsHashMap;
    }

    /**
     * Prefers the local start date over the plain date. A trailing Z in either case is read as
     * UTC, anything else through getDate, which may return null.
     */
    public static Date getRssChildrenLocalDate(final Children_ rssChildren) {
        Guard.AssertIsNotNull(rssChildren);

        String dateString;
        if (rssChildren.getLocalstartdate() != null) {
            dateString = rssChildren.getLocalstartdate().getText();
        } else {
            dateString = rssChildren.getDate().getText();
        }
        Guard.AssertIsTrue(Util.isNonEmptyString(dateString));

        Date result;
        if (dateString.toUpperCase().endsWith("Z")) {
            result = CalendarUtil.convertUtcDateTimeStringToLocalDate(dateString);
        } else {
            result = CalendarUtil.getDate(dateString);
        }
        return result;
    }
    //endregion
}
