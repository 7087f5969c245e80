package com.bralerix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** What the tests share: the lines that the Analytics stand-in logs, and a bounded wait. */
public final class TestSupport {
    public static String analytics() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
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
