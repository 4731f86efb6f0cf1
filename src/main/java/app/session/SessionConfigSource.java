package app.session;

import kotlin.Unit;

/**
 * Represents a source of configurations used to determine when to begin a new session.
 */
public interface SessionConfigSource {
  /**
   * A null from any getter means this source has no value for that setting.
   */
  public Boolean getSessionEnabled();

  public time.Duration getSessionRestartTimeout();

  public Double getSamplingRate();

  public Object flush(kotlin.coroutines.Continuation<? super Unit> $completion);

  public static final class DefaultImpls {
    /**
     * Default for sources with nothing to refresh; it completes at once.
     */
    public static Object flush(SessionConfigSource source, kotlin.coroutines.Continuation<? super Unit> $completion) {
      return Unit.INSTANCE;
    }
  }
}
