package com.bralerix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the lines that the Analytics stand-in logs, clock and lifecycle steps, and
 * a bounded wait.
 */
public final class TestSupport {
    public static String analytics() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** Advances the clock a frame at a time, so that animations see each frame. */
    public static void idleFor(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Lays the screen out, detaches its view and attaches it again, restarts the activity, then
     * runs the clock past one finger cycle.
     */
    public static void reattachAndRestart(ActivityController<?> controller) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View view = content.getChildAt(0);
        idleFor(100);
        content.removeView(view);
        content.addView(view);
        controller.pause().stop().restart().start().resume();
        idleFor(1100);
    }

    /** Idles the main looper until the condition holds, for at most about five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
