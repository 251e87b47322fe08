/*
 * Keeps the status code and body; its message is the code, a space, then the body.
 */
package video.reface.apA.util

class HttpException(val code: Int, val body: String) : Exception("$code $body")
