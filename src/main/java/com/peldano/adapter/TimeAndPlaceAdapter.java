/*
 * Backs a list of program sessions. Each row shows the session's formatted date, its start-to-end
 * time range, its venue and a count of available spots, with CalendarUtil formatting the date and
 * time. Rows are recycled through a holder kept in the view tag.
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
import com.peldano.model.programs.ProgramTimes;
import com.peldano.util.CalendarUtil;

import java.util.List;

public class TimeAndPlaceAdapter extends BaseAdapter {
    
    Context mContext;
    int layoutResourceId;
    List<ProgramTimes> mTimeAndPlace;

    public TimeAndPlaceAdapter(Context context, int layoutResourceId, List<ProgramTimes> timeAndPlaceList) {
        mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.mTimeAndPlace = timeAndPlaceList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size is called on it directly.
        return mTimeAndPlace.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so a session cannot be fetched back through the
        // adapter.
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
            holder.mSpots = view.findViewById(R.id.spots_available);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        ProgramTimes program = mTimeAndPlace.get(position);

        if (program != null) {
            holder.mDate.setText(CalendarUtil.getFormattedDate(program.date));
            holder.mTime.setText(CalendarUtil.getFormattedDateDuration(program.startTime, program.endTime));
            holder.mPlace.setText(program.venue);

            // String concatenation turns the number into text: 3 spots gives 3 spot(s) available.
            String spots = program.availableSpots + " spot(s) available.";

           holder.mSpots.setText(spots);

        }

        return view;
    }

    static class ViewHolder {
        TextView mDate;
        TextView mTime;
        TextView mPlace;
        TextView mSpots;
    }

}
