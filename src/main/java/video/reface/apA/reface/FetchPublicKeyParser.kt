package video.reface.apA.reface

import io.reactivex.functions.Function

object FetchPublicKeyParser : Function<String, String> {
    override fun apply(o: String): String {
        // skips the first line of the key text and joins the remaining lines
        val lines = (o as String)
            .split('\n')
            .drop(1)
        return lines.dropLast(1)
            .joinToString(separator = "")
    }
}
