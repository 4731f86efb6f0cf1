package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;

/** The files of a native session. */
public interface NativeSessionFileProvider {

  /**
   * Any of these may return null, as the deferred proxy's placeholder does for all of them.
   */
  File a();

  File b();

  File c();

  /**
   * Unlike the other methods this returns exit info, and it may be null too.
   */
  CrashlyticsReport.ApplicationExitInfo getApplicationExitInfo();

  File e();

  File f();

  File g();
}
