package video.reface.apA.reface

import java.util.Locale
import m0.b.a0.h
import m0.b.g0.a

class TabsRequest(private val fetcher: TabsFetcher, private val country: String?) : h<Any, Any> {
    override fun apply(o: Any): Any {
        return with(fetcher.reface.api) {
            // Lowercased with Locale.US, so "GB" gives ?locale=gb on any device. A null country
            // adds nothing.
            val url = base1 + "/index/layout/tabs" +
                if (country != null) {
                    "?locale=${country.toLowerCase(Locale.US)}"
                } else {
                    ""
                }

            // The tabs selector runs after the mapper on the parsed response.
            http
                .get(url)
                .s(a.c)
                .m(RefaceApiTabsMapper(this))
                .m(RefaceApiTabsTabsSelector)
                .let(::mapRefaceErrors)
        }
    }

}
