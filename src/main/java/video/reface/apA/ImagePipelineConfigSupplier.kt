/*
 * Gives Fresco's bitmap memory cache fixed limits: 100,000,000 bytes and 600 entries, with the
 * three middle constructor arguments unbounded at Int.MAX_VALUE and five minutes in milliseconds
 * (300,000) passed last.
 */
package video.reface.apA

import com.facebook.common.internal.Supplier
import com.facebook.imagepipeline.cache.MemoryCacheParams
import java.util.concurrent.TimeUnit

object ImagePipelineConfigSupplier : Supplier<MemoryCacheParams> {

    override fun get(): MemoryCacheParams {
        val memoryCacheMaxBytes = 100_000_000
        val memoryCacheMaxEntries = 600
        val memoryCacheMaxEntriesEvict = Int.MAX_VALUE
        val memoryCacheMaxCacheSize = Int.MAX_VALUE
        val memoryCacheTTL = TimeUnit.MINUTES.toMillis(5)
        return MemoryCacheParams(
            memoryCacheMaxBytes,
            memoryCacheMaxEntries,
            memoryCacheMaxEntriesEvict,
            memoryCacheMaxCacheSize,
            memoryCacheMaxCacheSize,
            memoryCacheTTL
        )
    }
}
