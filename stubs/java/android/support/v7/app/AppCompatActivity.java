// Stand-in for the Android support library's AppCompatActivity (served by no registry here): a plain Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    // The framework's action bar, wrapped; null when the theme has none
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
