/*
 * Binds a flat list of Closures to list rows. Each row shows the event name and type in the
 * selected school's primary color, its formatted date, time range and location, and an at sign
 * before the place. Rows are inflated once and then recycled, with their TextViews cached in a
 * ViewHolder kept as the view's tag.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.closures.Closures;
import com.peldano.util.CalendarUtil;

import java.util.List;

/**
 * listview adapter for closures
 */
public class ClosuresListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    /**
     * getCount and getView read this backing list directly, so it must be non-null; a null entry
     * is returned without being rebound.
     */
    List<Closures> mClosures;

    public ClosuresListAdapter(Context context, int resourceId, List<Closures> closures) {
        mContext = context;
        layoutResourceId = resourceId;
        mClosures = closures;
    }

    @Override
    public int getCount() {
        return mClosures.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // View is not yet inflated
        if (view == null) {
            // The cast requires an Activity context; any other Context throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.mEventName = view.findViewById(R.id.event_title);
            viewHolder.mEventType = view.findViewById(R.id.event_type);
            viewHolder.mDate = view.findViewById(R.id.details_list_date);
            viewHolder.mTime = view.findViewById(R.id.details_list_time);
            viewHolder.mPlace = view.findViewById(R.id.details_list_place);
            viewHolder.mEventAt = view.findViewById(R.id.event_at_symbol);

            // The holder is kept as the tag, so recycled rows reuse the cached TextViews instead
            // of searching the layout again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Closures closures = mClosures.get(position);
        if (closures != null) {

            // The color string is fetched from the configuration on every bind, so a school change
            // shows as rows are rebound; Color.parseColor throws IllegalArgumentException if the
            // string is malformed.
            String primaryColor = RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color;
            viewHolder.mEventName.setText(closures.name);
            viewHolder.mEventName.setTextColor(Color.parseColor(primaryColor));
            viewHolder.mEventType.setText(closures.type);
            viewHolder.mEventType.setTextColor(Color.parseColor(primaryColor));
            viewHolder.mDate.setText(CalendarUtil.getFormattedDate(closures.date));
            // CalendarUtil combines the start and end times into a single range string.
            viewHolder.mTime.setText(CalendarUtil.getFormattedDateDuration(closures.startTime, closures.endTime));
            viewHolder.mPlace.setText(closures.location);
            // Text at symbol
            viewHolder.mEventAt.setText("@");
        }

        return view;
    }

    /** holder for individual closures item**/
    static class ViewHolder {
        TextView mEventName;
        TextView mEventType;
        TextView mDate;
        TextView mTime;
        TextView mPlace;
        TextView mEventAt;
    }
}
