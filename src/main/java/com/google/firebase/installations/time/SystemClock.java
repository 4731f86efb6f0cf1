package com.google.firebase.installations.time;

public class SystemClock implements Clock {

  /** Shared instance, created on first use. */
  private static SystemClock singleton;

  /**
   * Private, so instances come only from getInstance.
   */
  private SystemClock() {}

  /**
   * Returns the shared instance.
   */
  public static SystemClock getInstance() {
    // Created on the first call; every later call returns the same object.
    if (singleton == null) {
      singleton = new SystemClock();
    }

    return singleton;
  }

  /**
   * Wall-clock milliseconds since the epoch, taken straight from System.currentTimeMillis.
   */
  @Override
  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
