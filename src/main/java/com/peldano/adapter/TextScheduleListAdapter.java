/*
 * Backs a list of text-only schedule entries built from feed items. Each row shows the entry's
 * title in the school's primary color, with the description text below it. Tapping the row's
 * container opens the entry's link through an ACTION_VIEW intent. setData replaces the list and
 * notifies observers, and rows are recycled through a holder kept in the view tag.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.textrss.Item;

import java.util.List;

public class TextScheduleListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;

    List<Item> mActivities;

    public TextScheduleListAdapter(Context context, int layoutResourceId, List<Item> activities) {

        mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.mActivities = activities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (mActivities == null) ? 0 : mActivities.size();
    }

    public void setData(List<Item> activities) {

        mActivities = activities;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mActivities.get(position);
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

            // mContext must be an Activity, both for this inflater and for the startActivity call
            // in the click handler.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.description_container = view.findViewById(R.id.description_container);
            holder.schedule_title = view.findViewById(R.id.schedule_title);
            holder.schedule_category = view.findViewById(R.id.schedule_category);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Item activityItem = mActivities.get(position);
        if(activityItem != null) {

           // getText is called on each of these elements, so a non-null item must carry a title, a
           // category, a date and a description.
           final String scheduleTitle = activityItem.getChildren().getTitle().getText();
           final String scheduleCategory = activityItem.getChildren().getCategory().getText();
           final String scheduleDate = activityItem.getChildren().getDate().getText();
           final String description = activityItem.getChildren().getDescription().getText();
           final String primaryColor = RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color;

           holder.schedule_title.setText(scheduleTitle);
           holder.schedule_title.setTextColor(android.graphics.Color.parseColor(primaryColor));

           // The schedule_category view is given the description text.
           holder.schedule_category.setText(description);

           // The listener is replaced on every bind, so a recycled container opens the current
           // item's link, which is read at tap time.
           holder.description_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(activityItem.getChildren().getLink().getText()));
                    ((Activity) mContext).startActivity(intent);
                }
            });

        }

        return view;
    }

    /**
     * Views are looked up once, when a row is inflated.
     */
    static class ViewHolder {
        RelativeLayout description_container;
        TextView schedule_title;
        TextView schedule_category;
        TextView schedule_time;
    }

}
