package com.zallalio.bakedrecipe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. The selected
 * tab is underlined in the colorizer's indicator colour and tabs are separated by its divider
 * colour; tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private int textColor = Color.BLACK;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width, which evenly distributed tabs need to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setTextColor(int color) {
        // Stored for tabs made by later setViewPager calls as well as applied to existing ones
        // now.
        textColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Tabs are rebuilt from the adapter on each call; pages added later need another call.
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(textColor);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip's width equally among tabs.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // offset runs from 0 to 1 while swiping toward page position + 1, sliding the
                // indicator along.
                tabStrip.select(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.select(position, 0);
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the selected tab's left edge is at the start of the row.
                    smoothScrollTo(tab.getLeft(), 0);
                }
            }
        });
        tabStrip.select(pager.getCurrentItem(), 0);
    }

    private int dp(int value) {
        // Truncates: 12 dp at density 1.5 gives 18 px, 3 dp gives 4.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private TabColorizer colorizer;
        private int selected;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the indicator and dividers never
            // appear.
            setWillNotDraw(false);
        }

        void select(int position, float offset) {
            selected = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getChildCount();
            if (count == 0) {
                return;
            }
            int height = getHeight();
            // Clamped in case the selected position is past the last tab.
            View tab = getChildAt(Math.min(selected, count - 1));
            float left = tab.getLeft();
            float right = tab.getRight();
            // The colour follows the selected tab and is not blended during a swipe.
            int indicatorColor = colorizer != null ? colorizer.getIndicatorColor(selected) : Color.DKGRAY;
            // Example: tab 0–100, next tab 100–250, offset 0.5 gives an indicator from 50 to 175.
            if (offset > 0 && selected < count - 1) {
                View next = getChildAt(selected + 1);
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(indicatorColor);
            canvas.drawRect(left, height - dp(3), right, height, paint);
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer != null ? colorizer.getDividerColor(i) : Color.LTGRAY);
                // One 1 dp divider after each tab but the last, over the middle half of the
                // height.
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + dp(1), height * 3 / 4f, paint);
            }
        }
    }
}
