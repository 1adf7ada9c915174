/*
 * Binds a list of IntramuralTimes to rows that show the formatted date, the start-to-end time
 * range and the venue for one intramural. Rows are inflated from the given layout only when the
 * list has no view to recycle. Their three TextViews are cached in a ViewHolder held in the view's
 * tag.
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
import com.peldano.model.Intramural.IntramuralTimes;
import com.peldano.util.CalendarUtil;

import java.util.List;

/**
 * listview adapter for times specified for a selected intramural/sport
 */
public class IntramuralTimeAndPlaceAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<IntramuralTimes> mTimeAndPlace;

    public IntramuralTimeAndPlaceAdapter(Context context, int resourceId, List<IntramuralTimes> timesAndPlaces) {
        mContext = context;
        layoutResourceId = resourceId;
        mTimeAndPlace = timesAndPlaces;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list shows no rows.
        return mTimeAndPlace.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // View is not yet inflated
        if (view == null) {
            // The cast requires an Activity context; any other Context throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mDate = view.findViewById(R.id.details_list_date);
            viewHolder.mTime = view.findViewById(R.id.details_list_time);
            viewHolder.mPlace = view.findViewById(R.id.details_list_place);

            // Keeping the holder in the tag lets recycled rows skip the three findViewById
            // lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        IntramuralTimes intramuralTimes = mTimeAndPlace.get(position);
        // A null entry skips binding, so a recycled row keeps its earlier text.
        if (intramuralTimes != null) {
            viewHolder.mDate.setText(CalendarUtil.getFormattedDate(intramuralTimes.date));
            // CalendarUtil merges the start and end times into one range string for the time
            // column.
            viewHolder.mTime.setText(CalendarUtil.getFormattedDateDuration(intramuralTimes.startTime, intramuralTimes.endTime));
            viewHolder.mPlace.setText(intramuralTimes.venue);
        }

        return view;
    }

    /** holder for individual sport/intramural item**/
    static class ViewHolder {
        TextView mDate;
        TextView mTime;
        TextView mPlace;
    }
}
