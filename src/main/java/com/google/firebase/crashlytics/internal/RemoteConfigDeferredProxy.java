/*
 * Wires Crashlytics user metadata into Remote Config rollouts: setupListener wraps the metadata in
 * a CrashlyticsRemoteConfigListener and, once the interop component is available, registers it
 * under the "firebase" key.
 */
package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;

/**
 * Registers a rollouts subscriber once the deferred component is available. Calls without user
 * metadata are ignored.
 */
public class RemoteConfigDeferredProxy {
  private final Deferred<FirebaseRemoteConfigInterop> remoteConfigInteropDeferred;

  public RemoteConfigDeferredProxy(Deferred<FirebaseRemoteConfigInterop> rolloutsProvider) {
    this.remoteConfigInteropDeferred = rolloutsProvider;
  }

  private static void registerSubscriber(
      CrashlyticsRemoteConfigListener holder, Provider<FirebaseRemoteConfigInterop> rolloutsInteropProvider) {
    rolloutsInteropProvider.get().registerRolloutsStateSubscriber("firebase", holder);
    Logger.getLogger().d("Registering RemoteConfig Rollouts subscriber");
  }


  public void setupListener(UserMetadata metadata) {
    // A null metadata is only logged as a warning, so no listener is created or registered.
    if (metadata == null) {
      Logger.getLogger().w("Didn't successfully register with UserMetadata for rollouts listener");

      return;
    }

    final CrashlyticsRemoteConfigListener holder = new CrashlyticsRemoteConfigListener(metadata);
    // Registration waits on the Deferred, so calling setupListener before the interop exists still
    // registers it later.
    remoteConfigInteropDeferred.whenAvailable(
        rolloutsInteropProvider -> registerSubscriber(holder, rolloutsInteropProvider));
  }
}
