/*
 * Checks that SystemClock.getInstance returns one shared Clock whose currentTimeMillis falls
 * between two System.currentTimeMillis readings taken around it.
 */
package com.google.firebase.installations.time;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClockTest {

    @Test
    public void oneSharedClockFollowingTheSystemClock() {
        Clock clock = SystemClock.getInstance();
        assertSame(clock, SystemClock.getInstance());
        long before = System.currentTimeMillis();
        long now = clock.currentTimeMillis();
        assertTrue(now >= before && now <= System.currentTimeMillis());
    }
}
