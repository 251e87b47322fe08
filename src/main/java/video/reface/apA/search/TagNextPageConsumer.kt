/*
 * Takes a page from TagViewModel.loadNextPage and posts it to tenorGifs, moving position to the
 * page's next cursor.
 */
package video.reface.apA.search

import io.reactivex.functions.Consumer
import video.reface.apA.tenor.TrendingGifs
import video.reface.apA.util.LiveResult

internal class TagNextPageConsumer(private val model: TagViewModel) : Consumer<TrendingGifs> {
    override fun accept(trendingGifs: TrendingGifs) {
        // Position "0" means there are no further pages: post an empty result
        if (model.position == "0") {
            model.tenorGifs.postValue(LiveResult.Success(TrendingGifs("", emptyList())))
            return
        }

        // The cursor moves on only when a page arrives; a failed request leaves it unchanged, so a
        // retry fetches the same page.
        model.position = trendingGifs.next
        model.tenorGifs.postValue(LiveResult.Success(trendingGifs))
    }
}
