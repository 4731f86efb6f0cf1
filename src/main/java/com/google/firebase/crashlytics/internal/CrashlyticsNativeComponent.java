package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

/** An SDK component that interacts with native crashes. */
public interface CrashlyticsNativeComponent {

  /**
   * Implementations receive the session's static data along with its id, generator and start time.
   */
  void prepareNativeSession(
      String sessionId,
      String generator,
      long startedAtSeconds,
      StaticSessionData staticSessionData);

  /** Returns the native crash files of the given session. */
  NativeSessionFileProvider getSessionFileProvider(String sessionId);

  /**
   * The deferred proxy returns false while no implementation is available.
   */
  boolean hasCrashDataForSession(String sessionId);

  /**
   * This asks the same as hasCrashDataForSession, for the current session. The deferred proxy also
   * returns false until an implementation is available.
   */
  boolean hasCrashDataForCurrentSession();
}
