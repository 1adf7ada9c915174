/*
 * Shows a horizontally scrolling row of date tabs, one per Date passed to setAdapter, each
 * coloured from the selected school's colour codes. setAdapter rebuilds the tabs through
 * populateTabStrip and, after the next layout pass, scrolls to mCurrentDayPos. The highlighted tab
 * is tracked in the static previousSelectedPosition, which every instance shares. A tab click, or
 * a scroll change while an OnScrollListener is set, restores the old tab's primary colour and
 * size-24 date text, then highlights the new tab with size-28 text and a school-specific colour.
 * Touch events and a delayed runnable together decide when onScrollStarted and onEndScroll are
 * reported.
 */
package com.peldano.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.School;
import com.peldano.util.CalendarUtil;
import com.peldano.util.Guard;

import java.util.Date;
import java.util.List;

/**
 * Horizontally scrolling strip of date tabs, coloured according to the selected school.
 */
public class SlidingTabLayout extends HorizontalScrollView {


    /**
     * onScrollStarted fires on every ACTION_MOVE, so it can be called many times during one drag.
     */
    public interface OnScrollListener {
        public void onScrollStarted(SlidingTabLayout stl);
        public void onEndScroll(SlidingTabLayout stl);
    }

    /**
     * When null, no scroll callbacks fire and onScrollChanged also skips the scroll-driven tab
     * selection in onScrollChangedReal.
     */
    private OnScrollListener mOnScrollListener;

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }

    /**
     * Gap, in dips, left between the left edge and any tab other than the first when scrolling to
     * it; converted to pixels in the constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private static final int TAB_VIEW_PADDING_DIPS = 16;

    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * Static, so it is resolved once when the class is initialised and shared by every instance;
     * all colour choices below read it.
     */
    private static School school = RecdApplication.getConfiguration().getSelectedSchool();

    private int mTitleOffset;

    private int mTabViewLayoutId;

    private int mTitleId, mDayOfWeekId;


    /**
     * Index of the tab drawn as selected by populateTabStrip and scrolled to after each setAdapter
     * layout.
     */
    private int mCurrentDayPos = 0;


    /**
     * Static and public, so one value is shared by all instances; it holds the index of the tab
     * currently highlighted.
     */
    public static int previousSelectedPosition = 0;

    private int mTabBackgroundColor;

    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private final SlidingTabStrip mTabStrip;

    private List<Date> mDays;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // At density 2.0, for example, 24 dips becomes 48 pixels.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        // The strip is this scroll view's single child; all tabs are added to it.
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }


    public void setTabBackgroundColor(int backgroundColor) {
        mTabBackgroundColor = backgroundColor;
    }

    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Tabs are inflated from layoutResId only when it is non-zero, and the two ids locate the
     * day-number and weekday TextViews inside it. It must be called before setAdapter to affect
     * the tabs built there.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int weekDayId) {
        mTabViewLayoutId = layoutResId;
        mTitleId = textViewId;
        mDayOfWeekId = weekDayId;
    }

    public void setAdapter(List<Date> days) {

        Guard.AssertIsNotNull(days);

        // Remove all existing Tabs from the pool
        mTabStrip.removeAllViews();

        mDays = days;

        // Waits for the next layout, when tab widths are known, before scrolling; the listener
        // removes itself, so it runs once per setAdapter call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Posting defers the scroll until the current layout callback has returned.
                mTabStrip.post(new Runnable() {
                    @Override
                    public void run() {

                        // Resyncs the shared selection with the tab that populateTabStrip
                        // highlighted.
                        previousSelectedPosition = mCurrentDayPos;

                        scrollToTab(mCurrentDayPos, 0);
                    }
                });
            }
        });

        // Tabs are added synchronously here; the layout listener above fires only afterwards.
        populateTabStrip();

    }

    public List<Date> getAdapterList() {

        Guard.AssertIsNotNull(mDays);
        return mDays;
    }

    /**
     * Changes the highlighted day by rebuilding every tab from the stored list rather than
     * recolouring in place, so setAdapter must have run first.
     */
    public void setCurrentDayPosition(int index) {
        Guard.AssertIsNotNull(mDays);

        mCurrentDayPos = index;
        previousSelectedPosition = mCurrentDayPos;
        setAdapter(mDays);
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setCustomTabView(int, int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= 11) {
            // On Honeycomb or newer, use the Theme's selectableItemBackground
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= 14) {
            // On ICS or newer, enable all-caps
            textView.setAllCaps(true);
        }

        // At density 2.0, 16 dips gives 32 pixels of padding on each side.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Returns the shared static index, so it reflects the last click or scroll-derived selection
     * on any instance.
     */
    public int getCurrentSelectedPosition() {
        return previousSelectedPosition;
    }

    /**
     * mIsTouching is true from an ACTION_MOVE until UP or CANCEL; mIsScrolling stays true until
     * the delayed runnable finds the scroll settled.
     */
    private boolean mIsScrolling, mIsTouching;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Only ACTION_MOVE marks a gesture as scrolling; a plain tap sets neither flag, so the UP
        // branch reports nothing for it.
        if ( action == MotionEvent.ACTION_MOVE ) {
            if ( mOnScrollListener != null )
                mOnScrollListener.onScrollStarted(this);
            mIsTouching = true;
            mIsScrolling = true;
        } else if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {
            // This fires only when a touch ends (or is cancelled) after scrolling has already
            // stopped. Otherwise the delayed runnable in onScrollChanged reports the end once the
            // scrolling settles.
            if ( mIsTouching && !mIsScrolling && mOnScrollListener != null )
                mOnScrollListener.onEndScroll(this);
            mIsTouching = false;
        }

        // The event still reaches HorizontalScrollView so it can scroll and fling.
        return super.onTouchEvent(ev);
    }

    private Runnable mScrollingRunnable;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only horizontal movement restarts the settle timer.
        if ( Math.abs(oldl - l) > 0 ) {
            // Debounce: each scroll change cancels the pending runnable and posts a new one, so it
            // runs only after 200 ms with no change. If the finger is still down then, the end is
            // left to onTouchEvent's UP branch, which by then sees mIsScrolling false.
            if ( mScrollingRunnable != null )
                removeCallbacks(mScrollingRunnable);
            mScrollingRunnable = new Runnable() {
                @Override
                public void run() {
                    if ( mIsScrolling && !mIsTouching && mOnScrollListener != null )
                        mOnScrollListener.onEndScroll(SlidingTabLayout.this);
                    mIsScrolling = false;
                    mScrollingRunnable = null;
                }
            };
            postDelayed(mScrollingRunnable, 200);
        }

        // Tab selection follows the scroll position only while a listener is registered.
        if ( mOnScrollListener != null )
            onScrollChangedReal(l, t, oldl, oldt);
    }

    /**
     * Derives the selected tab from the scroll offset, assuming every tab has the first tab's
     * width.
     */
    private void onScrollChangedReal(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        final SlidingTabStrip tabStrip = mTabStrip;

        if (tabStrip != null) {

            int tabWidth = mTabStrip.getChildAt(0).getWidth();

            Guard.AssertIsTrue(tabWidth > 0, "Current child width: [" + tabWidth + "]");

            // Integer division gives the tab under the left edge, and adding 1 picks the next one:
            // tabWidth 100 and l 250 give 250 / 100 + 1 = 3.
            int pageAtLXpos = l / tabWidth + 1;


            // The old tab is restored only when the selection actually moves; otherwise only the
            // new-tab styling below is reapplied.
            if (previousSelectedPosition != pageAtLXpos) {

                View previousSelectedTab = mTabStrip.getChildAt(previousSelectedPosition);
                if (previousSelectedTab != null) {


                    // For these school ids the text colours are changed as well, so restoring the
                    // previous tab also needs its text reset to the font colour. The background
                    // set below replaces the secondary colour that changeSelectedColor applies.
                    if (school.school_id.equals("149") || school.school_id.equals("125")) {
                        changeSelectedColor(previousSelectedTab, school.color_codes.font_color);
                    }

                    // Applied after changeSelectedColor, so the primary colour replaces the
                    // secondary background it sets.
                    previousSelectedTab.setBackgroundColor(Color.parseColor(school.color_codes.primary_color));

                    TextView dateTitle = previousSelectedTab.findViewById(R.id.date_title);
                    dateTitle.setTextSize(24);
                }
            }
            // Updated before the new tab is styled so later clicks and scrolls restore this tab.
            previousSelectedPosition = pageAtLXpos;

            mTabStrip.onViewPagerPageChanged(pageAtLXpos, 0f);

            View newSelectedTab = mTabStrip.getChildAt(pageAtLXpos);

            TextView dateTitle = newSelectedTab.findViewById(R.id.date_title);
            dateTitle.setTextSize(28);

            // The three colour branches match those in TabClickListener and in populateTabStrip's
            // selected case.
            if (school.school_id.equals("149") || school.school_id.equals("125")) {
                changeSelectedColor(newSelectedTab, "#000000");
            } else if (school.school_id.equals("26")) {
                newSelectedTab.setBackgroundColor(Color.BLACK);
            } else {
                newSelectedTab.setBackgroundColor(Color.parseColor(school.color_codes.secondary_color));

            }


        }
    }


    /**
     * Requires month, title and weekday views in the tab, so it is only meaningful for tabs
     * inflated from the custom layout.
     */
    private void changeSelectedColor(View view, String selectedColor) {

        TextView monthTitle = view.findViewById(R.id.month_title);
        TextView title = view.findViewById(mTitleId);
        TextView dayOfWeek = view.findViewById(mDayOfWeekId);

        monthTitle.setTextColor(Color.parseColor(selectedColor));
        dayOfWeek.setTextColor(Color.parseColor(selectedColor));
        title.setTextColor(Color.parseColor(selectedColor));

        view.setBackgroundColor(Color.parseColor(school.color_codes.secondary_color));
    }

    /**
     * A single instance serves every tab; it identifies the tab by View id, which populateTabStrip
     * set to the tab's index.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            int tabId = v.getId();

            getResources().getInteger(R.integer.calendar_lower_days_limit);
            // Clicks on tab 0 are ignored, as are ids above twice the upper-limit resource minus
            // 2; with a limit of 10, for example, ids above 18 return early.
            if (tabId > getResources().getInteger(R.integer.calendar_upper_days_limit) * 2 - 2 || tabId < 1) {
                return;
            }

            if (previousSelectedPosition != v.getId()) {

                View previousSelectedTab = mTabStrip.getChildAt(previousSelectedPosition);
                if (previousSelectedTab != null) {

                    if (school.school_id.equals("149") || school.school_id.equals("125")) {
                        changeSelectedColor(previousSelectedTab, school.color_codes.font_color);
                    }
                    previousSelectedTab.setBackgroundColor(Color.parseColor(school.color_codes.primary_color));

                    TextView dateTitle = previousSelectedTab.findViewById(R.id.date_title);
                    dateTitle.setTextSize(24);
                }
            }
            // Records the clicked tab's index as the shared selection before the new tab is
            // styled.
            previousSelectedPosition = v.getId();

            mTabStrip.onViewPagerPageChanged(v.getId(), 0f);


            View newSelectedTab = mTabStrip.getChildAt(v.getId());

            TextView dateTitle = newSelectedTab.findViewById(R.id.date_title);
            // Size 28 marks the selected date here, matching the scroll path; the restored tab
            // gets 24.
            dateTitle.setTextSize(28);

            if (school.school_id.equals("149") || school.school_id.equals("125")) {
                changeSelectedColor(newSelectedTab, "#000000");
            } else if (school.school_id.equals("26")) {
                newSelectedTab.setBackgroundColor(Color.BLACK);
            } else {
                newSelectedTab.setBackgroundColor(Color.parseColor(school.color_codes.secondary_color));

            }
            // A click is reported as an end of scroll, so the listener handles it the same way as
            // a settled scroll.
            if ( mOnScrollListener != null )
                mOnScrollListener.onEndScroll(SlidingTabLayout.this);
        }
    }

    /**
     * Maps a three-letter English month abbreviation to its full name for accessibility; any other
     * input, including other letter case, yields the empty string.
     */
    private String getFullMonthNames(String month) {

        String m = "";
        switch (month) {
            case "Jan":
                m = "January";
                break;
            case "Feb":
                m = "February";
                break;
            case "Mar":
                m = "March";
                break;
            case "Apr":
                m = "April";
                break;
            case "May":
                m = "May";
                break;
            case "Jun":
                m = "June";
                break;
            case "Jul":
                m = "July";
                break;
            case "Aug":
                m = "August";
                break;
            case "Sep":
                m = "September";
                break;
            case "Oct":
                m = "October";
                break;
            case "Nov":
                m = "November";
                break;
            case "Dec":
                m = "December";
                break;

        }
        return m;
    }

    /**
     * Creates one tab per date in mDays, in list order, and appends each to the strip; the tab at
     * mCurrentDayPos is styled as selected and all others as unselected.
     */
    private void populateTabStrip() {

        final TabClickListener tabClickListener = new TabClickListener();

        // Each custom tab's id is set to its index, and TabClickListener relies on that. With the
        // default tab view (mTabViewLayoutId == 0), tabMonth and tabDayOfWeek stay null and only
        // the day number is shown.
        for (int i = 0; i < mDays.size(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            TextView tabDayOfWeek = null;
            TextView tabMonth = null;

            if (mTabViewLayoutId != 0) {

                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                        false);
                tabView.setId(i);

                tabMonth = tabView.findViewById(R.id.month_title);
                tabTitleView = tabView.findViewById(mTitleId);
                tabDayOfWeek = tabView.findViewById(mDayOfWeekId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // A default tab is itself a TextView, so it serves as the title view.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            // Element 0 is used as the month text, 1 as the day number and 2 as the weekday text.
            String[] dayValuesSplit = CalendarUtil.getPartsOfDate(mDays.get(i));

            if (tabMonth != null) {
                tabMonth.setText(dayValuesSplit[0]);
                tabMonth.setContentDescription(getFullMonthNames(dayValuesSplit[0])); //accessibility
            }
            tabTitleView.setText(dayValuesSplit[1]);
            // The day text must be numeric, since Integer.parseInt throws NumberFormatException
            // otherwise.
            int day = Integer.parseInt(dayValuesSplit[1]);
            // Days ending in 1, 2 or 3 take st, nd or rd except 11, 12 and 13: 21 gives 21st, 12
            // gives 12th, 23 gives 23rd.
            String ordinal = day % 10 == 1 && day != 11 ? "st" : day % 10 == 2 && day != 12 ? "nd" : day % 10 == 3 && day != 13 ? "rd" : "th";
            tabTitleView.setContentDescription(dayValuesSplit[1] + ordinal);
            if (tabDayOfWeek != null) {
                tabDayOfWeek.setText(dayValuesSplit[2]);
            }
            tabView.setOnClickListener(tabClickListener);

            // Unselected tabs get the school's font colour on every text view that exists and the
            // primary colour as background.
            if (i != mCurrentDayPos) {
                if (tabMonth != null && tabDayOfWeek != null) {
                    tabMonth.setTextColor(Color.parseColor(school.color_codes.font_color));
                    tabDayOfWeek.setTextColor(Color.parseColor(school.color_codes.font_color));
                }
                tabTitleView.setTextColor(Color.parseColor(school.color_codes.font_color));

                tabView.setBackgroundColor(Color.parseColor(school.color_codes.primary_color));
            } else {


                if (school.school_id.equals("149") || school.school_id.equals("125")) {
                    if (tabMonth != null && tabDayOfWeek != null) {
                        tabMonth.setTextColor(Color.BLACK);
                        tabDayOfWeek.setTextColor(Color.BLACK);
                    }
                    tabTitleView.setTextColor(Color.BLACK);

                    tabView.setBackgroundColor(Color.parseColor(school.color_codes.secondary_color));

                } else if (school.school_id.equals("26")) {

                    tabView.setBackgroundColor(Color.BLACK);

                } else {
                    tabView.setBackgroundColor(Color.parseColor(school.color_codes.secondary_color));

                }
                // The initially selected tab's day number is drawn larger, at size 32.
                tabTitleView.setTextSize(32);

            }

            mTabStrip.addView(tabView);
        }
    }

    /**
     * Reapplies the shared selection and scroll each time the view is attached, but only once
     * setAdapter has supplied days.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mDays != null) {
            final SlidingTabStrip tabStrip = mTabStrip;
            if (tabStrip != null) {

                tabStrip.onViewPagerPageChanged(previousSelectedPosition, 0f);
                int width = SlidingTabLayout.this.getLayoutParams().width;
                scrollToTab(previousSelectedPosition, 0);
            }
        }

    }


    /**
     * Scrolls so the tab's left edge sits mTitleOffset pixels from the viewport edge; width 120,
     * index 3 and offset 48 give 360 - 48 = 312. Index 0 with no offset scrolls to 0, so the first
     * tab is not shifted.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {


        final int tabStripChildCount = mTabStrip.getChildCount();
        // An empty strip or an out-of-range index leaves the scroll position unchanged.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getWidth() * tabIndex + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {

                targetScrollX -= mTitleOffset;
            }


            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Passing null turns off both scroll callbacks and the scroll-driven tab selection.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

}
