/*
 * Named as the test application in @Config, so Robolectric runs this onCreate, initializing the
 * helper, before each test.
 */
package example;

import android.app.Application;

import com.applitools.appium.helper.androidx.EyesAppiumHelper;

/** An app under test: it turns the helper on once, at start. */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        EyesAppiumHelper.initialize(this);
    }
}
