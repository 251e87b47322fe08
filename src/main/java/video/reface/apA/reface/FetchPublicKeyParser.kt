package video.reface.apA.reface

import m0.b.a0.h
import o0.l.g

object FetchPublicKeyParser : h<Any, Any> {
    override fun apply(o: Any): Any {
        // skips the first line of the key text and joins the remaining lines
        val lines = (o as String)
            .split('\n')
            .drop(1)
        return g.g(lines, 1)
            .joinToString(separator = "")
    }
}
