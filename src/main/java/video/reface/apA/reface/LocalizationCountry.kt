package video.reface.apA.reface

import m0.b.a0.h
import java.util.Locale

object LocalizationCountry : h<Any, Any> {
    override fun apply(p0: Any): Any {
        p0 as Localization
        // A null or "zz" country falls back to the device locale's country.
        if (p0.country == null || p0.country == "zz") {
            return Locale.getDefault().country
        }
        return p0.country
    }
}
