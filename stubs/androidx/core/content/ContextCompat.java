// Stand-in for AndroidX Core's ContextCompat (Google's repository isn't reachable here): the one
// member the app calls, asking the platform for the permission of this process.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
