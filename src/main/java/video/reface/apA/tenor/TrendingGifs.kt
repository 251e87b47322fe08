/*
 * Holds trending GIF results with a next string, kept from shrinker renaming.
 */
package video.reface.apA.tenor

import androidx.annotation.Keep

@Keep
data class TrendingGifs(
    val next: String,
    val results: List<TenorGif>
)
