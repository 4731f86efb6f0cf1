package com.google.android.ump;

/** Stand-in for the consent SDK's ConsentRequestParameters (the SDK is not served). */
public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
