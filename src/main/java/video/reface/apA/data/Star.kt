/*
 * Pairs an id with a time; StarDao stores these as favourite marks.
 */
package video.reface.apA.data

class Star(
    @JvmField val id : Long,
    @JvmField val time : Long
)
