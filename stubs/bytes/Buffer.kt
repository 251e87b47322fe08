// Stand-in for okio's Buffer, with the members bytes/ uses: a circular list of segments and its byte count.
package bytes

class Buffer {
    /** The first segment; its prev is the last. Null when the buffer is empty. */
    @JvmField var head: Segment? = null
    @JvmField var size: Long = 0L
}
