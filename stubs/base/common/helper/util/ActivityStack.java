// Replacement for the maker's SDK activity stack: the open activities, and the current one.
package base.common.helper.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity current;

    public static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    /**
     * A current activity that leaves is current no more.
     */
    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            current = null;
        }
    }

    public static synchronized void setCurrent(Activity activity) {
        current = activity;
    }

    public static synchronized Activity getCurrent() {
        return current;
    }
}
