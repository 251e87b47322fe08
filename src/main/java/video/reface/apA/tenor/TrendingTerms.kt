/*
 * Holds trending search terms as plain strings, kept from shrinker renaming.
 */
package video.reface.apA.tenor

import androidx.annotation.Keep

@Keep
data class TrendingTerms(
    val results: List<String>
)
