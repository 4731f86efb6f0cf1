package app.session;

import tb.v_2;

/**
 * Represents a source of configurations used to determine when to begin a new session.
 */
public interface SessionConfigSource {
  public Boolean getSessionEnabled();

  public pc.a_2 getSessionRestartTimeout();

  public Double getSamplingRate();

  public Object flush(xb.d_2<? super v_2> $completion);

  public static final class DefaultImpls {
    public static Object flush(SessionConfigSource source, xb.d_2<? super v_2> $completion) {
      return v_2.a;
    }
  }
}
