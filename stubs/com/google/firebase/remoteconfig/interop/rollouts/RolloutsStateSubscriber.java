package com.google.firebase.remoteconfig.interop.rollouts;

/** Stand-in for Firebase Remote Config's RolloutsStateSubscriber (not served). */
public interface RolloutsStateSubscriber {
}
