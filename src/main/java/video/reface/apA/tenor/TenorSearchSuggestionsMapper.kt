/*
 * Parses a Tenor JSON response into TrendingTerms with the API's shared Gson.
 */
package video.reface.apA.tenor

import io.reactivex.functions.Function

class TenorSearchSuggestionsMapper(private val api: TenorApi) : Function<String, TrendingTerms> {
    override fun apply(json: String): TrendingTerms = api.gson.fromJson(json, TrendingTerms::class.java)
}
