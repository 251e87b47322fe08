package video.reface.apA.data

/**
 * Declares no members, so an implementation needs to provide nothing.
 */
interface GifDao
