/*
 * Drives this package's SelectImplementation directly from Java. While clauses are still
 * registering, a try returns REREGISTER, or false from the boolean form. Once the select is
 * cancelled through invoke, every try reports CANCELLED. Disposing a clause whose handle is a
 * Segment cancels that segment's slot in the select's context.
 */
package selects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.internal.Segment;
import kotlinx.coroutines.selects.TrySelectDetailedResult;

import org.junit.Test;

public class SelectTest {

    @Test
    public void duringRegistrationTokensAreQueuedAndRegisterAgain() {
        SelectImplementation<String> select = new SelectImplementation<>(EmptyCoroutineContext.INSTANCE);
        assertSame(EmptyCoroutineContext.INSTANCE, select.getContext());
        // Before registration completes, the detailed result is REREGISTER, and the plain
        // trySelect reports the same state as false.
        assertEquals(TrySelectDetailedResult.REREGISTER, select.trySelectDetailed("first", null));
        assertFalse(select.trySelect("second", null));
        assertEquals(TrySelectDetailedResult.REREGISTER, select.trySelectDetailed("third", null));
    }

    @Test
    public void afterCancellationEveryTryIsCancelled() {
        SelectImplementation<String> select = new SelectImplementation<>(EmptyCoroutineContext.INSTANCE);
        select.trySelectDetailed("queued", null);
        // Cancellation arrives through invoke with the cause; tries made afterwards are CANCELLED.
        select.invoke(new IllegalStateException("cancelled"));
        assertEquals(TrySelectDetailedResult.CANCELLED, select.trySelectDetailed("late", null));
        assertFalse(select.trySelect("late", null));
    }

    @Test
    public void invokeWithAnObjectCancelsAsWell() {
        SelectImplementation<String> select = new SelectImplementation<>(EmptyCoroutineContext.INSTANCE);
        // The overload taking Object is expected to cancel in the same way.
        select.invoke((Object) new IllegalStateException("cancelled"));
        assertEquals(TrySelectDetailedResult.CANCELLED, select.trySelectDetailed("token", null));
    }

    /** A segment that records the cancellations it is handed. */
    static final class Slots extends Segment<Slots> {
        final StringBuilder cancelled = new StringBuilder();

        Slots() {
            // Segment id 0 with no previous segment; no segment list is built here.
            super(0, null, 0);
        }

        @Override
        public int getNumberOfSlots() {
            // Four slots, so index 3 is the last valid one.
            return 4;
        }

        @Override
        public void onCancellation(int index, Throwable cause, CoroutineContext context) {
            // Index and context go into one string so the test can check both arguments with a
            // single assertion.
            cancelled.append(index).append(' ').append(context);
        }
    }

    @Test
    public void aClauseHoldingASegmentCancelsItsSlotInTheSelectsContext() {
        SelectImplementation<String> select = new SelectImplementation<>(EmptyCoroutineContext.INSTANCE);
        // ClauseData is an inner class, so it is created through the select and shares that
        // select's context.
        SelectImplementation<String>.ClauseData clause = select.new ClauseData();
        Slots slots = new Slots();
        clause.disposableHandleOrSegment = slots;
        clause.indexInSegment = 3;
        // Disposing should cancel slot 3 of the segment, passing the select's context.
        clause.dispose();
        assertEquals("3 " + EmptyCoroutineContext.INSTANCE, slots.cancelled.toString());
    }
}
