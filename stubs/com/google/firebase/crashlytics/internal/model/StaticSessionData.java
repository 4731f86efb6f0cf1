package com.google.firebase.crashlytics.internal.model;

/** Stand-in for Crashlytics' StaticSessionData (Crashlytics is not served). */
public class StaticSessionData {
}
