package pc;

/** Stand-in for kotlin.time.DurationUnit, whose Duration Java cannot box. */
public enum d_2 {
    SECONDS(1_000_000_000L);

    final long nanos;

    d_2(long nanos) {
        this.nanos = nanos;
    }
}
