/*
 * Shows a wheel picker of filter values in a dialog. When OK is pressed, it reports the chosen
 * value back to its target fragment through onActivityResult with RESULT_OK. Instances must come
 * from newInstance, because onCreateView reads the value list and the filter type from the
 * arguments stored there. The filter type is only carried through and returned unchanged, so the
 * receiver knows which filter the value belongs to.
 */
package com.peldano.fragment.programs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.peldano.R;

import java.util.ArrayList;

public class FilterPrograms extends DialogFragment {
    public static FilterPrograms newInstance(ArrayList<String> filterList, final int filterType) {
        FilterPrograms filter = new FilterPrograms();
        Bundle args = new Bundle();
        args.putStringArrayList("categories", filterList);
        args.putInt("filterType", filterType);
        filter.setArguments(args);
        return filter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_filter_programs, container, false);
        ArrayList<String> categories = getArguments().getStringArrayList("categories");
        final int importedFilterType = getArguments().getInt("filterType");
        final String[] passCategories = categories.toArray(new String[categories.size()]);

        final NumberPicker picker = mView.findViewById(R.id.filterPicker);
        picker.setWrapSelectorWheel(false);
        picker.setMinValue(0);
        // Picker values are indices 0 to size minus one, each shown as the string at that index of
        // passCategories, so getValue maps straight back into the array.
        picker.setMaxValue(categories.size() - 1);
        picker.setDisplayedValues(passCategories);

        Button cancelFilter = mView.findViewById(R.id.cancelFilter);
        Button okButton = mView.findViewById(R.id.okFilter);

        cancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no result, so the target's onActivityResult is not called on this
                // path.
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent filterData = new Intent()
                        .putExtra("filterType", importedFilterType)
                        .putExtra("filterString", passCategories[picker.getValue()]);
                // The target and request code are the ones the caller set with setTargetFragment
                // before showing the dialog; the call is made directly on that fragment.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, filterData);
                dismiss();
            }
        });

        return mView;
    }
}
