package video.reface.apA.swap

import video.reface.apA.reface.Person

/**
 * Each mapForSwap value is an array whose entries may be null.
 */
data class VideoToSwap(val videoId: String, val persons: List<Person>, val mapForSwap: Map<String, Array<String?>>) : ObjectToSwap
