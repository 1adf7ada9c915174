/*
 * Drives an expandable list of sport categories, where each IntramuralCategory is a group and the
 * entries in its intramurals list are that group's children. Group headers show the category name
 * on the selected school's primary color, which is read from the configuration on every group
 * bind. Child rows show only the intramural name. Group rows and child rows each recycle their
 * views through their own holder stored as the tag.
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
import com.peldano.model.Intramural.IntramuralCategory;
import com.peldano.model.Intramural.Intramurals;

import java.util.List;

/**
 * Expandable list adapter for intramurals and its categories
 */
public class IntramuralsListAdapter  extends BaseExpandableListAdapter {

    Context mContext;
    int groupLayoutResourceId;
    int childLayoutResourceId;
    /**
     * Both this list and each category's intramurals list must be non-null, because the counts
     * call size on them directly.
     */
    List<IntramuralCategory> mCategories;

    public IntramuralsListAdapter(Context context, int groupViewResourceId, int childViewResourceId, List<IntramuralCategory> categories) {
        mContext = context;
        groupLayoutResourceId = groupViewResourceId;
        childLayoutResourceId = childViewResourceId;
        mCategories = categories;
    }

    @Override
    public int getGroupCount() {
        return mCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, a category with three intramurals reports 3 children; a group index outside
        // mCategories throws IndexOutOfBoundsException.
        return mCategories.get(groupPosition).intramurals.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mCategories.get(groupPosition).intramurals.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0; because hasStableIds returns false, the widget does not rely on them to
        // track rows.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        GroupViewHolder groupViewHolder;

        // View is not yet inflated
        if (view == null) {
            // The cast requires an Activity context; any other Context throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(groupLayoutResourceId, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.categoryName = view.findViewById(R.id.header_text_name);

            // The holder stored here is read back in the else branch whenever the list passes in a
            // recycled header.
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        IntramuralCategory intramuralCategory = mCategories.get(groupPosition);
        if (intramuralCategory != null) {
            groupViewHolder.categoryName.setText(intramuralCategory.category);

            // The color is parsed on each bind rather than cached, so the header follows the
            // currently selected school; Color.parseColor throws IllegalArgumentException on a
            // malformed string.
            int primaryColor = Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color);
            groupViewHolder.categoryName.setBackgroundColor(primaryColor);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ChildViewHolder childViewHolder;

        // View is not yet inflated
        if (view == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(childLayoutResourceId, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.intramuralName = view.findViewById(R.id.text_name);

            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }

        // The cast relies on each category's intramurals list holding Intramurals objects.
        Intramurals intramurals = (Intramurals) getChild(groupPosition, childPosition);
        if (intramurals != null) {
            childViewHolder.intramuralName.setText(intramurals.intramural);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be clicked in the expandable list.
        return true;
    }

    /** holder for individual sport item**/
    static class ChildViewHolder {
        TextView intramuralName;
    }

    /** holder for sports categories**/
    static class GroupViewHolder {
        TextView categoryName;
    }
}
