/*
 * Presents a chain of byte arrays as one immutable ByteString without joining them. Each logical
 * position is mapped through directory: the cumulative end offsets pick the segment, and the
 * stored start indices locate the bytes inside its array. Comparing, hashing, digesting and
 * writing walk the segments in place, while utf8, base64, toString and toAsciiLowercase first copy
 * everything into a plain ByteString through joinedBytes.
 */
package bytes

import java.security.MessageDigest
import kotlin.math.min

/**
 * The parent gets ByteString.EMPTY.data, so its own array holds nothing and every read has to go
 * through the overrides here.
 */
internal class SegmentedByteString internal constructor(
    @Transient internal val segments: Array<ByteArray>,

    /**
     * The first `segments.size` entries hold the cumulative byte count at the end of each
     * segment; the entries after them hold where each segment starts in its byte array.
     */
    @Transient internal val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        // Both ranges must fit: with size 8, offset 6 and byteCount 3 fail because 6 > 8 - 3. A
        // byteCount of zero passes, skips the loop and returns true.
        if (offset < 0 || offset > size - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }
        var offset = offset
        var otherOffset = otherOffset
        var byteCount = byteCount
        val segment0 = segment(offset)

        var s = segment0
        while (byteCount > 0) {
            val segmentPos = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentPos
            // stepSize is the part of the range left in segment s. With segments of 3 and 5 bytes
            // starting at array indices 0 and 2, directory is [3, 8, 0, 2], and offset 2 with
            // byteCount 4 compares 1 byte at index 2 of segment 0, then 3 bytes from index 2 of
            // segment 1.
            val stepSize = min(byteCount, segmentSize + segmentPos - offset)
            val segmentStart = directory[segments.size + s]

            if (!arrayRangeEquals(
                    segments[s], segmentStart + (offset - segmentPos), other, otherOffset, stepSize)) {
                return false
            }

            offset += stepSize
            otherOffset += stepSize
            byteCount -= stepSize
            s += 1
        }
        return true
    }

    override fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean {
        // Only this string's bounds are checked here; the other string's bounds are left to its
        // own rangeEquals, called once per step.
        if (offset < 0 || offset > size - byteCount) {
            return false
        }
        var offset = offset
        var otherOffset = otherOffset
        var byteCount = byteCount
        val segment0 = segment(offset)

        var s = segment0
        while (byteCount > 0) {
            val segmentPos = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentPos
            val stepSize = min(byteCount, segmentSize + segmentPos - offset)
            val segmentStart = directory[segments.size + s]

            if (!other.rangeEquals(
                    otherOffset, segments[s], segmentStart + (offset - segmentPos), stepSize)) {
                return false
            }

            offset += stepSize
            otherOffset += stepSize
            byteCount -= stepSize
            s += 1
        }
        return true
    }

    override fun toAsciiLowercase(): ByteString = toByteString().toAsciiLowercase()

    override fun getByte(pos: Int): Byte {
        checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
        val segmentPos = segment(pos)
        val segmentOffset = if (segmentPos == 0) 0 else directory[segmentPos - 1]
        // segmentSize here holds the segment's start index in its array, and segmentOffset its
        // first logical position; with directory [3, 8, 0, 2], pos 5 in segment 1 reads index 5 -
        // 3 + 2 = 4.
        val segmentSize = directory[segments.size + segmentPos]
        return segments[segmentPos][pos - segmentOffset + segmentSize]
    }

    override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        val totalByteCount = byteCount
        var offset = offset
        var byteCount = byteCount
        val segment0 = segment(offset)

        var s = segment0
        while (byteCount > 0) {
            val segmentPos = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentPos
            val stepSize = min(byteCount, segmentSize + segmentPos - offset)
            val segmentStart = directory[segments.size + s]

            val segment = Segment(
                segments[s],
                segmentStart + (offset - segmentPos),
                segmentStart + (offset - segmentPos) + stepSize,
                true,
                false)
            // An empty buffer takes this segment as head, linked to itself both ways; otherwise it
            // is pushed onto head.prev, the tail of the circular list.
            if (buffer.head == null) {
                segment.prev = segment
                segment.next = segment.prev
                buffer.head = segment.next
            } else {
                buffer.head!!.prev!!.push(segment)
            }

            offset += stepSize
            byteCount -= stepSize
            s += 1
        }

        buffer.size += totalByteCount.toLong()
    }

    override fun utf8(): String = toByteString().utf8()

    override fun base64(): String = toByteString().base64()

    /**
     * Feeding each segment's slice in order gives the digest of the joined bytes without building
     * them; an unknown algorithm makes getInstance throw NoSuchAlgorithmException.
     */
    override fun digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)
        var s = 0
        var segmentPos = 0
        while (s < segments.size) {
            val segmentOffset = directory[segments.size + s]
            val segmentSize = directory[s] - segmentPos
            messageDigest.update(segments[s], segmentOffset, segmentSize)
            segmentPos += segmentSize
            s += 1
        }
        return ByteString(messageDigest.digest())
    }

    fun toByteString(): ByteString = ByteString(joinedBytes())

    override fun toByteArray(): ByteArray = joinedBytes()

    /**
     * Returns all bytes of this byte string copied into one new array.
     */
    fun joinedBytes(): ByteArray {
        val result = ByteArray(size)
        var resultPos = 0
        var s = 0
        var pos = 0

        while (s < segments.size) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentStartPos = directory[s]
            val segmentSize = nextSegmentStartPos - pos
            // Each slice is appended after the bytes already copied; with directory [3, 8, 0, 2],
            // indices 0 to 2 of segment 0 fill result 0 to 2, then indices 2 to 6 of segment 1
            // fill result 3 to 7.
            segments[s].copyInto(result, resultPos, startIndex = segmentPos,
                endIndex = segmentPos + segmentSize)
            resultPos += segmentSize
            pos = nextSegmentStartPos
            s += 1
        }
        return result
    }

    override fun toString(): String = toByteString().toString()

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        return if (other is ByteString && other.size == size
            && rangeEquals(0, other, 0, size)) {
            true
        } else false
    }

    override fun hashCode(): Int {
        var result = hash
        // The hash field caches the result, with 0 meaning not yet computed, so a string whose
        // hash is 0 is recomputed on every call. Starting from 1 and applying 31 * result + byte
        // gives the same value as Arrays.hashCode over the joined bytes.
        if (result != 0) return result

        result = 1
        var s = 0
        var segmentPos = 0
        while (s < segments.size) {
            val segmentOffset = directory[segments.size + s]
            val nextSegmentStartPos = directory[s]
            val segmentSize = nextSegmentStartPos - segmentPos
            val segmentLimit = segmentOffset + segmentSize
            var i = segmentOffset

            while (i < segmentLimit) {
                result = 31 * result + segments[s][i]
                i++
            }
            segmentPos = nextSegmentStartPos
            s += 1
        }

        hash = result
        return result
    }

    /**
     * The last cumulative entry is the total length, so at least one segment must exist.
     */
    override fun getSize(): Int = directory[segments.size - 1]
}
