/*
 * Backs a list of scheduled events built from feed items. Each row loads the home and opponent
 * logos with Picasso and shows a description in the school's primary color, a time-and-location
 * line, and a link view that opens the item's link with an ACTION_VIEW intent. The description may
 * embed a second link after a marker, and tapping the description then opens that link. setData
 * swaps in a new list and notifies observers so the list rebinds. Rows are recycled through a
 * holder in the view tag, which is why each optional part is reset when it is missing.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.model.Item;
import com.peldano.model.model.Location;
import com.peldano.model.model.Opponentlogo;
import com.peldano.model.model.Teamlogo;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;

    /**
     * May be null; getCount treats null as an empty list.
     */
    List<Item> mActivities;

    public ScheduleListAdapter(Context context, int layoutResourceId, List<Item> activities) {

        mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.mActivities = activities;
    }

    @Override
    public int getCount() {
        return (mActivities == null) ? 0 : mActivities.size();
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so attached list views ask for
     * counts and rows again.
     */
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

            // mContext must be an Activity, both for this inflater and for the startActivity casts
            // in the click handlers.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.schedule_home_team_image = view.findViewById(R.id.schedule_home_team_image);
            holder.schedule_opponent_team_image = view.findViewById(R.id.schedule_opponent_team_image);
            holder.schedule_description = view.findViewById(R.id.schedule_description);
            holder.time_location_text = view.findViewById(R.id.time_location_text);
            holder.game_livestats_tickets = view.findViewById(R.id.game_livestats_tickets);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Item activityItem = mActivities.get(position);

        if(activityItem != null) {
            Teamlogo teamlogo = activityItem.getChildren().getTeamlogo();
             if(teamlogo != null)
             {
                 // Loads the image asynchronously from the location held in the logo's text.
                 Picasso.with(mContext).load(teamlogo.getText()).into(holder.schedule_home_team_image);
             } else {
                 // A recycled row must not keep the previous item's logo.
                 Picasso.with(mContext).cancelRequest(holder.schedule_home_team_image);
                 holder.schedule_home_team_image.setImageDrawable(null);
             }

            Opponentlogo opponentlogo = activityItem.getChildren().getOpponentlogo();
            if(opponentlogo != null)
            {
                Picasso.with(mContext).load(opponentlogo.getText()).into(holder.schedule_opponent_team_image);
            } else {
                // Same reset as for the home logo, so a recycled row never keeps an earlier
                // opponent's image.
                Picasso.with(mContext).cancelRequest(holder.schedule_opponent_team_image);
                holder.schedule_opponent_team_image.setImageDrawable(null);
            }

            // The description may carry a link after a literal "\n" marker
            final String fullDescription = activityItem.getChildren().getDescription().getText();
            // The search string is a backslash followed by n, two characters, not a newline. For
            // text Finals\n  abc the index is 6, the description becomes Finals, and the trimmed
            // link becomes abc.
            int index = fullDescription.indexOf("\\n");
            // With no marker the whole text becomes the description.
            final String description = fullDescription.substring(0, index != -1 ? index : fullDescription.length());

            if(index != -1) {
                // The link follows the marker, with or without spaces between them.
                final String link = fullDescription.substring(index + 2, fullDescription.length()).trim();

                // The link is captured at bind time and opened through an ACTION_VIEW intent built
                // from the parsed text.
                holder.schedule_description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        ((Activity) mContext).startActivity(intent);
                    }
                });
            } else {
                // Clearing the listener keeps a recycled row from opening an earlier item's link.
                holder.schedule_description.setOnClickListener(null);
            }

            // Process Date and Time
            final String timeString = CalendarUtil.getTimeString(DataFetcherUtil.getRssChildrenLocalDate(activityItem.getChildren()));

            // The primary color string is read again for each row and parsed twice below, once for
            // the description and once for the link view.
            final String primaryColor = RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color;

            holder.schedule_description.setText(description);
            holder.schedule_description.setTextColor(android.graphics.Color.parseColor(primaryColor));

            Location locationText = activityItem.getChildren().getLocation();

            String location;

            // A missing location becomes an empty string, so the format string still gets both of
            // its arguments.
            if ( locationText !=  null) {
                location = locationText.getText();
            } else {
                location = "";
            }

            // The string resource takes the time and then the location as its two format
            // arguments.
            holder.time_location_text.setText(mContext.getString(R.string.string_time_location_text, timeString, location));

            // Logs each row's link. getLink is dereferenced here and in the click handler, so
            // every non-null item needs a link element.
            Log.d("Link",activityItem.getChildren().getLink().getText());

            holder.game_livestats_tickets.setTextColor(Color.parseColor(primaryColor));

            holder.game_livestats_tickets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The link text is read when the view is tapped, from the item captured at
                    // bind time.
                    intent.setData(Uri.parse(activityItem.getChildren().getLink().getText()));
                    ((Activity) mContext).startActivity(intent);

                }
            });

        }

        return view;
    }

    static class ViewHolder {
        TextView schedule_description;
        TextView time_location_text;
        TextView game_livestats_tickets;
        ImageView schedule_home_team_image;
        ImageView schedule_opponent_team_image;
    }

}
