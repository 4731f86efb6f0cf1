package app.session;

import kotlin.jvm.functions.Function2;

import java.util.Map;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * Interface for making a configuration request for sessions.
 *
 * <p>The response is passed to the JSON callback on success, or a message to the string callback
 * on failure.
 */
public interface RemoteSessionFetcher {
  /**
   * Only one of onSuccess and onFailure is expected to run; the options map is passed through as
   * given.
   */
  public Object fetch(
      Map<String, String> options,
      Function2<? super JSONObject, ? super kotlin.coroutines.Continuation<? super Unit>, ? extends Object> onSuccess,
      Function2<? super String, ? super kotlin.coroutines.Continuation<? super Unit>, ? extends Object> onFailure,
      kotlin.coroutines.Continuation<? super Unit> $completion);
}
