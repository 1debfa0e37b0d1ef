package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

/** @suppress **/
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField
    val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    // Collects in the new context without dispatching, emitting in the original collector's context
    private suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // The upstream runs in newContext, but emissions are wrapped so they resume in the
        // caller's context, captured here before the switch.
        withContextUndispatched(
            newContext,
            block = { flowCollect(it) },
            value = withUndispatchedContextCollector(collector, coroutineContext)
        )
    }

    // Collects the upstream flow by sending its values into the producer scope
    final override suspend fun b(scope: ProducerScope<T>) {
        // Each upstream value is sent into the scope, so collection suspends whenever that channel
        // cannot take more.
        flowCollect(SendingCollector(scope))
    }

    override suspend fun collect(collector: FlowCollector<T>) {
        // Only an operator with no channel of its own may skip the channel; every other capacity
        // always goes through super.collect.
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context) // compute resulting collection context
            // #1: If the resulting context happens to be the same as it was -- delegate to simple collect
            // (upstream flow cannot care less about its own context)
            if (newContext == collectContext) {
                // Nothing changes, so the upstream is collected directly with no wrapping.
                return flowCollect(collector)
            }
            // #2 check that dispatchers are the same -- retain previous behavior
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // Same interceptor means no thread hop is needed; only the other context elements
                // are swapped.
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // Slow path when threading info actually changes
        super.collect(collector)
    }

    // Changes collector context, shall be invoked in -undispatched functions only!
    abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override fun toString(): String = "$flow -> ${super.toString()}"
}
