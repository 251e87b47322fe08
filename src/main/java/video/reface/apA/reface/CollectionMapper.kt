package video.reface.apA.reface

import m0.b.a0.h
import m0.b.g0.a
import video.reface.apA.reface.entity.HomeCollectionItemType

class CollectionMapper(
    val reface: Reface,
    val collectionId: Long,
    val page: Int,
    val type: HomeCollectionItemType
) : h<Any, Any> {
    override fun apply(o: Any): Any {
        // The Boolean is only cast, never read; the request uses only constructor arguments.
        o as Boolean
        val api = reface.api
        // Collection 7, page 2 gives ".../collection/7?p=2".
        val url = "${api.base1}/index/layout/collection/$collectionId?p=$page"
        val single = api.http
            .get(url)
            .s(a.c)
            .m(`RefaceApi$collection$1`(type))
        return api.mapRefaceErrors(single)
    }
}
