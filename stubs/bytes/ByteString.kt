// Stand-in for okio's ByteString (the served okio keeps the members bytes/ builds on internal): an
// immutable byte string with the members bytes/SegmentedByteString overrides, doing the same work on one array.
package bytes

import java.security.MessageDigest
import java.util.Base64

open class ByteString(internal val data: ByteArray) {
    /** The cached hash code; 0 until hashCode() computes it. */
    internal var hash: Int = 0

    @get:JvmName("size")
    val size: Int
        get() = getSize()

    internal open fun getSize(): Int = data.size

    open fun getByte(pos: Int): Byte = data[pos]

    open fun utf8(): String = String(data, Charsets.UTF_8)

    open fun base64(): String = Base64.getEncoder().encodeToString(data)

    open fun digest(algorithm: String): ByteString = ByteString(MessageDigest.getInstance(algorithm).digest(data))

    open fun toByteArray(): ByteArray = data.copyOf()

    /** This string with A-Z turned into a-z; itself when it holds no upper-case ASCII letter. */
    open fun toAsciiLowercase(): ByteString {
        if (data.none { it in 'A'.code..'Z'.code }) return this
        return ByteString(ByteArray(data.size) { i ->
            val b = data[i]
            if (b in 'A'.code..'Z'.code) (b + ('a' - 'A')).toByte() else b
        })
    }

    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean =
        offset >= 0 && offset <= data.size - byteCount && otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            arrayRangeEquals(data, offset, other, otherOffset, byteCount)

    open fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean =
        other.rangeEquals(otherOffset, data, offset, byteCount)

    /** Appends byteCount bytes from offset to the buffer as one segment that shares this string's array. */
    open fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        checkOffsetAndCount(data.size.toLong(), offset.toLong(), byteCount.toLong())
        val segment = Segment(data, offset, offset + byteCount, true, false)
        val head = buffer.head
        if (head == null) {
            segment.prev = segment
            segment.next = segment
            buffer.head = segment
        } else {
            head.prev!!.push(segment)
        }
        buffer.size += byteCount.toLong()
    }

    override fun equals(other: Any?): Boolean =
        other === this || other is ByteString && other.size == data.size && other.rangeEquals(0, data, 0, data.size)

    override fun hashCode(): Int {
        if (hash == 0) hash = data.contentHashCode()
        return hash
    }

    override fun toString(): String =
        if (data.isEmpty()) "[size=0]" else "[hex=" + data.joinToString("") { "%02x".format(it) } + "]"

    companion object {
        @JvmField
        val EMPTY = ByteString(ByteArray(0))
    }
}
