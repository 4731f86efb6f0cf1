package a4;

import java.util.ArrayList;

public class c_2 implements b_2 {
  private static final ArrayList<String> d =
      new ArrayList<String>() {
        {
          add("conceal");
        }
      };
  // True until the first load attempt has been made.
  private boolean a = true;
  // Result of the load attempt.
  private boolean b = false;
  // The link error of a failed load attempt.
  private volatile UnsatisfiedLinkError c = null;

  /**
   * Tries the load once and caches the outcome, so later calls return the first result and a
   * failed load is never retried.
   */
  private synchronized boolean b() {
    if (!a) {
      return b;
    }
    try {
      // The first library that fails to link ends the loop, and the whole load counts as failed.
      for (final String libraryName : d) {
        System.loadLibrary(libraryName);
      }
      b = true;
    } catch (UnsatisfiedLinkError e) {
      c = e;
      b = false;
    }
    a = false;
    return b;
  }

  @Override
  public synchronized void a() throws com.facebook.crypto.exception.CryptoInitializationException {
    final boolean loadSucceeded = b();
    if (!loadSucceeded) {
      throw new com.facebook.crypto.exception.CryptoInitializationException(c);
    }
  }
}
