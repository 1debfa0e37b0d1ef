/*
 * Stand-in for androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt
 * (ads-adservices-java, not served), carrying only the member the shrinker (R8) made up on it and that
 * ListenerDispatcher calls: a, which ties a coroutine's Deferred to a CallbackToFutureAdapter completer
 * (result, failure or cancellation) and returns the tag that names the future.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlinx.coroutines.Deferred;

public final class CoroutineAdapterKt {

    private CoroutineAdapterKt() {
    }

    @SuppressWarnings("unchecked")
    public static Object a(Deferred deferred, Object tag, CallbackToFutureAdapter.Completer completer) {
        deferred.invokeOnCompletion(cause -> {
            if (cause == null) {
                completer.set(deferred.getCompleted());
            } else if (cause instanceof CancellationException) {
                completer.setCancelled();
            } else {
                completer.setException((Throwable) cause);
            }
            return Unit.INSTANCE;
        });
        return tag;
    }
}
