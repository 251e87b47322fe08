/*
 * A plain Exception subclass that carries only the given message.
 */
package video.reface.apA.util

class FFmpegException(msg: String) : Exception(msg)
