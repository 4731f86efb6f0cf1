package a8;

public class b_2 implements a_2 {

  /** Shared instance, created on first use. */
  private static b_2 a;

  private b_2() {}

  /**
   * Returns the shared instance.
   */
  public static b_2 a() {
    if (a == null) {
      a = new b_2();
    }

    return a;
  }

  /**
   * Wall-clock milliseconds since the epoch, taken straight from System.currentTimeMillis.
   */
  @Override
  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
