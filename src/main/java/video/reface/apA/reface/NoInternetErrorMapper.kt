package video.reface.apA.reface

import m0.b.a0.h
import m0.b.b0.b.a
import video.reface.apA.reface.connection.NoInternetException
import java.net.UnknownHostException

object NoInternetErrorMapper : h<Any, Any> {
    override fun apply(e: Any): Any {
        e as Throwable
        // Only UnknownHostException becomes NoInternetException; other network errors pass through
        // unchanged.
        val err = if (e is UnknownHostException) {
            NoInternetException()
        } else {
            e
        }
        val errorSupplier = a.i(err)
        return m0.b.b0.e.f.i(errorSupplier)
    }
}
