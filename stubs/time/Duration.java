package time;

/** Stand-in for kotlin.time.Duration, which Java cannot box: a length in nanoseconds. */
public final class Duration {
    public final long nanos;

    private Duration(long nanos) {
        this.nanos = nanos;
    }

    /** Boxes a raw value of DurationKt.toDuration. */
    public static Duration box(long raw) {
        return new Duration(raw);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Duration && ((Duration) other).nanos == nanos;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(nanos);
    }

    @Override
    public String toString() {
        // Truncates to seconds; Kotlin prints 500ms.
        return nanos / 1_000_000_000L + "s";
    }
}
