package a7;

import f7.f0_2;

import java.io.File;

/** The files of a native session. */
public interface h_2 {

  /**
   * Any of these may return null, as the d_2 placeholder does for all of them.
   */
  File a();

  File b();

  File c();

  f0_2.a_2 d();

  File e();

  File f();

  File g();
}
