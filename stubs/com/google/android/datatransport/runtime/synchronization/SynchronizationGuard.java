/*
 * Stand-in for Google's datatransport SynchronizationGuard (transport-runtime, not served), with only
 * the nested CriticalSection that androidx/privacysandbox/.../ListenerDispatcher implements.
 */
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {

    interface CriticalSection<T> {
        T execute();
    }
}
