package pc;

/** Stand-in for kotlin.time.DurationKt, whose Duration Java cannot box. */
public final class c_2 {
    private c_2() {
    }

    /** The raw value of a duration: its length in nanoseconds. */
    public static long h(int value, d_2 unit) {
        return value * unit.nanos;
    }
}
