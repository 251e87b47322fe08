/*
 * Groups the deferred results of a swap: a wait value and three output files.
 */
package video.reface.apA.swap

import io.reactivex.Single
import java.io.File

data class SwappedFiles(
    val timeToWaitMp4: Single<Int>,
    val mp4: Single<File>,
    val mp4Story: Single<File>,
    val gif: Single<File>
)
