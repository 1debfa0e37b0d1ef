/*
 * Stand-in for Google's datatransport Uploader (transport-runtime, not served), carrying only the two
 * critical-section bodies the shrinker (R8) made up on it and that ListenerDispatcher calls. The app
 * sends no transport events and this build has no event store, so there is nothing to record: both
 * return null, as the critical sections they stand for do.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.HashMap;

public class Uploader {

    private Uploader() {
    }

    /** Records the failure of the given events (no store here). */
    public static Object e(Uploader uploader, Iterable<?> events) {
        return null;
    }

    /** Records the dropped-event counts (no store here). */
    public static Object h(Uploader uploader, HashMap<?, ?> counts) {
        return null;
    }
}
