/*
 * Estimates the full scrollable height in pixels of a list-like view in an activity.
 * getScrollableOffset lets ViewUtils.find pick a ListView, GridView, ViewPager2 or RecyclerView,
 * then calls the measurement for that kind. ListView and GridView heights come from measuring
 * every adapter item off-screen. A RecyclerView is scrolled page by page while the heights of its
 * attached children are collected, and a ViewPager2 reports only its own height. When no candidate
 * view is found the result is 0. The RecyclerView path changes the view's scroll position while it
 * runs and posts a scroll back to position 0 at the end.
 */
package com.applitools.appium.helper.androidx;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class OffsetProvider {
    private static final String TAG = "OffsetProvider";
    /**
     * The activity whose content root is searched and on whose UI thread the RecyclerView scrolls
     * run.
     */
    private Activity mActivity;

    OffsetProvider(Activity activity) {
        this.mActivity = activity;
    }

    int getScrollableOffset() {
        int offset = 0;
        final View view = findScrollableView(mActivity);
        if (view == null) {
            Log.d(TAG, "No scrollable view was found");
            return offset;
        }
        Log.d(TAG, "Found view with class - " + view.getClass().getCanonicalName());
        // ListView and GridView are framework classes and need no guard. The AndroidX types may be
        // missing at run time, so their checks catch NoClassDefFoundError and leave the offset
        // unchanged.
        if (view instanceof ListView) {
            offset = getListViewFullScrollableHeight((ListView) view);
        } else if (view instanceof GridView) {
            offset = getGridViewFullScrollableHeight((GridView) view);
        }
        try {
            if (view instanceof ViewPager2) {
                offset = getViewPager2FullScrollableHeight(mActivity, (ViewPager2) view);
            }
        } catch (NoClassDefFoundError ignore) {
        }
        try {
            if (view instanceof RecyclerView) {
                offset = getRecyclerViewFullScrollableHeight(mActivity, (RecyclerView) view);
            }
        } catch (NoClassDefFoundError ignore) {
        }
        return offset;
    }

    private View findScrollableView(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Only the first child of the content root is searched, and it is cast to ViewGroup. The
        // helper views are appended with addView, so they do not take index 0 while app content is
        // present.
        ViewGroup view = (ViewGroup) root.getChildAt(0);
        // A raw list is used because the four classes cannot share the single type parameter T in
        // find's typed signature.
        List types = new ArrayList<>();
        types.add(ListView.class);
        types.add(GridView.class);
        try {
            types.add(ViewPager2.class);
        } catch (NoClassDefFoundError ignore) {
        }
        try {
            types.add(RecyclerView.class);
        } catch (NoClassDefFoundError ignore) {
        }
        return ViewUtils.find(view, types);
    }

    private int getListViewFullScrollableHeight(ListView v) {
        int listViewHeight = 0;
        // Each item is inflated fresh with no convertView, measured at the list's exact width with
        // unbounded height, and its height is added. Dividers and padding are not counted.
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            View item = v.getAdapter().getView(i, null, v);
            item.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
            item.setDrawingCacheEnabled(true);
            item.buildDrawingCache();
            listViewHeight += item.getMeasuredHeight();
        }

        return listViewHeight;
    }

    private int getGridViewFullScrollableHeight(GridView v) {
        int gridViewHeight = 0;
        int itemCount = v.getAdapter().getCount();
        int gridViewCols = v.getNumColumns();
        int gridViewColWidth;
        // getColumnWidth exists only from API 16, so older versions read the private field by
        // reflection, and a missing field becomes a RuntimeException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gridViewColWidth = v.getColumnWidth();
        } else {
            try {
                Field columnWidth = GridView.class.getDeclaredField("mColumnWidth");
                columnWidth.setAccessible(true);
                Integer value = (Integer) columnWidth.get(v);
                columnWidth.setAccessible(false);
                gridViewColWidth = value;
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Each full row adds the height of its last item. One more term is added, once, at the
        // first item after which some but fewer than cols items remain. For 7 items in 3 columns
        // that gives the heights of items 2 and 5, plus item 4 when two items remain.
        boolean lastRow = true;
        for (int i = 0; i < itemCount; i++) {
            View item = v.getAdapter().getView(i, null, v);
            item.measure(View.MeasureSpec.makeMeasureSpec(gridViewColWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
            if (((i + 1) % gridViewCols) == 0) gridViewHeight += item.getMeasuredHeight();
            if (itemCount - (i + 1) != 0 && itemCount - (i + 1) < gridViewCols && lastRow) {
                gridViewHeight += item.getMeasuredHeight();
                lastRow = false;
            }
        }

        return gridViewHeight;
    }

    private int getRecyclerViewFullScrollableHeight(Activity activity, final RecyclerView recyclerView) {
        // runOnUiThread runs the action at once on the UI thread and otherwise posts it. The scroll
        // to the top takes effect at the next layout, so the recycler is laid out here at once.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                recyclerView.scrollToPosition(0);
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.EXACTLY));
                recyclerView.layout(recyclerView.getLeft(), recyclerView.getTop(), recyclerView.getRight(), recyclerView.getBottom());
            }
        });
        // Equality uses both position and height, so a child seen again in a later pass counts
        // only once.
        Set<SizeItem> set = new HashSet<>();
        int itemCount = 0;
        if (recyclerView.getAdapter() != null) {
            itemCount = recyclerView.getAdapter().getItemCount();
        }
        int cols = 1;
        int rows;
        // Span count serves as the column count for grid managers; any other manager keeps 1.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            cols = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            cols = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }

        int scrollHeight = 0;
        // Pass count is items divided by attached children (at least 1), rounded up. For example,
        // 50 items with 12 children gives 5, and the loop runs 6 passes, each scrolling one
        // viewport height.
        rows = (int) Math.ceil((double) itemCount / Math.max(1, recyclerView.getChildCount()));

        // Each pass records every attached child by adapter position, then scrolls down by one
        // viewport height. On the UI thread the posted scroll runs at once; from another thread it
        // is only queued, so a pass may see the same children as the one before.
        for (int r = 0; r <= rows; r++) {
            for (int i = 0; i < itemCount; i++) {
                if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().findViewByPosition(i) != null) {
                    set.add(new SizeItem(i, recyclerView.getLayoutManager().findViewByPosition(i).getHeight()));
                }
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    recyclerView.scrollBy(0, recyclerView.getHeight());
                }
            });
        }
        // Returns the list to the top once collection ends.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
        if (cols != 1) {
            //In case when rows of grids are not completely filled (the last row has less than cols quantity)
            while (set.size() % cols != 0) {
                // Copies the highest-positioned item to the next position until the count is a
                // multiple of cols. For example, positions 0 to 9 in 3 columns gain 10 and 11. An
                // empty set already passes the check, so nothing is added.
                SizeItem lastItem = null;
                for (SizeItem item : set) {
                    if (lastItem == null || item.getPosition() > lastItem.getPosition()) {
                        lastItem = item;
                    }
                }
                if (lastItem != null) {
                    set.add(new SizeItem(lastItem.getPosition() + 1, lastItem.getHeight()));
                }
            }
        }
        // In a grid only row-start positions, those divisible by cols, add their height, so
        // positions 0 to 5 in 3 columns sum the heights of 0 and 3. With one column every item
        // adds.
        for (SizeItem sizeItem : set) {
            if (cols != 1) {
                if ((sizeItem.getPosition() % cols) == 0) {
                    scrollHeight = scrollHeight + sizeItem.getHeight();
                }
            } else {
                scrollHeight = scrollHeight + sizeItem.getHeight();
            }
        }
        return scrollHeight;
    }

    private int getViewPager2FullScrollableHeight(Activity activity, final ViewPager2 viewPager2) {
        // This is the pager's current laid-out height; its pages are not measured.
        return viewPager2.getHeight();
    }

    /**
     * Pairs an adapter position with a measured child height so that the HashSet above can drop
     * repeats.
     */
    private class SizeItem {
        private int position;
        private int height;

        SizeItem(int position, int height) {
            this.position = position;
            this.height = height;
        }

        int getPosition() {
            return position;
        }

        int getHeight() {
            return height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SizeItem sizeItem = (SizeItem) o;

            if (position != sizeItem.position) return false;
            return height == sizeItem.height;
        }

        @Override
        public int hashCode() {
            int result = position;
            result = 31 * result + height;
            return result;
        }
    }
}
