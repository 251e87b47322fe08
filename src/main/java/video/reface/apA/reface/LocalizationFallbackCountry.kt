package video.reface.apA.reface

import m0.b.a0.h
import java.util.Locale

object LocalizationFallbackCountry : h<Any, Any> {
    override fun apply(it: Any): Any {
        it as Throwable

        // Any error, whatever its type, yields the device locale's country instead of failing.
        return Locale.getDefault().country
    }
}
