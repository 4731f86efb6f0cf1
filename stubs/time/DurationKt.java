package time;

/** Stand-in for kotlin.time.DurationKt, whose Duration Java cannot box. */
public final class DurationKt {
    private DurationKt() {
    }

    /** The raw value of a duration: its length in nanoseconds. */
    public static long toDuration(int value, DurationUnit unit) {
        // Plain nanos; Kotlin stores them shifted left.
        return value * unit.nanos;
    }
}
