package video.reface.apA.reface

import m0.b.a0.h
import m0.b.g0.a
import video.reface.apA.tenor.TenorSearchSuggestionsMapper

class TenorSearchSuggestionsFetcher(private val reface: Reface, private val search: String) : h<Any, Any> {
    override fun apply(o: Any): Any {
        return with(reface.tenorApi) {
            // Requests at most 50 suggestions per query; the search text goes into the URL as
            // given.
            http.get("https://api.tenor.com/v1/search_suggestions?q=$search&key=YOUR_TENOR_API_KEY&limit=50")
                .s(a.c)
                .m(TenorSearchSuggestionsMapper(this))
        }
    }
}
