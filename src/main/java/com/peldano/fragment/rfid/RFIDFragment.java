package com.peldano.fragment.rfid;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.fragment.multi.MultiOptionsFragment;

/**
 * The RFID menu item's screen: its title and sub-menu, shown as the multi-options screen shows them, without that
 * screen's swim and skate description.
 */
public class RFIDFragment extends MultiOptionsFragment {
    public static final String TAG = RFIDFragment.class.getSimpleName();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the inherited layout already exists. That layout must
        // contain description_text_view, or this throws NullPointerException.
        view.findViewById(R.id.description_text_view).setVisibility(View.GONE);
    }
}
