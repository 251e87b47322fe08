/*
 * Describes one image swap: the image id, its persons and the map passed to swapImage.
 */
package video.reface.apA.swap

import video.reface.apA.reface.Person

data class ImageToSwap(
    val imageId: String,
    val persons: List<Person>,
    val mapForSwap: Map<String, Array<String>>
) : ObjectToSwap
