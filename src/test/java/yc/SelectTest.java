package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.EmptyCoroutineContext;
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
}
