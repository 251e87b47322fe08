/*
 * Handles an error by ignoring the throwable and returning the default locale's country code.
 */
package video.reface.apA.reface

import io.reactivex.functions.Function
import java.util.Locale

object LocalizationFallbackCountry : Function<Throwable, String> {
    override fun apply(error: Throwable): String {
        return Locale.getDefault().country
    }
}
