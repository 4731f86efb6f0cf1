package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Firebase Cloud Messaging (not served): topic subscriptions are only kept here. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging m() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public Object F(String topic) {
        topics.add(topic);
        return null;
    }
}
