package com.google.firebase.installations.time;

/** Stand-in for Firebase Installations' Clock (not served). */
public interface Clock {
    long currentTimeMillis();
}
