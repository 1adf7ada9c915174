/*
 * Feeds an expandable list where each group row is a ClosureReason and its children are the
 * Closures entries in that reason's closures list. Group rows show the reason text on a band of
 * the selected school's primary color. Child rows show name, type, date, time range and location,
 * with the name and type tinted that same color. Both row kinds recycle their views through holder
 * objects stored as the view's tag. The color is read from the configuration once, when the
 * adapter is built.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.closures.ClosureReason;
import com.peldano.model.closures.Closures;
import com.peldano.util.CalendarUtil;

import java.util.List;

public class ClosuresExpandListAdapter extends BaseExpandableListAdapter {

    Context mContext;
    int groupLayoutResourceId;
    int childLayoutResourceId;
    /**
     * The outer list gives the groups and each element's closures list gives that group's
     * children, so both list levels must be non-null for the counts below to work.
     */
    List<ClosureReason> mClosures;
    /**
     * Parsed once in the constructor, so a later change of selected school is not shown until a
     * new adapter is created.
     */
    int primaryColor;

    public ClosuresExpandListAdapter(Context context, int groupViewResourceId, int childViewResourceId, List<ClosureReason> closures) {
        mContext = context;
        groupLayoutResourceId = groupViewResourceId;
        childLayoutResourceId = childViewResourceId;
        mClosures = closures;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // construction fails if the configured primary color is malformed.
        primaryColor = Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color);
    }

    @Override
    public int getGroupCount() {
        return mClosures.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, group 2 has mClosures.get(2).closures.size() children; a group index
        // outside mClosures throws IndexOutOfBoundsException.
        return mClosures.get(groupPosition).closures.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mClosures.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mClosures.get(groupPosition).closures.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0; because hasStableIds returns false, the widget does
        // not use these ids to track rows across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder;

        // View is not yet inflated
        if (view == null) {
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Passing the parent with attachToRoot false applies the XML layout params while
            // leaving it to the list to attach the row.
            view = inflater.inflate(groupLayoutResourceId, viewGroup, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.closureReason = view.findViewById(R.id.header_text_name);

            // Storing the holder as the tag lets a recycled view skip the findViewById lookups on
            // its next bind.
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        ClosureReason closureReason = mClosures.get(groupPosition);
        if (closureReason != null) {
            groupViewHolder.closureReason.setText(closureReason.reason);
            // The background is colored rather than the text, so the header reads as a colored
            // band.
            groupViewHolder.closureReason.setBackgroundColor(primaryColor);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildViewHolder childViewHolder;

        // View is not yet inflated
        if (view == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(childLayoutResourceId, viewGroup, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.mEventName = view.findViewById(R.id.event_title);
            childViewHolder.mEventType = view.findViewById(R.id.event_type);
            childViewHolder.mDate = view.findViewById(R.id.details_list_date);
            childViewHolder.mTime = view.findViewById(R.id.details_list_time);
            childViewHolder.mPlace = view.findViewById(R.id.details_list_place);
            childViewHolder.mEventAt = view.findViewById(R.id.event_at_symbol);

            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }

        // getChild uses the same group and child indices that getChildrenCount counts, and the
        // cast relies on each closures list holding Closures objects.
        Closures closures = (Closures) getChild(groupPosition, childPosition);
        if (closures != null) {
            childViewHolder.mEventName.setText(closures.name);
            childViewHolder.mEventName.setTextColor(primaryColor);
            childViewHolder.mEventType.setText(closures.type);
            childViewHolder.mEventType.setTextColor(primaryColor);
            childViewHolder.mDate.setText(CalendarUtil.getFormattedDate(closures.date));
            // CalendarUtil receives the start and end times together and returns them as one
            // formatted range string.
            childViewHolder.mTime.setText(CalendarUtil.getFormattedDateDuration(closures.startTime, closures.endTime));
            childViewHolder.mPlace.setText(closures.location);
            // Text at symbol
            childViewHolder.mEventAt.setText("@");
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events from the expandable list.
        return true;
    }

    /** holder for group item **/
    static class GroupViewHolder {
        TextView closureReason;
    }

    /** holder for individual closures child**/
    static class ChildViewHolder {
        TextView mEventName;
        TextView mEventType;
        TextView mDate;
        TextView mTime;
        TextView mPlace;
        TextView mEventAt;
    }
}
