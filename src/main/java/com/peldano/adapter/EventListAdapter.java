/*
 * Shows ScheduledActivity entries as rows with a name, location, time range and cancelled marker.
 * setData swaps the backing list and calls notifyDataSetChanged so the list redraws, and a null
 * list counts as zero rows. Each row's time range also gets a spoken content description. Views
 * are recycled through a ViewHolder kept as the tag.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.util.CalendarUtil;

import java.util.List;

/**
 * listview adapter for events
 * **/
public class EventListAdapter extends BaseAdapter{

	Context mContext;
	int layoutResourceId;
	List<ScheduledActivity> mActivities;
	
	public EventListAdapter( Context context, int resourceId, List<ScheduledActivity> activities )
	{
		mContext = context;
		layoutResourceId = resourceId;
		mActivities = activities;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be built before data arrives and filled
		// later through setData.
		return mActivities == null ? 0:mActivities.size();
	}
	
	public void setData(List<ScheduledActivity> mActivities){
	    this.mActivities = mActivities;
	    // Without this call the list would keep showing rows for the old data.
	    notifyDataSetChanged();
    }
	
	@Override
	public Object getItem( int position ) {
		return mActivities.get(position);
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
	    if (convertView == null) {
	        // The cast requires an Activity context; any other Context throws ClassCastException.
	        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
	        convertView = inflater.inflate(layoutResourceId, parent, false);
	        viewHolder = new ViewHolder();
	        viewHolder.activityText = convertView.findViewById(R.id.txt_schedule_activity_name);
	        viewHolder.locationText = convertView.findViewById(R.id.txt_schedule_activity_location);
	        viewHolder.startEndTimeText = convertView.findViewById(R.id.txt_schedule_activity_timings);
	        viewHolder.img_schedule_cancelled = convertView.findViewById(R.id.img_schedule_cancelled);
	        
	        convertView.setTag(viewHolder);
	        
	    }else{
	        viewHolder = (ViewHolder) convertView.getTag();
	    }
		
		ScheduledActivity activity = mActivities.get(pos);
		
		if( activity != null ){
			
			viewHolder.activityText.setText(activity.getActivity());
			viewHolder.locationText.setText(activity.getLocation());
			
			String startEndTimeDate = CalendarUtil.getFormattedDateDuration( activity.getStartTime(), activity.getEndTime());
			viewHolder.startEndTimeText.setText(startEndTimeDate);
			
			// content description reads the time range with "to" instead of "-"
            String timeString = (String) viewHolder.startEndTimeText.getText();

			// String.replace swaps every hyphen, so a range written as 9-10 is announced as 9 to
			// 10.
			String timeContentDescription = timeString.replace("-"," to ");
			viewHolder.startEndTimeText.setContentDescription(timeContentDescription);

			String isCancelled = activity.getIsCancelled();
			
			// Only the exact value 0, compared without regard to case, hides the cancelled image;
			// null or any other value makes it visible.
			viewHolder.img_schedule_cancelled.setVisibility( (isCancelled != null && isCancelled.equalsIgnoreCase("0")) ? View.GONE : View.VISIBLE );
		}
		return convertView;
	}
	
	static class ViewHolder {
        TextView activityText;
        TextView locationText;
        TextView startEndTimeText;
        ImageView img_schedule_cancelled;
    }
}
