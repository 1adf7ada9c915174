/*
 * Backs a list of upcoming event times. Each row shows a formatted date, a start-to-end time range
 * and a location. The time view also gets a spoken description in which hyphens read as the word
 * to. Rows are recycled through a holder kept in the view tag, and a null list counts as empty.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.util.CalendarUtil;

import java.util.List;

public class UpcomingTimesAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<NearestEventTimes> mTimeAndPlace;

    public UpcomingTimesAdapter(Context context, int layoutResourceId, List<NearestEventTimes> timeAndPlaceList) {
        mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.mTimeAndPlace = timeAndPlaceList;
    }

    @Override
    public int getCount() {
        return (mTimeAndPlace == null) ? 0 : mTimeAndPlace.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder holder;

        if (view == null) {

            // mContext must be an Activity, or this cast fails.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.mDate = view.findViewById(R.id.details_list_date);
            holder.mTime = view.findViewById(R.id.details_list_time);
            holder.mPlace = view.findViewById(R.id.details_list_place);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        NearestEventTimes eventTime = mTimeAndPlace.get(position);

        if (eventTime != null) {
            holder.mDate.setText(CalendarUtil.getFormattedDate(eventTime.getTimeAndPlaceDate()));
            holder.mTime.setText(CalendarUtil.getFormattedDateDuration(eventTime.getNearestStartTime(), eventTime.getNearestEndTime()));
            holder.mPlace.setText(eventTime.getLocation());
            // Built from the text just set on the view; the cast assumes that text is a String.
            String spokenTime = (String) holder.mTime.getText();
            // Every hyphen becomes to, so a range shown as 9:00-10:00 is read aloud as 9:00 to
            // 10:00.
            spokenTime = spokenTime.replace("-", " to ");
            // The content description changes only what screen readers announce; the visible text
            // keeps its hyphen.
            holder.mTime.setContentDescription(spokenTime);
        }

        return view;
    }

    static class ViewHolder {
        TextView mDate;
        TextView mTime;
        TextView mPlace;
    }

}
