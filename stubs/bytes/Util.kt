// Stand-in for the okio helpers bytes/ calls (internal to the served okio).
package bytes

import java.util.logging.Logger

val logger: Logger = Logger.getLogger("bytes")

fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) return false
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/** The index of the segment that holds byte pos: the first whose cumulative end is past pos. */
internal fun SegmentedByteString.segment(pos: Int): Int {
    val i = directory.binarySearch(pos + 1, 0, segments.size)
    return if (i >= 0) i else i.inv()
}

/** Android throws an AssertionError, caused by the OS error, when getsockname fails on a closed socket. */
fun AssertionError.isAndroidGetsocknameError(): Boolean =
    cause != null && message?.contains("getsockname failed") == true
