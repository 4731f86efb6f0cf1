/*
 * Loads the listed native libraries at most once per instance and reports the outcome to each
 * caller of ensureCryptoLoaded. Both methods lock the instance, so concurrent first calls make a
 * single attempt and the others see its cached result.
 */
package crypto;

import java.util.ArrayList;

public class SystemNativeCryptoLibrary implements NativeCryptoLibrary {
  private static final ArrayList<String> LIBRARIES =
      new ArrayList<String>() {
        {
          add("conceal");
        }
      };
  // True until the first load attempt has been made.
  private boolean firstAttempt = true;
  // Result of the load attempt.
  private boolean librariesLoaded = false;
  // The link error of a failed load attempt.
  private volatile UnsatisfiedLinkError linkError = null;

  /**
   * Later calls return the first attempt's result without retrying, so a failed load stays failed.
   */
  private synchronized boolean loadLibraries() {
    if (!firstAttempt) {
      return librariesLoaded;
    }
    try {
      for (final String libraryName : LIBRARIES) {
        System.loadLibrary(libraryName);
      }
      librariesLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      // Kept so that every later ensureCryptoLoaded call can wrap the same error.
      linkError = e;
      librariesLoaded = false;
    }
    firstAttempt = false;
    return librariesLoaded;
  }

  @Override
  public synchronized void ensureCryptoLoaded() throws com.facebook.crypto.exception.CryptoInitializationException {
    final boolean loadSucceeded = loadLibraries();
    if (!loadSucceeded) {
      throw new com.facebook.crypto.exception.CryptoInitializationException(linkError);
    }
  }
}
