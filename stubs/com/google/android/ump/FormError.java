package com.google.android.ump;

/** Stand-in for the consent SDK's FormError (the SDK is not served). */
public class FormError {
    public final String message;

    public FormError(String message) {
        this.message = message;
    }
}
