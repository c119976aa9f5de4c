/*
 * Walks a view tree recursively, descending only into ViewGroup children, with one Processor fixed
 * by build and reused across every traverse call; a plain View reaches the Processor alone, and
 * the root is always the last view handed over.
 */
package com.applitools.appium.helper.androidx;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hands every view of a tree to a Processor, the root included: each child's subtree first, in
 * index order, then the view itself.
 */
final class LayoutTraverser {

    interface Processor {
        void process(View view);
    }

    private final Processor mProcessor;

    private LayoutTraverser(Processor processor) {
        mProcessor = processor;
    }

    static LayoutTraverser build(Processor processor) {
        return new LayoutTraverser(processor);
    }

    void traverse(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                traverse(group.getChildAt(i));
            }
        }
        mProcessor.process(view);
    }
}
