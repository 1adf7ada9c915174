/*
 * Backs an expandable list of program categories. Each group row shows a category name on the
 * school's primary color, and each child row shows the name of one program in that category. Group
 * and child views are recycled through separate holders stored in the view tag. Children are read
 * through getChild, so the child count and the child lookup both follow the category's programs
 * list.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.programs.ProgramCategory;
import com.peldano.model.programs.Programs;

import java.util.List;

public class ProgramListAdapter extends BaseExpandableListAdapter {

    Context mContext;
    int groupLayoutResourceId;
    int childLayoutResourceId;
    List<ProgramCategory> mCategories;

    String programsTypeFilter;
    String semesterFilter;

    public ProgramListAdapter(Context context, int groupLayoutResourceId, int childLayoutResourceId, List<ProgramCategory> categories,
                              String programsTypeFilter, String semesterFilter) {
        mContext = context;
        this.groupLayoutResourceId = groupLayoutResourceId;
        this.childLayoutResourceId = childLayoutResourceId;
        mCategories = categories;
        this.semesterFilter = semesterFilter;
        this.programsTypeFilter = programsTypeFilter;
    }

    @Override
    public int getGroupCount() {
        // A null category list counts as no groups, so the list view renders empty instead of
        // failing.
        return (mCategories != null) ? mCategories.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category whose programs list is null reports zero children, so the list view never
        // asks getChild for its entries.
        return (mCategories.get(groupPosition).programs != null) ?
                mCategories.get(groupPosition).programs.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mCategories.get(groupPosition).programs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are all 0, which matches hasStableIds returning false.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View view = convertView;

        GroupViewHolder holder;

        if (view == null) {

            // mContext must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(groupLayoutResourceId, parent, false);

            holder = new GroupViewHolder();
            holder.categoryName = view.findViewById(R.id.header_text_name);
            view.setTag(holder);

        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        ProgramCategory category = mCategories.get(groupPosition);

        if(category != null) {
            // The primary color is read from configuration and parsed on every bind, so the school
            // selected at draw time decides the header color.
            holder.categoryName.setText(category.category);

            holder.categoryName.setBackgroundColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = convertView;

        ChildViewHolder holder;

        if (view == null) {

            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(childLayoutResourceId, parent, false);

            holder = new ChildViewHolder();
            holder.programName = view.findViewById(R.id.text_name);
            // Logs the resource id of the name view under the tag intramuralName.
            Log.d("intramuralName", String.valueOf(R.id.text_name));
            view.setTag(holder);

        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        // Fetched through getChild, the same lookup the list view uses, so the row binds the
        // program at that group and child position.
        Programs program = (Programs) getChild(groupPosition, childPosition);

        if(program != null) {
            Log.d("Programs", program.program);
            holder.programName.setText(program.program);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so taps on child rows reach the expandable list's child-click
        // handling.
        return true;
    }

    /**
     * Group and child rows use separate holder types because they inflate different layouts with
     * different views.
     */
    static class GroupViewHolder {
        TextView categoryName;
    }

    static class ChildViewHolder {
        TextView programName;
    }
}
