// Stand-in for the support library's FragmentActivity, an Activity with nothing added: Glide 3.7.0's
// with() overloads name it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
