package sequences;

import java.util.function.Supplier;
import java.util.stream.Stream;

import kotlin.sequences.Sequence;
import kotlin.streams.jdk8.StreamsKt;

/**
 * Supplier of {@link Stream} for the given sequence.
 *
 * @param <T> the sequence type
 */
public final class SequenceSupplier<T> implements Supplier<Stream<T>> {
  /**
   * The stream returned by get wraps this sequence, so each call iterates it again from the start.
   */
  public final Sequence<T> sequence;

  public SequenceSupplier(Sequence<T> sequence) {
    this.sequence = sequence;
  }

  /**
   * Each call yields a new stream over the same sequence; a sequence that can only be iterated
   * once supports just one call.
   */
  @Override
  public final Stream<T> get() {
    return StreamsKt.asStream(sequence);
  }
}
