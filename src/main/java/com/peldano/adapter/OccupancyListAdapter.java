/*
 * Backs a list of facility occupancy rows, recycling each row view through a holder kept in the
 * view tag. Each row shows the facility name, a maximum-occupancy line, a current-occupancy line
 * given as a count or a percentage, and a circular progress bar tinted green, yellow or red by how
 * full the facility is. A star marks whether the facility's id is among the saved ids. Tapping the
 * star hands the occupancy to the owning fragment's updateSavedOccupancies, and the star image is
 * only worked out again from savedOccupancies when the row is next bound.
 */
package com.peldano.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.fragment.occupancy.OccupancyFragment;
import com.peldano.model.occupancy.Occupancy;

import java.util.List;

public class OccupancyListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;

    List<Occupancy> mOccupancies;

    OccupancyFragment occupancyFragment;
    /**
     * Facility ids whose rows get the filled star, compared with each occupancy's facilityId using
     * equals.
     */
    List<String> savedOccupancies;

    int primaryColor;
    boolean isDisplayNumeric;
    boolean isDisplayPercentage;
    boolean isDisplayVisual;
    
    public OccupancyListAdapter(Context context, int layoutResourceId, List<Occupancy> occupancies,
                                List<String> savedOccupancies, OccupancyFragment fragment,
                                boolean isDisplayNumeric, boolean isDisplayPercentage, boolean isDisplayVisual) {
        mContext = context;
        this.layoutResourceId = layoutResourceId;

        mOccupancies = occupancies;

        this.isDisplayNumeric = isDisplayNumeric;
        this.isDisplayPercentage = isDisplayPercentage;
        this.isDisplayVisual = isDisplayVisual;

        this.savedOccupancies = savedOccupancies;
        this.occupancyFragment = fragment;

        // The school's primary color is parsed once, at construction, and Color.parseColor throws
        // IllegalArgumentException for a string it cannot read, so such a value stops the adapter
        // from being built.
        primaryColor = Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color);
    }

    @Override
    public int getCount() {
        return mOccupancies.size();
    }

    @Override
    public Object getItem(int position) {
        return mOccupancies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so positions, not ids, tell rows apart.
        return 0;
    }
    
    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder holder;

        if (view == null) {

            // The cast requires mContext to be an Activity; any other Context throws
            // ClassCastException when the first row is inflated.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.occupancyCircularBar = view.findViewById(R.id.progress_bar);
            holder.facilityName = view.findViewById(R.id.facility_name);
            holder.currentOccupancy = view.findViewById(R.id.current_occupancy);
            holder.maxOccupancy = view.findViewById(R.id.maximum_occupancy);
            holder.starImage = view.findViewById(R.id.occupancy_star_container);
            // The holder is cached in the tag so that recycled views skip the findViewById
            // lookups.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Occupancy occupancy = mOccupancies.get(position);
        Context context = RecdApplication.getAppContext();

        if(occupancy != null) {

            // The star is reset to empty first, since a recycled view may still show an earlier
            // row's filled star. Any matching saved id then switches it to filled, and a duplicate
            // id only sets the same image again.
            holder.starImage.setImageResource(R.drawable.star);
            for(String savedFacilityId : savedOccupancies) {
                if(occupancy.facilityId.equals(savedFacilityId)) {
                    holder.starImage.setImageResource(R.drawable.star_fill);
                }
            }

            // The listener is replaced on every bind, so a recycled row always reports the
            // occupancy it now shows.
            holder.starImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    occupancyFragment.updateSavedOccupancies(occupancy);
                }
            });

            holder.facilityName.setText(occupancy.facilityName);

            holder.maxOccupancy.setText("Max Occupancy: ".concat(String.valueOf(occupancy.maximumOccupancy)));

            // Ratio of current to maximum occupancy, also used for the progress bar color
            Float fillRatio = Float.valueOf(occupancy.count.intValue()) / Float.valueOf(occupancy.maximumOccupancy.intValue());
            // Float division keeps the fraction: a count of 30 with a maximum of 40 gives 0.75 and
            // progress 75, where integer division would give 0.
            holder.occupancyCircularBar.setProgress(Math.round(fillRatio.floatValue() * 100));

            // Only the non-visual mode forces both text lines to be visible. In visual mode their
            // visibility is left as the layout or the previously bound row set it.
            if (!isDisplayVisual) {
                holder.maxOccupancy.setVisibility(View.VISIBLE);
                holder.currentOccupancy.setVisibility(View.VISIBLE);
            }

            // The percentage uses the same rounding as the bar, so 30 of 40 reads Current
            // Occupancy: 75%. Otherwise the raw count is shown.
            if(isDisplayPercentage) {
                int percentCount = Math.round(fillRatio.floatValue() * 100);
                holder.currentOccupancy.setText("Current Occupancy: ".concat(String.valueOf(percentCount).concat("%")));
            } else {
                holder.currentOccupancy.setText("Current Occupancy: ".concat(String.valueOf(occupancy.count)));
            }

            //Depending on data, turn progress bar green, yellow or red
            if (fillRatio <= 0.50) {
                // Up to 0.50 is green, above 0.75 is red, and anything between is yellow. So 20 of
                // 40 (0.50) is green, and 30 of 40 (0.75) is still yellow because the red test is
                // strictly greater. SRC mode draws the filter color in place of the drawable's own
                // colors.
                holder.occupancyCircularBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.progress_green), PorterDuff.Mode.SRC);
            } else if(fillRatio > 0.75){
                holder.occupancyCircularBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.progress_red), PorterDuff.Mode.SRC);
            } else {
                holder.occupancyCircularBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.progress_yellow), PorterDuff.Mode.SRC);
            }
        }

        return view;
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        ImageView starImage;
        TextView facilityName;
        TextView maxOccupancy;
        TextView currentOccupancy;
        ProgressBar occupancyCircularBar;
    }

}
