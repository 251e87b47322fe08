package video.reface.apA.reface

import io.reactivex.functions.Function

object FetchPublicKeyParser : Function<String, String> {
    override fun apply(keyText: String): String {
        // skips the first line of the key text and joins the remaining lines
        val lines = keyText
            .split('\n')
            .drop(1)
        return lines.dropLast(1)
            .joinToString(separator = "")
    }
}
