// Stand-in for Google Play services SafetyNet, which needs Play services (not here): attestation fails at once.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
