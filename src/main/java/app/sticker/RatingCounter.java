/*
 * Counts successes and failures in the private "AppPreferences" store under "successCount" and
 * "failureCount", both 0 until first incremented. Each increment reads the current value and
 * writes it back plus one.
 */
package app.sticker;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingCounter {
  private static RatingCounter instance;
  private final SharedPreferences prefs;

  public RatingCounter(Context context) {
    prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
  }

  public static synchronized RatingCounter getInstance(Context context) {
    if (instance == null) {
      // The application context keeps the shared instance from holding on to an Activity.
      instance = new RatingCounter(context.getApplicationContext());
    }
    return instance;
  }

  // failure
  public int getFailureCount() {
    return prefs.getInt("failureCount", 0);
  }

  public void incrementFailureCount() {
    int failureCountValue = getFailureCount();
    // apply updates the in-memory value at once, so the next getFailureCount sees it, while the
    // disk write happens in the background.
    prefs.edit().putInt("failureCount", failureCountValue + 1).apply();
  }

  // success
  public int getSuccessCount() {
    return prefs.getInt("successCount", 0);
  }

  public void incrementSuccessCount() {
    int successCountValue = getSuccessCount();
    prefs.edit().putInt("successCount", successCountValue + 1).apply();
  }

}
