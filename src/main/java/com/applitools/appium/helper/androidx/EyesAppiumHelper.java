/*
 * Helper views exist only while an activity is resumed: initialize registers lifecycle callbacks
 * that add the views on resume and remove them on pause. Adding and removing share no fields;
 * removal finds the views again through the tags set in addHelperView, so those tags must match
 * the ones looked up in removeViewFromActivity. The click handler hands measurement to
 * OffsetProvider, and every text edit goes to the CommandsExecutor singleton together with the
 * activity.
 */
package com.applitools.appium.helper.androidx;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Adds a 1x1 transparent TextView to each resumed activity. A click on it measures the content's
 * scrollable height and writes the number as its text. Beside it goes a 1x1 transparent EditText
 * whose text, on each change, is run as a command by CommandsExecutor. Pausing removes both.
 */
public class EyesAppiumHelper {

    private static final String TAG = "EyesAppiumHelper";
    private static final String VIEW_TAG = "OffsetView";
    private static final String COMMAND_DESCRIPTION = "EyesAppiumHelperCommand";
    private static final String COMMAND_VIEW_TAG = "CommandView";

    /**
     * Does nothing for a null app; otherwise each call registers one more set of callbacks, so
     * calling it twice adds two copies of each helper view on every resume.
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
                // An activity can resume many times, and the matching removal on pause keeps the
                // views from piling up.
                addViewToActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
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

        // The generic findViewById casts the content root to FrameLayout, so a root of another
        // type fails here with ClassCastException.
        FrameLayout root = activity.findViewById(android.R.id.content);
        final TextView textView = new TextView(activity);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new measurement runs on every click, and its number replaces whatever text the
                // view held before.
                OffsetProvider op = new OffsetProvider(activity);
                int offsetVal = op.getScrollableOffset();
                textView.setText(String.valueOf(offsetVal));
            }
        });

        addHelperView(root, textView, TAG, VIEW_TAG);

        EditText commandView = new EditText(activity);
        commandView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on every edit, so each single change hands the whole
                // current text to the executor, not just the typed part.
                CommandsExecutor.getInstance().execute(activity, s.toString());
            }
        });
        addHelperView(root, commandView, COMMAND_DESCRIPTION, COMMAND_VIEW_TAG);
    }

    /**
     * Takes a TextView so that both the label and the EditText, which extends TextView, share one
     * setup. The 1-pixel size and transparent text and background keep the view in the hierarchy
     * while leaving it practically invisible. Gravity.LEFT with no vertical part places it in the
     * root's top-left corner.
     */
    private static void addHelperView(FrameLayout root, TextView view, String description, String tag) {
        view.setContentDescription(description);
        view.setHeight(1);
        view.setWidth(1);
        view.setTextColor(Color.TRANSPARENT);
        view.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        view.setTag(tag);
        root.addView(view, layoutParams);
    }

    /**
     * Each view is found again by its tag rather than kept as a reference. Only the first view
     * with each tag is removed per call, and a tag with no view is skipped.
     */
    private static void removeViewFromActivity(final Activity activity) {
        FrameLayout root = activity.findViewById(android.R.id.content);
        View offsetView = root.findViewWithTag(VIEW_TAG);
        if (offsetView != null) {
            root.removeView(offsetView);
        }
        View commandView = root.findViewWithTag(COMMAND_VIEW_TAG);
        if (commandView != null) {
            root.removeView(commandView);
        }
    }
}
