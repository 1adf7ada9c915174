/*
 * Base class for screens shown inside the navigation drawer. In onViewCreated it tints the
 * hamburger button with the accent colour from school.color_codes and finds the activity's
 * drawer_layout and nav_view. It then attaches an ActionBarDrawerToggle whose open and close
 * callbacks keep mSlideState current, so a hamburger tap knows whether to open or close the left
 * drawer. onDestroyView removes that toggle again. Subclass layouts must contain hamburgerBtn and
 * toolbar, and the hosting activity must provide drawer_layout and nav_view.
 */
package com.peldano.fragment.drawerfragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peldano.R;
import com.peldano.base.BaseFragment;
import com.google.android.material.navigation.NavigationView;

public abstract class DrawerListenerFragment extends BaseFragment {
    private DrawerLayout mDrawerLayout;
    /**
     * True only after the toggle reports the drawer fully open, and false again after it reports
     * it closed; nothing else writes it.
     */
    private Boolean mSlideState = false;
    private ActionBarDrawerToggle mDrawerToggle;
    NavigationView navView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener hamburgerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hamburgerBtnClicked();
        }
    };

    /**
     * Chooses the action from mSlideState instead of querying the drawer, so the result depends on
     * the last completed open or close callback.
     */
    private void hamburgerBtnClicked() {
        if(mSlideState){
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
        else{
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        Button hamburgerBtn = view.findViewById(R.id.hamburgerBtn);
        hamburgerBtn.setOnClickListener(hamburgerOnClickListener);
        Drawable buttonDrawable = hamburgerBtn.getBackground();
        // Wrapping lets DrawableCompat apply the tint on every supported API level, and the
        // wrapped drawable must be set back as the background for the tint to show.
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.parseColor(school.color_codes.accent_color));
        hamburgerBtn.setBackground(buttonDrawable);

        // get side nav menu
        navView = getActivity().findViewById(R.id.nav_view);

        // handle methods:
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Activity activity = getActivity();

        // Toggle
        mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        // The two zeros are the open and close description string resources; no strings are
        // supplied.
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, toolbar, 0, 0) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Do things when drawer closes
                mSlideState = false;
            }
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Do things when drawer opens
                mSlideState = true;
            }
        };

        //These two lines below are important in setting the toggle button
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the toolbar's drawer indicator in line with the drawer's current open or closed
        // state right after the listener is attached.
        mDrawerToggle.syncState();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The drawer layout outlives this view; the toggle added in onViewCreated goes with the view.
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
    }

    class backBtnHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Runs whatever action the navigation menu has for menu_icon, with flags 0, so "back"
            // does the same as choosing that menu item.
            navView.getMenu().performIdentifierAction(R.id.menu_icon,0);
        }
    }

    @Override
    protected String getScreenTitle(){
        // Drawer screens supply no title of their own.
        return null;
    }
}
