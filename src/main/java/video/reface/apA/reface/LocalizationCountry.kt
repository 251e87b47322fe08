package video.reface.apA.reface

import io.reactivex.functions.Function
import java.util.Locale

object LocalizationCountry : Function<Localization, String> {
    override fun apply(p0: Localization): String {
        p0 as Localization
        // A null or "zz" country falls back to the device locale's country.
        if (p0.country == null || p0.country == "zz") {
            return Locale.getDefault().country
        }
        return p0.country
    }
}
