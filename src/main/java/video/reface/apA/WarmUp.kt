package video.reface.apA

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import j0.i.a.f
import j0.l.a.a.a
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Callable
import m0.b.b0.e.b.g0_2
import m0.b.b0.e.b.j0_2
import m0.b.b0.e.b.p
import m0.b.b0.e.b.q
import m0.b.b0.e.b.r
import m0.b.b0.e.b.v
import m0.b.b0.h.c

class WarmUp(val refaceApp: RefaceApp) {

    // Reads the whole url through the cache proxy so the cache server stores it
    internal fun cacheUrl(
        httpCache: f,
        url: String
    ) {
        // Nothing is fetched when httpCache.e(url) is true; otherwise the url from httpCache.c is
        // read.
        if (!httpCache.e(url)) {
            val proxyUrl = httpCache.c(url)
            // The third argument closes the opened stream.
            val download = j0_2(
                Callable<InputStream> { FirebasePerfUrlConnection.openStream(URL(proxyUrl)) },
                m0.b.a0.h<InputStream, p<ByteArray, Any>> { stream ->
                    p(m0.b.b0.b.a.h, r(a(8192, stream)), m0.b.b0.b.a.d)
                },
                m0.b.a0.f<InputStream> { it.close() },
                true
            )
            val flowable: m0.b.h<ByteArray> = v(g0_2(download, m0.b.g0.a.c, true))
            val subscriber = c<ByteArray>(
                m0.b.a0.f<ByteArray> { },
                // Download errors are ignored
                m0.b.a0.f<Throwable> { },
                m0.b.b0.b.a.c,
                q.INSTANCE
            )
            // The bytes themselves are discarded; only reading them through the proxy url matters.
            flowable.n(subscriber)
        }
    }

    companion object {
        @JvmField
        val TAG: String = WarmUp::class.java.simpleName
    }
}
