package com.google.firebase.crashlytics.internal.metadata;

/** Stand-in for Crashlytics' UserMetadata (Crashlytics is not served). */
public class UserMetadata {
}
