/*
 * Reads the app's manifest meta-data bundle once, in the constructor, and keeps it for the
 * object's lifetime. Each getter looks up one fixed key and returns null when that key is absent,
 * so a caller can tell "not set" apart from a real value and fall back to another source.
 */
package app.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

/**
 * Reads configurations from the Application's meta-data block.
 *
 * <p>Conforms to the SessionConfigSource interface.
 *
 * <p>flush() for this source is a no-op, as the configurations never change and therefore there's
 * nothing to refresh.
 */
public final class MetaDataSessionConfigs implements SessionConfigSource {
  private static final Marker Companion = new Marker(null);
  /**
   * Never null. An app with no meta-data gets Bundle.EMPTY, so every getter then returns null.
   */
  private final Bundle metaData;

  public MetaDataSessionConfigs(Context context) {
    try {
      Intrinsics.checkNotNullParameter(context, "context");
      Bundle bundle = context
                      .getPackageManager()
                      .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                      .metaData;
      if (bundle == null) {
        bundle = Bundle.EMPTY;
      }

      this.metaData = bundle;
    } catch (Throwable e) {
      // getApplicationInfo declares the checked NameNotFoundException; sneakyThrow rethrows it, or
      // any other failure, unchanged and without wrapping.
      throw sneakyThrow(e);
    }
  }

  @Override
  public Boolean getSessionEnabled() {
    Boolean enabled;
    // containsKey keeps a missing key apart from false. If the key holds a non-boolean value,
    // Bundle.getBoolean yields false.
    if (this.metaData.containsKey("firebase_sessions_enabled")) {
      enabled = this.metaData.getBoolean("firebase_sessions_enabled");
    } else {
      enabled = null;
    }

    return enabled;
  }

  @Override
  public time.Duration getSessionRestartTimeout() {
    time.Duration timeout;
    if (this.metaData.containsKey("firebase_sessions_sessions_restart_timeout")) {
      // The stored value is a whole number of seconds, so 1800 becomes a Duration of 1800 seconds
      // (30 minutes). A non-int value under this key reads as 0.
      time.DurationUnit unit = time.DurationUnit.SECONDS;
      int seconds =
          this.metaData.getInt("firebase_sessions_sessions_restart_timeout");
      timeout = time.Duration.box(time.DurationKt.toDuration(seconds, unit));
    } else {
      timeout = null;
    }

    return timeout;
  }

  @Override
  public Object flush(kotlin.coroutines.Continuation<? super Unit> $completion) {
    // DefaultImpls.flush returns Unit.INSTANCE directly, so this call never suspends.
    return DefaultImpls.flush(this, $completion);
  }

  @Override
  public Double getSamplingRate() {
    Double samplingRate;
    // As with the other keys, a value of another type makes getDouble return 0.0 rather than null.
    if (this.metaData.containsKey("firebase_sessions_sampling_rate")) {
      samplingRate = this.metaData.getDouble("firebase_sessions_sampling_rate");
    } else {
      samplingRate = null;
    }

    return samplingRate;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static final class Marker {
    private Marker() {
    }

    public Marker(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
