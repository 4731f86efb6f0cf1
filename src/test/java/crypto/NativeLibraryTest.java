/*
 * Checks that SystemNativeCryptoLibrary, when its native library cannot load, throws a
 * CryptoInitializationException caused by the UnsatisfiedLinkError. A second call must rethrow
 * that same cause instead of trying to load again.
 */
package crypto;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.crypto.exception.CryptoInitializationException;

import org.junit.Test;

public class NativeLibraryTest {

    private static Throwable failure(NativeCryptoLibrary library) {
        try {
            library.ensureCryptoLoaded();
        } catch (CryptoInitializationException e) {
            return e.getCause();
        }
        // Reaching this line means the load succeeded, which the test treats as a failure.
        fail("the conceal library loaded");
        return null;
    }

    @Test
    public void theMissingLibraryFailsWithItsLinkErrorAndIsNotTriedAgain() {
        SystemNativeCryptoLibrary library = new SystemNativeCryptoLibrary();
        Throwable first = failure(library);
        assertTrue(first instanceof UnsatisfiedLinkError);
        assertSame(first, failure(library));
    }
}
