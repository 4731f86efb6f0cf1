package a7;

import f7.g0_2;

/** An SDK component that interacts with native crashes. */
public interface a_2 {

  /**
   * Implementations receive the session's static data along with its id, generator and start time.
   */
  void d(
      String sessionId,
      String generator,
      long startedAtSeconds,
      g0_2 staticSessionData);

  /** Returns the native crash files of the given session. */
  h_2 a(String sessionId);

  /**
   * The d_2 wrapper returns false while no implementation is available.
   */
  boolean c(String sessionId);

  boolean b();
}
