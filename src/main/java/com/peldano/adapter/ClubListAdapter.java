/*
 * Binds a list of clubs to rows of the given layout, with each row's text_name view showing the
 * club's name.
 */
package com.peldano.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.model.clubs.Club;

import java.util.List;

/**
 * listview adapter for clubs: each row shows the club's name in text_name.
 */
public class ClubListAdapter extends ArrayAdapter<Club> {

    public ClubListAdapter(Context context, int resourceId, List<Club> clubs) {
        super(context, resourceId, R.id.text_name, clubs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row and fills text_name with the item's
        // toString(); the next line puts the name there instead.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.text_name)).setText(getItem(position).name);
        return row;
    }
}
