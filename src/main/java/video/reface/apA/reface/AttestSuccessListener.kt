package video.reface.apA.reface

import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnSuccessListener

import io.reactivex.SingleEmitter

class AttestSuccessListener(
  private val emitter: SingleEmitter<String>
) : OnSuccessListener<SafetyNetApi.AttestationResponse> {

  override fun onSuccess(result: SafetyNetApi.AttestationResponse?) {
    // A null result or null jwsResult fails the emitter rather than emitting null.
    if (result != null && result.jwsResult != null) {
      emitter.onSuccess(result.jwsResult)
    } else {
      emitter.onError(Exception("safetyNet returned null"))
    }
  }
}
