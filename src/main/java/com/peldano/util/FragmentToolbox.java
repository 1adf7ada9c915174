package com.peldano.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class FragmentToolbox {

    /**
     * Shows the fragment in the container in place of the current one; Back returns to that one.
     */
    public static void startFragment(FragmentActivity activity, int containerViewId, Fragment fragment, String tag) {
        Guard.AssertIsNotNull(activity);
        Guard.AssertIsNotNull(fragment);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(containerViewId, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Returns the first visible fragment the manager holds, or null when none is visible.
     */
    public static Fragment getVisibleFragment(FragmentManager fragmentManager) {
        Guard.AssertIsNotNull(fragmentManager);

        // The first match in the manager's list wins when several fragments are visible at once.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
