// Stand-in for the support library's NavUtils: "up" starts the activity's parent named in the
// manifest, clearing the activities above it, and finishes this one.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public final class NavUtils {
    private NavUtils() {}

    public static void navigateUpFromSameTask(Activity activity) {
        Intent up = activity.getParentActivityIntent();
        if (up == null) throw new IllegalArgumentException("No parent activity in the manifest for " + activity.getComponentName());
        activity.startActivity(up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
