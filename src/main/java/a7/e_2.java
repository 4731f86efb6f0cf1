package a7;

import e7.l_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Rollouts subscriber that holds the user metadata.
 */
public final class e_2 implements h8.a_2 {

    private final l_2 a;

    /**
     * k_2 passes metadata here only after its own null check.
     */
    public e_2(l_2 userMetadata) {
        Intrinsics.checkNotNullParameter(userMetadata, "userMetadata");
        this.a = userMetadata;
    }
}
