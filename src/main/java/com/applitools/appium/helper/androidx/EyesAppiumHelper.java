package com.applitools.appium.helper.androidx;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Adds a 1x1 transparent TextView to each resumed activity. A click on it measures the content's
 * scrollable height and writes the number as its text.
 */
public class EyesAppiumHelper {

    private static final String TAG = "EyesAppiumHelper";
    private static final String VIEW_TAG = "OffsetView";

    /**
     * A null application is ignored, and no callbacks are registered.
     */
    public static void initialize(Application app) {

        if (app == null) {
            return;
        }

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // Paired with removal on pause, so an activity holds one offset view rather than
                // gaining one per resume.
                addViewToActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Removal finds the view by VIEW_TAG, so the tag set in addViewToActivity must
                // stay the same.
                removeViewFromActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}

        });

        Log.d(TAG, "EyesAppiumHelper for AndroidX initialized");
    }

    private static void addViewToActivity(final Activity activity) {

        FrameLayout root = activity.findViewById(android.R.id.content);
        final TextView textView = new TextView(activity);
        textView.setContentDescription(TAG);
        textView.setHeight(1);
        textView.setWidth(1);
        // The view is zero-visibility to the user but stays attached and clickable.
        textView.setTextColor(Color.TRANSPARENT);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The offset is computed on each click rather than when the view is added, so it
                // reflects the content at that moment.
                OffsetProvider op = new OffsetProvider(activity);
                int offsetVal = op.getScrollableOffset();
                textView.setText(String.valueOf(offsetVal));
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        textView.setTag(VIEW_TAG);
        root.addView(textView, layoutParams);
    }

    private static void removeViewFromActivity(final Activity activity) {
        FrameLayout root = activity.findViewById(android.R.id.content);
        View offsetView = root.findViewWithTag(VIEW_TAG);
        if (offsetView != null) {
            root.removeView(offsetView);
        }
    }
}
