// Stand-in for the analytics service: nothing is sent; each event is written as one log line
// (tag "Analytics") with all that it was given, so that a run shows what would be sent.
package base.sdk.analytics;

import android.content.Context;
import android.util.Log;

import base.common.event.Event;

public class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context context, String appKey, String appSecret) {
    }

    public static void trackEvent(Context context, String event, String label, Event.Extra extra) {
        Log.i(TAG, "event " + event + " label " + label + " extra " + extra);
    }

    public static void trackAction(Context context, String category, String action) {
        Log.i(TAG, "action " + category + " " + action);
    }
}
