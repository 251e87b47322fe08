/*
 * Builds a Single that fetches one page of a collection's layout items and parses them with the
 * token of the given item type.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import video.reface.apA.reface.entity.HomeCollectionItemType
import video.reface.apA.reface.entity.ICollectionItem

class CollectionMapper(
    val reface: Reface,
    val collectionId: Long,
    val page: Int,
    val type: HomeCollectionItemType
) : Function<Any, Single<List<ICollectionItem>>> {
    override fun apply(connected: Any): Single<List<ICollectionItem>> {
        // The input is only cast to Boolean; its value does not change the request.
        connected as Boolean
        val api = reface.api
        // For example, collectionId 7 and page 2 give baseV1 followed by
        // /index/layout/collection/7?p=2.
        val url = "${api.baseV1}/index/layout/collection/$collectionId?p=$page"
        val single = api.http
            .get(url)
            .subscribeOn(Schedulers.io())
            .map { RefaceApi.gson.fromJson<List<ICollectionItem>>(it, type.typeToken) }
        // No auth headers are sent, and errors pass through mapRefaceErrors without any retry.
        return api.mapRefaceErrors(single)
    }
}
