package com.peldano.fragment.rfid;

import com.peldano.fragment.multi.MultiOptionsFragment;

/**
 * The RFID menu item's screen: its title and sub-menu, shown as the multi-options screen shows them.
 */
public class RFIDFragment extends MultiOptionsFragment {
    public static final String TAG = RFIDFragment.class.getSimpleName();
}
