/*
 * Searches a view tree for a view either by class or by resource name. Each search creates a fresh
 * finder and hands it as a processor to LayoutTraverser, which calls its process method during
 * traversal. The finder keeps the latest match, which the caller reads once traverse returns. No
 * state is shared between searches.
 */
package com.applitools.appium.helper.androidx;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class ViewUtils {

    private ViewUtils() {}

    /**
     * Returns null when nothing matches. When several views match, the last one processed wins,
     * because FinderByType overwrites its result on each match.
     */
    public static <T extends ViewGroup> T find(ViewGroup root, List<Class<T>> types) {
        FinderByType<T> finderByType = new FinderByType<>(types);
        LayoutTraverser.build(finderByType).traverse(root);
        return finderByType.getView();
    }

    /**
     * Returns the last visited view whose id has the given resource name (e.g.
     * "android:id/list"), or null if none has.
     */
    public static View find(ViewGroup root, String resourceName) {
        FinderByResourceName finder = new FinderByResourceName(resourceName);
        LayoutTraverser.build(finder).traverse(root);
        return finder.getView();
    }

    private static class FinderByResourceName implements LayoutTraverser.Processor {

        private final String mResourceName;
        private View mView = null;

        private FinderByResourceName(String resourceName) {
            mResourceName = resourceName;
        }

        @Override
        public void process(View view) {
            // NO_ID has no resource name to compare, so views without an id are skipped.
            if (view.getId() == View.NO_ID) {
                return;
            }
            // getResourceName throws for ids that are not in the resources, such as generated
            // ones, and those views count as non-matching.
            try {
                if (mResourceName.equals(view.getResources().getResourceName(view.getId()))) {
                    mView = view;
                }
            } catch (Resources.NotFoundException ignore) {
            }
        }

        View getView() {
            return mView;
        }
    }

    private static class FinderByType<T extends View> implements LayoutTraverser.Processor {

        private final List<Class<T>> mTypes;
        private T mView = null;

        private FinderByType(List<Class<T>> types) {
            mTypes = types;
        }

        @Override
        public void process(View view) {
            // Types are checked in list order, stopping at the first that fits. A later matching
            // view still replaces an earlier one.
            for (Class<T> type : mTypes) {
                if (type.isInstance(view)) {
                    //noinspection unchecked
                    mView = (T) view;
                    break;
                }
            }
        }

        T getView() {
            return mView;
        }
    }
}
