// Stand-in for okio's Segment (internal to the served okio): a slice data[pos until limit] of a byte
// array, linked with its neighbours in a buffer's circular list.
package bytes

class Segment(
    @JvmField val data: ByteArray,
    @JvmField var pos: Int,
    @JvmField var limit: Int,
    /** Other segments or byte strings use the same array, so it must not be written to. */
    @JvmField var shared: Boolean,
    /** This segment's array is its own to append to. */
    @JvmField var owner: Boolean
) {
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    /** Links segment in right after this one and returns it. */
    fun push(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }
}
