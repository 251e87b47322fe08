package video.reface.apA.reface

import com.google.android.gms.common.api.internal.BasePendingResult

import j0.m.b.f.f.g.a
import j0.m.b.f.f.g.b
import j0.m.b.f.f.g.c
import j0.m.b.f.f.i.s
import j0.m.b.f.i.k.k
import j0.m.b.f.i.k.m
import j0.m.b.f.l.d
import j0.m.b.f.o.h

import java.util.concurrent.Executor

import m0.b.u
import m0.b.w

class AttestSubscriber(
  private val rx: SafetyNetRx,
  private val nonce: ByteArray,
) : w<String> {

  /**
   * Each subscribe call issues a new attestation request with this instance's nonce and API key.
   */
  override fun subscribe(e: u<String>) {
    val context = rx.context
    val apiClientKey: a.g<m> = j0.m.b.f.l.a.a
    val client: b = d(context)
    val apiKey = rx.apiKey
    val apiClient: c = client.g
    val result: BasePendingResult<*> = apiClient.a(k(apiClient, nonce, apiKey))
    val response = j0.m.b.f.l.b()
    val resultConverter = j0.m.b.f.f.i.u(response)
    val statusConverter = j0.m.b.f.f.i.k.a
    val taskSource = h<j0.m.b.f.l.b>()
    // Completes the task once the pending attestation result arrives
    result.a(s(result, taskSource, resultConverter, statusConverter))
    val task = taskSource.a_4
    val executor: Executor = j0.m.b.f.o.i.a
    // Both listeners report to the same emitter, so a subscriber gets either the attestation
    // string or an error.
    task.g(executor, AttestSuccessListener(e))
    task.e(executor, AttestFailureListener(e))
  }
}
