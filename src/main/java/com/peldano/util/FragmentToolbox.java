package com.peldano.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentToolbox {

    /**
     * Returns the first visible fragment the manager holds, or null when none is visible.
     */
    public static Fragment getVisibleFragment(FragmentManager fragmentManager) {
        Guard.AssertIsNotNull(fragmentManager);

        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
