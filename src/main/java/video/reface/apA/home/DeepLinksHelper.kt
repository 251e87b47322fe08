package video.reface.apA.home

import java.util.regex.Pattern

object DeepLinksHelper {

    // Returns the first capture group of the first match, or null when there is none
    @JvmStatic
    fun findLinkValue(link: String, pattern: String): String? {
        val nativePattern = Pattern.compile(pattern)
        val matcher = nativePattern.matcher(link)
        // Null also when the pattern has no capture group; a group that did not take part gives an
        // empty string.
        return if (matcher.find(0)) {
            (0..matcher.groupCount()).map { matcher.group(it) ?: "" }.getOrNull(1)
        } else {
            null
        }
    }
}
