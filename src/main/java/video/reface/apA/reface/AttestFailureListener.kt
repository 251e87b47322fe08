package video.reface.apA.reface

import com.google.android.gms.common.api.ApiException

import j0.m.b.f.c.a
import j0.m.b.f.o.d

import m0.b.u

class AttestFailureListener(
  private val emitter: u<String>
) : d {

  override fun onFailure(err: Exception) {
    // An ApiException gets its status code prefixed to the message, and the original is kept as
    // cause.
    if (err is ApiException) {
      val errCode = a.O(err.a.b)
      val exception = Exception("Error: $errCode: ${err.message}", err)
      (emitter as m0.b.b0.e.f.a.a_2).d(exception)
    } else {
      (emitter as m0.b.b0.e.f.a.a_2).d(err)
    }
  }
}
