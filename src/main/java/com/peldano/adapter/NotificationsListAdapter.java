/*
 * Lists Notification entries with their text and their sent time in 12-hour form, tinted the
 * school's primary color. A red dot marks notifications not yet read. The read state comes from
 * NotificationDot.queryNotificationState, keyed by the notification id and queried on every bind.
 * The color is parsed once in the constructor, and rows are recycled through a ViewHolder stored
 * as the tag.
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
import com.peldano.fragment.notifications.NotificationDot;
import com.peldano.model.notifications.Notification;
import com.peldano.util.CalendarUtil;

import java.util.List;

/**
 * listview adapter for notifications
 * **/
public class NotificationsListAdapter extends BaseAdapter{

	Context mContext;
	int layoutResourceId;
	List<Notification> mNotifications;
	
	int primaryColor;
	public NotificationsListAdapter( Context context, int resourceId, List<Notification> notifications )
	{
		mContext = context;
		layoutResourceId = resourceId;
		mNotifications = notifications;
		// The color is parsed once here, so every row uses the school selected when the adapter
		// was built; a malformed string makes Color.parseColor throw IllegalArgumentException.
		primaryColor = Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color);
	}

	@Override
	public int getCount() {
		return mNotifications.size();
	}

	@Override
	public Object getItem( int position ) {
		return mNotifications.get(position);
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
	    if (convertView == null) {
	        // The cast requires an Activity context; any other Context throws ClassCastException.
	        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
	        convertView = inflater.inflate(layoutResourceId, parent, false);
	        viewHolder = new ViewHolder();
	        viewHolder.notificationText = convertView.findViewById(R.id.text_name);
	        viewHolder.notificationArrivedTime = convertView.findViewById(R.id.notification_sent_time);
	        convertView.setTag(viewHolder);
	    }else{
	        viewHolder = (ViewHolder) convertView.getTag();
	    }
		
		Notification notification = mNotifications.get(position);

		// The dot is looked up on each bind rather than cached in the holder, and it is hidden
		// first so that a recycled row which showed a dot for an unread item does not carry it
		// over.
		View unreadNotificationDot = convertView.findViewById(R.id.unreadRedDot);
		unreadNotificationDot.setVisibility(View.GONE);
		Context appContext = RecdApplication.getAppContext();
		// Starts as read, so if the query is interrupted the dot stays hidden.
		Boolean notificationState = true;
		try {
			// queryNotificationState can throw InterruptedException, which is only logged here
			// before the default value is used.
			notificationState = NotificationDot.queryNotificationState(appContext, notification.id);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(!notificationState){
			// Set notification as unread
			unreadNotificationDot.setVisibility(View.VISIBLE);
		}

		if( notification != null ){
			viewHolder.notificationText.setText(notification.notification);
			// CalendarUtil formats the sent datetime in 12-hour form for display.
			viewHolder.notificationArrivedTime.setText(CalendarUtil.getFormattedDate12hrs(notification.datetime_sent));
			viewHolder.notificationArrivedTime.setTextColor(primaryColor);
		}
		
		
		return convertView;
	}
	
	static class ViewHolder {
        TextView notificationText;
        TextView notificationArrivedTime;
    }

}
