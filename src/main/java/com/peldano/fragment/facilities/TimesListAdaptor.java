/*
 * Backs an ExpandableListView with opening-hour groups: each title in groupTitles is a group, and
 * its children are the strings that details maps that title to. Group rows use the platform's
 * simple expandable item layout, and child rows come from the subclass's getChildView. Group and
 * child ids are plain positions.
 */
package com.peldano.fragment.facilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Expandable list of opening hours: one group per title, whose children are that title's entries in
 * details. Subclasses draw the child rows.
 */
abstract class TimesListAdaptor extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> groupTitles;
    private final Map<String, List<String>> details;

    TimesListAdaptor(Context context, List<String> groupTitles, Map<String, List<String>> details) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.details = details;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are looked up by title, not by position, so every title in groupTitles needs a
        // list in details.
        return details.get(groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return details.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, so they are not stable and the list cannot keep them across data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only and are never selected.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // The context may be the application context, so inflate through LayoutInflater.from.
        if (view == null) {
            // A recycled view already holds text1, so a row is inflated only when none is passed
            // in.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return view;
    }
}
