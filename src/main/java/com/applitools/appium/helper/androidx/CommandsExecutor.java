/*
 * Parses semicolon-separated command strings and applies either a scroll or a return-to-top to a
 * view found by resource name under the activity's content root. execute takes the command from
 * the first field, locates the target through searchForView, then dispatches to doScrollOnView or
 * moveToTop. One lazily created instance is shared through getInstance.
 */
package com.applitools.appium.helper.androidx;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

class CommandsExecutor {
    private static final String TAG = "EAH_CommandsExecutor";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CommandsExecutor mExecutor = null;

    static CommandsExecutor getInstance() {

        if (mExecutor == null) {
            mExecutor = new CommandsExecutor();
        }
        return mExecutor;
    }

    public void execute(Activity activity, String commandString) {
        // Expected forms are "scroll;name;offset;step;totalSteps" and "moveToTop;name"; a missing
        // field throws ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
        String[] values = commandString.split(";");
        String command = values[0];
        switch (command) {
            case "scroll": {
                doScrollOnView(searchForView(activity, values[1]), Integer.parseInt(values[2]),
                        Integer.parseInt(values[3]), Integer.parseInt(values[4]));
                break;
            }
            case "moveToTop": {
                moveToTop(activity, searchForView(activity, values[1]));
                break;
            }
            default: {
                Log.d(TAG, "Unknown command");
            }
        }
    }

    private static View searchForView(final Activity activity, String resourceName) {
        // The content frame's first child is the layout the activity set, and it is cast to
        // ViewGroup as the search root.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(
                android.R.id.content)).getChildAt(0);
        return ViewUtils.find(viewGroup, resourceName);
    }

    private void doScrollOnView(View view, int offset, final int step, int totalSteps) {
        if (view == null) {
            return;
        }
        // A step of -1 first pages the parent ScrollView down by its own height.
        if (step == -1 && view.getParent() instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view.getParent();
            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + scrollView.getHeight());
        }

        // If RecyclerView is absent at runtime, the error is swallowed and the other branches
        // handle the view.
        try {
            if (view instanceof RecyclerView) {
                ((RecyclerView) view).scrollBy(0, offset);
                return;
            }
        } catch (NoClassDefFoundError e) {
            //suppress
        }

        if (view instanceof ListView || view instanceof GridView) {
            // scrollListBy needs API 19, so older devices leave lists unscrolled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ((AbsListView) view).scrollListBy(offset);
            }
        } else {
            // Absolute position: offset 200 with step 2 gives y = 600, so step acts as a
            // zero-based index.
            view.scrollTo(view.getScrollX(), offset * (step + 1));
        }
    }

    private void moveToTop(final Activity activity, final View view) {
        if (null != view) {

            try {
                if (view instanceof RecyclerView) {
                    // View changes are posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((RecyclerView) view).scrollToPosition(0);
                        }
                    });
                }
            } catch (NoClassDefFoundError e) {
                //suppress
            }

            // RecyclerView is not an AbsListView, so it also reaches the else branch and gets
            // scrollTo(0, 0) after scrollToPosition(0).
            if (view instanceof AbsListView) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AbsListView) view).smoothScrollToPosition(0);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.scrollTo(0, 0);
                    }
                });
            }
        }
    }
}
