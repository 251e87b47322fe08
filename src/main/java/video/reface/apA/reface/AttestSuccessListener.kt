package video.reface.apA.reface

import j0.m.b.f.l.b
import j0.m.b.f.l.c
import j0.m.b.f.o.e

import m0.b.u
import m0.b.b0.e.f.a

class AttestSuccessListener(
  private val emitter: u<String>
) : e<b> {

  override fun onSuccess(result: b?) {
    // A null result or null L0() fails the emitter rather than emitting null.
    if (result != null && (result.a as c).L0() != null) {
      (emitter as a.a_2).b((result.a as c).L0())
    } else {
      (emitter as a.a_2).d(Exception("safetyNet returned null"))
    }
  }
}
