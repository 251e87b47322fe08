package video.reface.apA

import com.danikula.videocache.HttpProxyCacheServer
import com.github.davidmoten.rx2.Bytes
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Callable

class WarmUp(val refaceApp: RefaceApp) {

    // Reads the whole url through the cache proxy so the cache server stores it
    internal fun cacheUrl(
        httpCache: HttpProxyCacheServer,
        url: String
    ) {
        // Nothing is fetched when the url is cached already; otherwise its proxy url is read.
        if (!httpCache.isCached(url)) {
            val proxyUrl = httpCache.getProxyUrl(url)
            // The third argument closes the opened stream.
            val download = Flowable.using(
                Callable<InputStream> { FirebasePerfUrlConnection.openStream(URL(proxyUrl)) },
                Function<InputStream, Flowable<ByteArray>> { stream -> Bytes.from(stream, 8192) },
                Consumer<InputStream> { it.close() },
                true
            )
            val flowable: Flowable<ByteArray> = download.subscribeOn(Schedulers.io())
            // The bytes themselves are discarded; only reading them through the proxy url matters.
            flowable.subscribe(
                Consumer<ByteArray> { },
                // Download errors are ignored
                Consumer<Throwable> { }
            )
        }
    }

    companion object {
        @JvmField
        val TAG: String = WarmUp::class.java.simpleName
    }
}
