package app.session;

import fc.p_2;

import java.util.Map;

import org.json.JSONObject;

import tb.v_2;

/**
 * Interface for making a configuration request for sessions.
 *
 * <p>The response is passed to the JSON callback on success, or a message to the string callback
 * on failure.
 */
public interface RemoteSessionFetcher {
  public Object fetch(
      Map<String, String> options,
      p_2<? super JSONObject, ? super xb.d_2<? super v_2>, ? extends Object> onSuccess,
      p_2<? super String, ? super xb.d_2<? super v_2>, ? extends Object> onFailure,
      xb.d_2<? super v_2> $completion);
}
