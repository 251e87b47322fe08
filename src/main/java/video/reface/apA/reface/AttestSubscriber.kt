/*
 * Turns one SafetyNet attestation of the given nonce into a Single of the returned string. Every
 * subscription starts a new attestation. The success and failure listeners share one emitter.
 */
package video.reface.apA.reface

import com.google.android.gms.safetynet.SafetyNet

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class AttestSubscriber(
  private val rx: SafetyNetRx,
  private val nonce: ByteArray,
) : SingleOnSubscribe<String> {

  override fun subscribe(emitter: SingleEmitter<String>) {
    val context = rx.context
    val apiKey = rx.apiKey
    val task = SafetyNet.getClient(context).attest(nonce, apiKey)
    task.addOnSuccessListener(AttestSuccessListener(emitter))
    task.addOnFailureListener(AttestFailureListener(emitter))
  }
}
