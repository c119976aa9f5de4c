/*
 * Runs ExampleActivity under Robolectric and plays both Appium steps against it, printing the
 * measured height and the list's first visible position before and after a typed scroll command.
 * The helper views are found by searching the whole content tree by content description.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Does what an Appium test does with the helper: clicks the view whose accessibility id is
 * "EyesAppiumHelper" and reads its text, then types a command into "EyesAppiumHelperCommand".
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class Example {

    @Test
    public void run() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Lets work posted during setup run so the helper views are in place before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);

        View offsetView = byAccessibilityId(content, "EyesAppiumHelper");
        offsetView.performClick();
        System.out.println("Scrollable height: " + ((TextView) offsetView).getText());

        ListView list = activity.findViewById(android.R.id.list);
        System.out.println("First visible position before: " + list.getFirstVisiblePosition());
        EditText command = (EditText) byAccessibilityId(content, "EyesAppiumHelperCommand");
        command.setText("scroll;android:id/list;500;0;1");
        // idle() runs only what is already due on the main looper and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("After typing scroll;android:id/list;500;0;1, first visible position: "
                + list.getFirstVisiblePosition());
    }

    private static View byAccessibilityId(View root, String id) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches descriptions that merely contain the text, ignoring case, so
        // EyesAppiumHelper also finds EyesAppiumHelperCommand; the loop keeps only the exact
        // match.
        root.findViewsWithText(found, id, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (id.contentEquals(view.getContentDescription())) {
                return view;
            }
        }
        return null;
    }
}
