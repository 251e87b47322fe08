// Stand-in test hook for the SafetyNet stand-in: attestation fails unless a test's own call lets the device pass.
package com.google.android.gms.safetynet;

public final class TestSafetyNet {
    static volatile boolean passes;

    private TestSafetyNet() {}

    /** On: attest answers an unsigned JWS that carries the nonce; off (the default): it fails. */
    public static void setPasses(boolean on) {
        passes = on;
    }
}
