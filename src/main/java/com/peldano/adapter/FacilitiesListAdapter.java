/*
 * Lists Facility entries by name, one TextView per row, and reuses inflated rows through a
 * ViewHolder stored as the view's tag.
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
import com.peldano.model.facilities.Facility;

import java.util.List;

/**
 * listview adapter for facilities
 * **/
public class FacilitiesListAdapter extends BaseAdapter{

	Context mContext;
	int layoutResourceId;
	List<Facility> mFacilities;
	
	public FacilitiesListAdapter( Context context, int resourceId, List<Facility> facilities )
	{
		mContext = context;
		layoutResourceId = resourceId;
		mFacilities = facilities;
	}

	@Override
	public int getCount() {
		// The facilities list must be non-null; an empty list shows no rows.
		return mFacilities.size();
	}

	@Override
	public Object getItem( int i ) {
		return mFacilities.get(i);
	}

	@Override
	public long getItemId( int i ) {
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
	        viewHolder.facilityNameText = convertView.findViewById(R.id.text_name);
	        // The tag carries the holder, so later binds of this recycled row skip findViewById.
	        convertView.setTag(viewHolder);
	    }else{
	        viewHolder = (ViewHolder) convertView.getTag();
	    }
		
		Facility facility = mFacilities.get(position);
		
		// A null entry skips binding, so the row keeps whatever text it already had.
		if( facility != null ){
			viewHolder.facilityNameText.setText(facility.facilityname);
		}
		return convertView;
	}
	
	static class ViewHolder {
        TextView facilityNameText;
    }
}
