package pc;

/** Stand-in for kotlin.time.Duration, which Java cannot box: a length in nanoseconds. */
public final class a_2 {
    public final long nanos;

    private a_2(long nanos) {
        this.nanos = nanos;
    }

    /** Boxes a raw value of c_2.h. */
    public static a_2 e(long raw) {
        return new a_2(raw);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a_2 && ((a_2) other).nanos == nanos;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(nanos);
    }

    @Override
    public String toString() {
        return nanos / 1_000_000_000L + "s";
    }
}
