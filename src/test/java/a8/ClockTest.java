package a8;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClockTest {

    @Test
    public void oneSharedClockFollowingTheSystemClock() {
        a_2 clock = b_2.a();
        assertSame(clock, b_2.a());
        long before = System.currentTimeMillis();
        long now = clock.currentTimeMillis();
        assertTrue(now >= before && now <= System.currentTimeMillis());
    }
}
