/*
 * Robolectric tests that host each view setup in a fresh Activity, find the helper's two views by
 * content description among the direct children of the content frame, and act on them as an Appium
 * test would: clicking the offset view and reading its text as a height, or typing a command and
 * letting the main looper run. Commands take the form scroll;id;number;number;number or
 * moveToTop;id, with ids written as package:id/name.
 */
package com.applitools.appium.helper.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import example.ExampleApp;

/** Uses the helper as an app (ExampleApp) and an Appium test do: through the views it adds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class EyesAppiumHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each start call, so helperViews, measure and type always act on the most
     * recently started screen.
     */
    private Activity activity;

    // Job 1
    @Test
    public void eachResumedActivityHoldsOneOffsetViewAndOneCommandField() {
        EyesAppiumHelper.initialize(null);
        ActivityController<Activity> controller = start(new LinearLayout(context));
        // get(0) relies on the helper views being attached by the time start returns, after it has
        // idled the main looper.
        TextView offsetView = (TextView) helperViews("EyesAppiumHelper").get(0);
        assertEquals("OffsetView", offsetView.getTag());
        assertEquals(1, offsetView.getHeight());
        assertEquals(Color.TRANSPARENT, offsetView.getCurrentTextColor());
        assertTrue(helperViews("EyesAppiumHelperCommand").get(0) instanceof EditText);

        controller.pause();
        assertEquals(0, helperViews("EyesAppiumHelper").size() + helperViews("EyesAppiumHelperCommand").size());
        controller.resume();
        // After a pause and resume each description appears exactly once, so the cycle leaves no
        // duplicate views behind.
        assertEquals(1, helperViews("EyesAppiumHelper").size());
        assertEquals(1, helperViews("EyesAppiumHelperCommand").size());
    }

    // Job 2
    @Test
    public void clickWritesTheListViewsFullHeight() {
        ListView list = new ListView(context);
        list.setAdapter(rows(30));
        start(list);
        assertEquals("1440", measure());   // 30 rows of 48 px
    }

    @Test(timeout = 5000)    // Android's limit for answering a click
    public void clickMeasuresGridsRecyclersAndPagers() {
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        grid.setAdapter(rows(7));
        start(grid);
        assertEquals("144", measure());    // rows of 3, 3 and 1 cells of 48 px

        RecyclerView linear = recycler(new LinearLayoutManager(null), 4, 200);
        start(linear);
        assertEquals("800", measure());    // taller than the screen: later passes scroll to the rest

        RecyclerView grid2 = recycler(new GridLayoutManager(null, 2), 5, 100);
        start(grid2);
        assertEquals("300", measure());    // rows of 2, 2 and 1

        start(recycler(new LinearLayoutManager(null), 20, 100));
        assertEquals("2000", measure());   // many items, within the time limit
        RecyclerView hidden = recycler(new LinearLayoutManager(null), 4, 100);
        hidden.setVisibility(View.GONE);    // no children attached
        start(hidden);
        assertEquals("0", measure());
        RecyclerView scrolledGrid = recycler(new GridLayoutManager(null, 2), 21, 100);
        scrolledGrid.setId(android.R.id.list);
        start(scrolledGrid);
        // Scrolls 300 px before measuring; 21 items over 2 spans make 10 full rows plus one half
        // row, hence the 11 rows below.
        type("scroll;android:id/list;300;0;1");
        assertEquals("1100", measure());   // 11 rows, measured from the top

        FrameLayout frame = new FrameLayout(context);
        ViewPager2 pager = new ViewPager2(context);
        frame.addView(pager);
        start(frame);
        // Checked first so the equality below cannot pass as 0 against 0.
        assertTrue(pager.getHeight() > 0);
        assertEquals(String.valueOf(pager.getHeight()), measure());
    }

    @Test
    public void clickWritesZeroWithoutAScrollableView() {
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new TextView(context));
        start(layout);
        // A lone TextView offers nothing scrollable, and the click must still write 0.
        assertEquals("0", measure());
    }

    // Job 3
    @Test
    public void typedScrollCommandScrollsTheNamedRecyclerView() {
        RecyclerView recycler = scrolledRecycler();    // types scroll;android:id/list;150;0;1
        // 10 rows of 100 px give 1000 px of content, enough for the full 150 px offset to land.
        assertEquals(150, recycler.computeVerticalScrollOffset());
    }

    @Test
    public void scrollCommandMovesListsByOffsetAndOtherViewsToAPosition() {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.setAdapter(rows(30));
        // With no dividers the 100 px offset is made of row heights alone, which is what makes 2
        // rows plus 4 px come out exactly.
        list.setDividerHeight(0);
        start(list);
        type("scroll;android:id/list;100;3;5");    // 2 rows of 48 px and 4 px of the third
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals(-4, list.getChildAt(0).getTop());

        ScrollView scroll = scrollView();
        View inner = scroll.getChildAt(0);
        // For targets other than lists these assertions follow the first number times the second
        // plus one: 100 with 2 gives 300 here, and 100 with 1 gives 200 for inner below.
        type("scroll;android:id/title;100;2;5");
        assertEquals(300, scroll.getScrollY());
        type("scroll;android:id/summary;100;-1;5");    // pages the ScrollView, then puts inner at 0
        assertEquals(300 + scroll.getHeight(), scroll.getScrollY());
        assertEquals(0, inner.getScrollY());
        type("scroll;android:id/summary;100;1;5");
        assertEquals(200, inner.getScrollY());
        // android:id/empty names no view in this tree and hello is no command; the assertions
        // after them show neither moved anything.
        type("scroll;android:id/empty;100;1;5");
        type("hello");
        assertEquals(300 + scroll.getHeight(), scroll.getScrollY());
        assertEquals(200, inner.getScrollY());
    }

    // Job 4
    @Test
    public void typedMoveToTopPutsViewsBackAtTheTop() {
        RecyclerView recycler = scrolledRecycler();
        type("moveToTop;android:id/list");
        assertEquals(0, recycler.computeVerticalScrollOffset());

        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.setAdapter(rows(30));
        start(list);
        type("scroll;android:id/list;300;0;1");
        type("moveToTop;android:id/list");
        assertEquals(0, list.getFirstVisiblePosition());
        // A top of 0 on the first child confirms the pixel offset inside the row was reset, not
        // only the position.
        assertEquals(0, list.getChildAt(0).getTop());

        ScrollView scroll = scrollView();
        type("scroll;android:id/title;100;2;5");
        type("moveToTop;android:id/title");
        assertEquals(0, scroll.getScrollY());
    }

    /**
     * Ten 100 px rows under android:id/list, scrolled 150 px by a typed command; Job 3 checks that
     * offset and Job 4 resets it.
     */
    private RecyclerView scrolledRecycler() {
        RecyclerView recycler = recycler(new LinearLayoutManager(null), 10, 100);
        recycler.setId(android.R.id.list);
        start(recycler);
        type("scroll;android:id/list;150;0;1");
        return recycler;
    }

    /**
     * The inner layout's 5000 px minimum height gives the ScrollView (android:id/title) room to
     * scroll; the inner one is android:id/summary.
     */
    private ScrollView scrollView() {
        ScrollView scroll = new ScrollView(context);
        scroll.setId(android.R.id.title);
        LinearLayout inner = new LinearLayout(context);
        inner.setId(android.R.id.summary);
        inner.setMinimumHeight(5000);
        scroll.addView(inner);
        start(scroll);
        return scroll;
    }

    /**
     * Content is added before start and resume, so it is in the frame when the activity resumes;
     * idling then runs posted layout and resume work before assertions read sizes or children.
     */
    private ActivityController<Activity> start(View content) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(content);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * String.valueOf turns a missing description into the text null, so views without one never
     * match these names.
     */
    private List<View> helperViews(String description) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (description.contentEquals(String.valueOf(content.getChildAt(i).getContentDescription()))) {
                found.add(content.getChildAt(i));
            }
        }
        return found;
    }

    /**
     * performClick calls the listener synchronously, so the text is read straight away.
     */
    private String measure() {
        TextView offsetView = (TextView) helperViews("EyesAppiumHelper").get(0);
        offsetView.performClick();
        return offsetView.getText().toString();
    }

    /**
     * Setting the text delivers the command; idleFor then advances the paused main looper's clock
     * by five seconds, running whatever the command posted or delayed in that span.
     */
    private void type(String command) {
        ((EditText) helperViews("EyesAppiumHelperCommand").get(0)).setText(command);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * The test comments take each row as 48 px, so 30 rows measure 1440.
     */
    private ArrayAdapter<String> rows(int count) {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Collections.nCopies(count, "row"));
    }

    /**
     * Fixed-height rows with nothing to bind make the content height easy to predict: count times
     * height for a linear manager, or count over spans rounded up, times height, for a grid; 5
     * items over 2 spans give 3 rows, or 300 px.
     */
    private RecyclerView recycler(RecyclerView.LayoutManager layoutManager, final int count, final int height) {
        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            @Override
            public int getItemCount() {
                return count;
            }
        });
        return recycler;
    }
}
