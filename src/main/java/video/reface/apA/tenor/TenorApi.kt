package video.reface.apA.tenor

import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import video.reface.apA.util.RxHttp

/**
 * Tenor's v1 API. The system property tenor.base.url points it at another server.
 */
class TenorApi {
    val base: String = System.getProperty("tenor.base.url", "https://api.tenor.com/v1")
    val http = RxHttp()
    val gson = Gson()

    // pos is the cursor of the page: "" for the first one, then the last response's next.
    fun tenorTrendingGifs(pos: String): Single<TrendingGifs> {
        return http.get("$base/trending?key=YOUR_TENOR_API_KEY&pos=$pos")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, TrendingGifs::class.java) }
    }
}
