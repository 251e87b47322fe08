package video.reface.apA.reface

import m0.b.a0.h
import java.util.concurrent.TimeUnit

object LocalizationTimeout : h<Any, Any> {
    override fun apply(p0: Any): Any {
        // Input must be an m0.b.h; other types throw ClassCastException before 1000 ms is used.
        return (p0 as m0.b.h<*>)
            .h(1000L, TimeUnit.MILLISECONDS)
    }
}
