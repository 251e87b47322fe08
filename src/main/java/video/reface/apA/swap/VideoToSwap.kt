package video.reface.apA.swap

import video.reface.apA.reface.Person

/**
 * Each mapForSwap value holds the face ids for one person.
 */
data class VideoToSwap(val videoId: String, val persons: List<Person>, val mapForSwap: Map<String, Array<String>>) : ObjectToSwap
