package video.reface.apA.reface

/** A swap is either done (path of the result) or still running (poll checkStatus with swapId). */
sealed class SwapResult {
    data class Ready(val path: String) : SwapResult()
    data class Processing(val timeToWait: Int, val swapId: String) : SwapResult()
}
