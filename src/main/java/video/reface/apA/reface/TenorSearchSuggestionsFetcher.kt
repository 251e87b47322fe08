/*
 * Asks the Tenor API for search suggestions matching the given text on the IO scheduler, then
 * converts the raw reply with TenorSearchSuggestionsMapper. The argument is ignored, and no error
 * mapping or retry happens here.
 */
package video.reface.apA.reface

import android.net.Uri
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import video.reface.apA.tenor.TenorSearchSuggestionsMapper
import video.reface.apA.tenor.TrendingTerms

class TenorSearchSuggestionsFetcher(private val reface: Reface, private val search: String) : Function<Any, Single<TrendingTerms>> {
    override fun apply(connected: Any): Single<TrendingTerms> {
        return with(reface.tenorApi) {
            // Requests at most 50 suggestions per query; the search text is URL-encoded.
            http.get("$base/search_suggestions?q=${Uri.encode(search)}&key=YOUR_TENOR_API_KEY&limit=50")
                .subscribeOn(Schedulers.io())
                .map(TenorSearchSuggestionsMapper(this))
        }
    }
}
