package yc;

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
        a_2<String> select = new a_2<>(EmptyCoroutineContext.INSTANCE);
        assertSame(EmptyCoroutineContext.INSTANCE, select.getContext());
        assertEquals(TrySelectDetailedResult.REREGISTER, select.i("first", null));
        assertFalse(select.b("second", null));
        assertEquals(TrySelectDetailedResult.REREGISTER, select.i("third", null));
    }

    @Test
    public void afterCancellationEveryTryIsCancelled() {
        a_2<String> select = new a_2<>(EmptyCoroutineContext.INSTANCE);
        select.i("queued", null);
        select.invoke(new IllegalStateException("cancelled"));
        assertEquals(TrySelectDetailedResult.CANCELLED, select.i("late", null));
        assertFalse(select.b("late", null));
    }

    @Test
    public void invokeWithAnObjectCancelsAsWell() {
        a_2<String> select = new a_2<>(EmptyCoroutineContext.INSTANCE);
        select.invoke((Object) new IllegalStateException("cancelled"));
        assertEquals(TrySelectDetailedResult.CANCELLED, select.i("token", null));
    }

    /** A segment that records the cancellations it is handed. */
    static final class Slots extends Segment<Slots> {
        final StringBuilder cancelled = new StringBuilder();

        Slots() {
            super(0, null, 0);
        }

        @Override
        public int getNumberOfSlots() {
            return 4;
        }

        @Override
        public void onCancellation(int index, Throwable cause, CoroutineContext context) {
            cancelled.append(index).append(' ').append(context);
        }
    }

    @Test
    public void aClauseHoldingASegmentCancelsItsSlotInTheSelectsContext() {
        a_2<String> select = new a_2<>(EmptyCoroutineContext.INSTANCE);
        a_2<String>.a_3 clause = select.new a_3();
        Slots slots = new Slots();
        clause.d = slots;
        clause.e = 3;
        clause.b();
        assertEquals("3 " + EmptyCoroutineContext.INSTANCE, slots.cancelled.toString());
    }
}
