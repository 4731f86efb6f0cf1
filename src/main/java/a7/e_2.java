package a7;

import e7.l_2;

import gc.m_2;

/**
 * Rollouts subscriber that holds the user metadata.
 */
public final class e_2 implements h8.a_2 {

    private final l_2 a;

    /**
     * k_2 passes metadata here only after its own null check.
     */
    public e_2(l_2 userMetadata) {
        m_2.f(userMetadata, "userMetadata");
        this.a = userMetadata;
    }
}
