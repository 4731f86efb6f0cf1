package time;

/** Stand-in for kotlin.time.DurationUnit, whose Duration Java cannot box. */
public enum DurationUnit {
    SECONDS(1_000_000_000L);

    final long nanos;

    DurationUnit(long nanos) {
        this.nanos = nanos;
    }
}
