package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

import kotlin.jvm.internal.Intrinsics;

/**
 * Rollouts subscriber that holds the user metadata.
 */
public final class CrashlyticsRemoteConfigListener implements RolloutsStateSubscriber {

    /**
     * The constructor rejects null, so this field is never null.
     */
    private final UserMetadata userMetadata;

    /**
     * RemoteConfigDeferredProxy passes metadata here only after its own null check.
     */
    public CrashlyticsRemoteConfigListener(UserMetadata userMetadata) {
        // Throws on a null userMetadata, naming the parameter in the message.
        Intrinsics.checkNotNullParameter(userMetadata, "userMetadata");
        this.userMetadata = userMetadata;
    }
}
