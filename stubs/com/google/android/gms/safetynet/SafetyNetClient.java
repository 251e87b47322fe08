// Stand-in for Google Play services SafetyNet, which needs Play services (not here): attestation fails at once
// (a test may let it pass: TestSafetyNet).
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Base64;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SafetyNetClient {
    /** No Play services to attest with: the task fails as a missing API connection does (but after TestSafetyNet.setPasses). */
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (TestSafetyNet.passes) {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String payload = "{\"nonce\":\"" + Base64.getEncoder().encodeToString(nonce) + "\",\"timestampMs\":"
                + System.currentTimeMillis() + ",\"ctsProfileMatch\":true,\"basicIntegrity\":true}";
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(b64.encodeToString("{\"alg\":\"none\"}".getBytes(UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(UTF_8)) + "."));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Play services not available")));
    }
}
