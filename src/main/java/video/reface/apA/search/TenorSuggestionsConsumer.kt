/*
 * Posts the terms from a Tenor suggestions response to SearchViewModel.tenorTagsSuggestion as a
 * Success.
 */
package video.reface.apA.search

import io.reactivex.functions.Consumer
import video.reface.apA.tenor.TrendingTerms
import video.reface.apA.util.LiveResult

internal class TenorSuggestionsConsumer(private val model: SearchViewModel) :
    Consumer<TrendingTerms> {
    override fun accept(trendingTerms: TrendingTerms) {
        model.tenorTagsSuggestion.postValue(LiveResult.Success(trendingTerms.results))
    }
}
