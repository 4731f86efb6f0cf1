/*
 * Holds one immutable snapshot of five session settings, each boxed so that null can mean the
 * value was not supplied. Value equality, hashing and toString all cover the same five fields in
 * the same order. Two snapshots with identical fields therefore compare equal and hash alike,
 * which lets callers detect a change or use a snapshot as a map key.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents the configurations used to determine when to begin a new session.
 *
 * <p>The data is a simple container that wraps the set of values.
 */
public final class SessionConfigs {
  /**
   * Every field may be null, so callers must check before unboxing into a primitive.
   */
  private final Boolean sessionEnabled;
  private final Double sessionSamplingRate;
  private final Integer sessionRestartTimeout;
  private final Integer cacheDuration;
  /**
   * Stored exactly as passed in; no unit conversion or validation happens here.
   */
  private final Long cacheUpdatedTime;

  public SessionConfigs(
      Boolean sessionEnabled,
      Double sessionSamplingRate,
      Integer sessionRestartTimeout,
      Integer cacheDuration,
      Long cacheUpdatedTime
  ) {
    this.sessionEnabled = sessionEnabled;
    this.sessionSamplingRate = sessionSamplingRate;
    this.sessionRestartTimeout = sessionRestartTimeout;
    this.cacheDuration = cacheDuration;
    this.cacheUpdatedTime = cacheUpdatedTime;
  }

  public final Integer getCacheDuration() {
    return this.cacheDuration;
  }

  public final Long getCacheUpdatedTime() {
    return this.cacheUpdatedTime;
  }

  public final Boolean getSessionEnabled() {
    return this.sessionEnabled;
  }

  public final Integer getSessionRestartTimeout() {
    return this.sessionRestartTimeout;
  }

  public final Double getSessionSamplingRate() {
    return this.sessionSamplingRate;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof SessionConfigs)) {
      return false;
    } else {
      SessionConfigs that = (SessionConfigs) other;
      // Intrinsics.areEqual is null-safe: two nulls are equal, a null and a value are not, and
      // otherwise equals is used. Doubles therefore follow Double.equals, under which NaN equals
      // NaN but 0.0 and -0.0 differ.
      if (!Intrinsics.areEqual(this.sessionEnabled, that.sessionEnabled)) {
        return false;
      } else if (!Intrinsics.areEqual(this.sessionSamplingRate, that.sessionSamplingRate)) {
        return false;
      } else if (!Intrinsics.areEqual(this.sessionRestartTimeout, that.sessionRestartTimeout)) {
        return false;
      } else if (!Intrinsics.areEqual(this.cacheDuration, that.cacheDuration)) {
        return false;
      } else {
        return Intrinsics.areEqual(this.cacheUpdatedTime, that.cacheUpdatedTime);
      }
    }
  }

  @Override
  public int hashCode() {
    Boolean sessionEnabled = this.sessionEnabled;
    // A null field contributes 0, matching equals, where two nulls count as the same.
    int enabledHash = sessionEnabled == null ? 0 : sessionEnabled.hashCode();
    Double sessionSamplingRate = this.sessionSamplingRate;
    int samplingRateHash;
    if (sessionSamplingRate == null) {
      samplingRateHash = 0;
    } else {
      samplingRateHash = sessionSamplingRate.hashCode();
    }

    Integer sessionRestartTimeout = this.sessionRestartTimeout;
    int restartTimeoutHash;
    if (sessionRestartTimeout == null) {
      restartTimeoutHash = 0;
    } else {
      restartTimeoutHash = sessionRestartTimeout.hashCode();
    }

    Integer cacheDuration = this.cacheDuration;
    int cacheDurationHash;
    if (cacheDuration == null) {
      cacheDurationHash = 0;
    } else {
      cacheDurationHash = cacheDuration.hashCode();
    }

    Long cacheUpdatedTime = this.cacheUpdatedTime;
    int cacheUpdatedTimeHash;
    if (cacheUpdatedTime == null) {
      cacheUpdatedTimeHash = 0;
    } else {
      cacheUpdatedTimeHash = cacheUpdatedTime.hashCode();
    }

    // Combines the five hashes with a multiplier of 31. For example, only sessionEnabled = true
    // (hash 1231) gives 1231 × 31^4 = 1,136,854,351, and all fields null gives 0. Larger sums wrap
    // around in int arithmetic, which only affects the spread of hashes.
    return (((enabledHash * 31 + samplingRateHash) * 31 + restartTimeoutHash) * 31 + cacheDurationHash) * 31 + cacheUpdatedTimeHash;
  }

  @Override
  public String toString() {
    // Null fields print as the word null, so an unset value is visible in logs.
    return "SessionConfigs(sessionEnabled=" + this.sessionEnabled + ", sessionSamplingRate=" + this.sessionSamplingRate + ", sessionRestartTimeout=" + this.sessionRestartTimeout + ", cacheDuration=" + this.cacheDuration + ", cacheUpdatedTime=" + this.cacheUpdatedTime + ')';
  }
}
