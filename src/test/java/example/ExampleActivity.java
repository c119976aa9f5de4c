/*
 * Builds a ListView of 40 rows, Row 1 to Row 40, as the whole content view; its android.R.id.list
 * id is what commands name as android:id/list.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The app's one screen: a list of a few dozen rows. */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] rows = new String[40];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "Row " + (i + 1);
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
