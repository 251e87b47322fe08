/*
 * Only reports a failed suggestions request; tenorTagsSuggestion is left unchanged, so observers
 * receive no Failure.
 */
package video.reface.apA.search

import io.reactivex.functions.Consumer
import video.reface.apA.sentryError

internal class TenorSuggestionsErrorConsumer(private val model: SearchViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        sentryError(model.javaClass.simpleName, "cannot load loadTenorSuggestions",
                throwable)
    }
}
