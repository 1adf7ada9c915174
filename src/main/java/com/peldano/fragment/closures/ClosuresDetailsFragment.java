/*
 * Shows one closure reason: its reason text in a header tinted with the inherited primary color,
 * and its closures in a list with one row per closure. The reason arrives through setClosureReason
 * rather than the arguments, so the caller must set it before the view is built. The retained
 * instance keeps the reason across configuration changes.
 */
package com.peldano.fragment.closures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.adapter.ClosuresListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.closures.ClosureReason;

public class ClosuresDetailsFragment extends BaseFragment{

    public static final String TAG = "ClosuresDetailsFragment";

    private TextView mClosureReasonText;
    private ListView mClosureList;
    private ClosureReason mClosureReason;
    private String mClosureId;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Keeps this instance, and with it mClosureReason, alive across configuration changes,
        // because the reason is held only in a field and is not restored from the arguments.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle fragmentArgs = getArguments();
        if(fragmentArgs != null){
            mClosureId = fragmentArgs.getString("EXTRA_CLOSURE_ID");
        }

        return inflater.inflate(R.layout.layout_closure_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        mClosureReasonText = view.findViewById(R.id.closure_reason_header);
        mClosureReasonText.setBackgroundColor(primaryColor);
        mClosureList = view.findViewById(R.id.closures_list);
        // mClosureReason is handed in by setClosureReason before the view is created.
        mClosureReasonText.setText(mClosureReason.reason);

        // A reason with no closures keeps its header text but leaves the list without an adapter,
        // so the list shows nothing.
        if (mClosureReason.closures!=null){
            setTimesAdapter();
        }


        initToolBar(view);
    }

    public void setClosureReason(ClosureReason closureReason) {
        mClosureReason = closureReason;
    }

    private void setTimesAdapter() {
        ClosuresListAdapter closuresAdapter = new ClosuresListAdapter(getActivity(), R.layout.layout_closure_time_and_place, mClosureReason.closures);
        mClosureList.setAdapter(closuresAdapter);
    }

    @Override
    protected String getScreenTitle() {
        return "Closures";
    }

}
