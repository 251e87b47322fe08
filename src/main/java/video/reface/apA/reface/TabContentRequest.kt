package video.reface.apA.reface

import java.util.Locale
import m0.b.a0.h
import m0.b.g0.a

class TabContentRequest(private val fetcher: TabContentFetcher, private val country: String?) : h<Any, Any> {
    override fun apply(o: Any): Any {
        return with(fetcher.reface.api) {
            // Lowercased with Locale.US, so "US" always becomes ?locale=us. A null country drops
            // the query.
            val url = base1 + "/index/layout/tabs/" + fetcher.tabId + if (country != null) "?locale=${country.toLowerCase(Locale.US)}" else ""
            http
                .get(url)
                .s(a.c)
                .m(RefaceApiTabContentMapper(this))
                .let(::mapRefaceErrors)
        }
    }

}
