/*
 * Fails a Single when a Play services task fails. An ApiException is rewrapped so the message
 * carries its status code name. Other exceptions pass through unchanged.
 */
package video.reface.apA.reface

import com.google.android.gms.common.api.ApiException

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.OnFailureListener

import io.reactivex.SingleEmitter

class AttestFailureListener(
  private val emitter: SingleEmitter<String>
) : OnFailureListener {

  override fun onFailure(err: Exception) {
    if (err is ApiException) {
      // The original ApiException stays attached as the cause, so its stack trace is kept.
      val errCode = CommonStatusCodes.getStatusCodeString(err.statusCode)
      val exception = Exception("Error: $errCode: ${err.message}", err)
      emitter.onError(exception)
    } else {
      emitter.onError(err)
    }
  }
}
