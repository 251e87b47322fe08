/*
 * Picks a country code from a Localization and falls back to the default locale's country when the
 * value is null or "zz".
 */
package video.reface.apA.reface

import io.reactivex.functions.Function
import java.util.Locale

object LocalizationCountry : Function<Localization, String> {
    override fun apply(localization: Localization): String {
        if (localization.country == null || localization.country == "zz") {
            return Locale.getDefault().country
        }
        return localization.country
    }
}
