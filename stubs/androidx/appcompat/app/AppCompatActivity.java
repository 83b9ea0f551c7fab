// Stand-in for AndroidX AppCompat's AppCompatActivity (Google's repository isn't reachable here):
// a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
