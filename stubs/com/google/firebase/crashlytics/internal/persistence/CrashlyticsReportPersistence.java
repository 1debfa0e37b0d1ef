/*
 * Stand-in for Firebase Crashlytics' CrashlyticsReportPersistence (firebase-crashlytics, not served),
 * carrying only the two file comparisons the shrinker (R8) made up on it and that
 * app/comparators/ComparatorDispatcher calls: d puts the latest name first, c the earliest.
 */
package com.google.firebase.crashlytics.internal.persistence;

import java.io.File;

public class CrashlyticsReportPersistence {

    private CrashlyticsReportPersistence() {
    }

    public static int d(File first, File second) {
        return second.getName().compareTo(first.getName());
    }

    public static int c(File first, File second) {
        return first.getName().compareTo(second.getName());
    }
}
