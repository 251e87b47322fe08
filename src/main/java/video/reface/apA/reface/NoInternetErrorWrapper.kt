package video.reface.apA.reface

import m0.b.a0.h
import m0.b.b0.e.a.g
import video.reface.apA.reface.connection.NoInternetException
import java.net.UnknownHostException

object NoInternetErrorWrapper : h<Any, Any> {
    override fun apply(e: Any): Any {
        e as Throwable
        // The same mapping as NoInternetErrorMapper; other errors keep their original type.
        val error = if (e is UnknownHostException) {
            NoInternetException()
        } else {
            e
        }
        return g(error)
    }
}
