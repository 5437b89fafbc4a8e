package unnamed;

import android.os.Build;

public class VersionHelper {

    /** From Android 12 on, every PendingIntent must say whether it is mutable. */
    public static boolean needsImmutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
