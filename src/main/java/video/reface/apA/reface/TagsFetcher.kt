package video.reface.apA.reface

import m0.b.a0.h
import m0.b.g0.a

class TagsFetcher(private val reface: Reface) : h<Any, Any> {
    override fun apply(o: Any): Any {
        // Ignores its input; unlike the tab requests, no locale is sent.
        return with(reface.api) {

            http
                .get("$base1/tag-list")
                .s(a.c)
                .m(RefaceApiTagsListMapper(this))
                .let(::mapRefaceErrors)
        }
    }

}
