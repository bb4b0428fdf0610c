// Stand-in for material TabLayout: a scrollable row of tabs (icon or custom view); tapping a tab selects it and tells the listeners.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mSelectedListeners = new ArrayList<>();
    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    private Tab mSelectedTab;
    private int mIndicatorPosition;
    private float mIndicatorOffset;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(mTabStrip, 0, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The indicator starts white here; material's TabLayout takes its default indicator colour
        // from the theme.
        mIndicatorPaint.setColor(0xFFFFFFFF);
        setWillNotDraw(false);
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.mParent = this;
        tab.mView = new TabView(getContext(), tab);
        return tab;
    }

    /** The first tab added to an empty layout becomes the selected one. */
    public void addTab(Tab tab) {
        if (tab.mParent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        boolean select = mTabs.isEmpty();
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        mTabStrip.addView(tab.mView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (select) {
            tab.select();
        }
    }

    public void removeAllTabs() {
        mTabStrip.removeAllViews();
        for (Tab tab : mTabs) {
            tab.mPosition = Tab.INVALID_POSITION;
        }
        mTabs.clear();
        mSelectedTab = null;
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!mSelectedListeners.contains(listener)) {
            mSelectedListeners.add(listener);
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /** Moves the indicator to position plus the fraction positionOffset towards the next tab. */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        mIndicatorPosition = position;
        mIndicatorOffset = positionOffset;
        View tabView = mTabStrip.getChildAt(position);
        if (tabView != null) {
            int target = tabView.getLeft() + Math.round(tabView.getWidth() * positionOffset)
                    - (getWidth() - tabView.getWidth()) / 2;
            scrollTo(Math.max(0, target), 0);
        }
        if (updateSelectedText) {
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).mView.setSelected(i == Math.round(position + positionOffset));
            }
        }
        invalidate();
    }

    void selectTab(Tab tab) {
        Tab current = mSelectedTab;
        if (current == tab) {
            if (current != null) {
                for (OnTabSelectedListener listener : new ArrayList<>(mSelectedListeners)) {
                    listener.onTabReselected(tab);
                }
            }
            return;
        }
        mSelectedTab = tab;
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).mView.setSelected(mTabs.get(i) == tab);
        }
        if (tab != null) {
            // Jumps straight to the tab; material's TabLayout animates the indicator and the
            // scroll there once it is laid out.
            setScrollPosition(tab.mPosition, 0f, false);
        }
        if (current != null) {
            for (OnTabSelectedListener listener : new ArrayList<>(mSelectedListeners)) {
                listener.onTabUnselected(current);
            }
        }
        if (tab != null) {
            for (OnTabSelectedListener listener : new ArrayList<>(mSelectedListeners)) {
                listener.onTabSelected(tab);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tabView = mTabStrip.getChildAt(mIndicatorPosition);
        if (tabView == null || mSelectedTab == null) {
            return;
        }
        float height = 2 * getResources().getDisplayMetrics().density;
        // The indicator keeps the width of the tab at mIndicatorPosition and only slides by the
        // offset; material's TabLayout interpolates both edges towards the next tab, so with tabs
        // of unequal width the two differ mid-swipe.
        float left = tabView.getLeft() + tabView.getWidth() * mIndicatorOffset;
        canvas.drawRect(left, getHeight() - height, left + tabView.getWidth(), getHeight(), mIndicatorPaint);
    }

    /** One tab: icon, tag, and optionally a custom view in place of the icon view. */
    public static class Tab {
        public static final int INVALID_POSITION = -1;

        TabLayout mParent;
        TabView mView;
        int mPosition = INVALID_POSITION;
        private Object mTag;
        private Drawable mIcon;
        private View mCustomView;

        public Object getTag() {
            return mTag;
        }

        public Tab setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public View getCustomView() {
            return mCustomView;
        }

        public Tab setCustomView(View view) {
            mCustomView = view;
            mView.update();
            return this;
        }

        /** Sets the custom view from a layout resource. */
        public Tab setCustomView(int layoutResId) {
            return setCustomView(LayoutInflater.from(mView.getContext()).inflate(layoutResId, mView, false));
        }

        public Drawable getIcon() {
            return mIcon;
        }

        public Tab setIcon(Drawable icon) {
            mIcon = icon;
            mView.update();
            return this;
        }

        /** Sets the icon from a drawable resource. */
        public Tab setIcon(int resId) {
            return setIcon(mView.getContext().getDrawable(resId));
        }

        public int getPosition() {
            return mPosition;
        }

        public void select() {
            if (mParent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            mParent.selectTab(this);
        }

        public boolean isSelected() {
            return mParent != null && mParent.mSelectedTab == this;
        }
    }

    /** The view of one tab in the strip. */
    static class TabView extends LinearLayout {
        private final Tab mTab;
        /**
         * Unlike material's TabView, no text view sits under the icon, and this stub's Tab has no
         * text to show.
         */
        private final ImageView mIconView;
        private View mCustomView;

        TabView(Context context, Tab tab) {
            super(context);
            mTab = tab;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setClickable(true);
            mIconView = new ImageView(context);
            addView(mIconView);
            setOnClickListener(v -> mTab.select());
            update();
        }

        void update() {
            View custom = mTab.mCustomView;
            if (custom != mCustomView) {
                if (mCustomView != null) {
                    removeView(mCustomView);
                }
                mCustomView = custom;
                if (custom != null) {
                    if (custom.getParent() instanceof ViewGroup) {
                        ((ViewGroup) custom.getParent()).removeView(custom);
                    }
                    addView(custom);
                }
            }
            ImageView iconView = mIconView;
            if (custom != null) {
                // A custom view replaces the default icon view; its own android:id/icon shows the icon.
                mIconView.setVisibility(GONE);
                View icon = custom.findViewById(android.R.id.icon);
                iconView = icon instanceof ImageView ? (ImageView) icon : null;
            }
            if (iconView != null) {
                iconView.setImageDrawable(mTab.mIcon);
                iconView.setVisibility(mTab.mIcon != null ? VISIBLE : GONE);
            }
        }
    }

    /** Told when tabs are selected. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
