package com.peldano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout. Over its tabs it draws a bar along the bottom of the
 * selected tab and a thin divider between neighbouring tabs.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int DIVIDER_THICKNESS_DIPS = 1;
    /** Dividers take this share of the strip's height, centred. */
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final float mDensity;
    private final Paint mPaint = new Paint();

    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    private int[] mIndicatorColors = {Color.WHITE};
    private int[] mDividerColors = {Color.argb(0x40, 0, 0, 0)};

    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        mDensity = getResources().getDisplayMetrics().density;
    }

    /** A colorizer, while set, takes the place of the colour lists. */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    /** Tab n's indicator uses colors[n % colors.length]. */
    void setSelectedIndicatorColors(int... colors) {
        mIndicatorColors = colors;
        invalidate();
    }

    /** The divider right of tab n uses colors[n % colors.length]. */
    void setDividerColors(int... colors) {
        mDividerColors = colors;
        invalidate();
    }

    /**
     * Moves the indicator to tab position, shifted by positionOffset (0 to 1) of the way toward the
     * next tab.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the tabs, whose opaque backgrounds would otherwise hide the bar.
        super.dispatchDraw(canvas);
        final int height = getHeight();

        View selected = getChildAt(mSelectedPosition);
        // With no child at the selected position, for example before tabs are added, no bar is
        // drawn.
        if (selected != null) {
            float left = selected.getLeft();
            float right = selected.getRight();
            // On the last tab there is no next view, so the offset has no effect.
            View next = getChildAt(mSelectedPosition + 1);
            if (next != null) {
                // Slides both edges toward the next tab: at offset 0.5, between a tab spanning 0
                // to 100 and one spanning 100 to 250, the bar spans 50 to 175.
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            mPaint.setColor(mCustomTabColorizer != null
                    ? mCustomTabColorizer.getIndicatorColor(mSelectedPosition)
                    : mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
            // The thickness scales with density: 3 dips at density 2 is 6 pixels, measured up from
            // the bottom edge.
            canvas.drawRect(left, height - INDICATOR_THICKNESS_DIPS * mDensity, right, height, mPaint);
        }

        // With DIVIDER_HEIGHT 0.5 and a 48-pixel strip, the dividers run from 12 to 36.
        final float dividerTop = height * (1 - DIVIDER_HEIGHT) / 2;
        // One divider per gap between tabs, so none after the last tab; fewer than two tabs draw
        // none.
        for (int i = 0; i < getChildCount() - 1; i++) {
            int x = getChildAt(i).getRight();
            mPaint.setColor(mCustomTabColorizer != null
                    ? mCustomTabColorizer.getDividerColor(i)
                    : mDividerColors[i % mDividerColors.length]);
            canvas.drawRect(x, dividerTop, x + DIVIDER_THICKNESS_DIPS * mDensity, height - dividerTop, mPaint);
        }
    }
}
