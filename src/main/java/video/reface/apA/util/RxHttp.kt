/*
 * Wraps one OkHttp client in RxJava Singles for GET, JSON POST, form POST and byte or stream
 * downloads. Every request goes through send(), which runs the call when subscribed. It emits the
 * response only for 2xx codes and turns other codes into an HttpException carrying the body text.
 * The string helpers then read the body, using an empty string when it is absent.
 */
package video.reface.apA.util

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import io.reactivex.Single
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import video.reface.apA.BuildConfig

class RxHttp {
    /**
     * Built once per RxHttp instance and reused by all of its requests.
     */
    private val client = OkHttpClient.Builder().apply {
        connectTimeout(10, TimeUnit.SECONDS)
        readTimeout(42, TimeUnit.SECONDS)
        writeTimeout(10, TimeUnit.SECONDS)
        protocols(listOf(Protocol.HTTP_1_1))
        if (BuildConfig.BUILD_TYPE != "release") {
            addInterceptor(
                HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {}
                }).apply {
                    level = HttpLoggingInterceptor.Level.BODY
                }
            )
        }
    }.build()

    fun get(url: String, headers: Headers? = null): Single<String> {
        return Request.Builder()
            .apply {
                url(url)
                if (headers != null) headers(headers)
            }
            .build()
            .let { send(it) }
            .map { it.body?.string() ?: "" }
    }

    fun post(url: String, headers: Headers?, json: String): Single<String> {
        return Request.Builder()
            .apply {
                url(url)
                method("POST", json.toRequestBody(JSON_MIMETYPE))
                if (headers != null) headers(headers)
            }
            .build()
            .let { send(it) }
            .map { it.body?.string() ?: "" }
    }

    fun postJson(url: String, data: Map<String, Any?>, headers: Headers? = null): Single<String> =
        post(url, headers, Gson().toJson(data))

    // Null values are left out of the form.
    fun postForm(url: String, data: Map<String, String?>): Single<String> {
        val form = FormBody.Builder().apply { data.forEach { (name, value) -> if (value != null) add(name, value) } }.build()
        return send(Request.Builder().url(url).post(form).build()).map { it.body?.string() ?: "" }
    }

    /**
     * The whole body is buffered in memory by BytesBodyMapper.
     */
    fun getBytes(url: String): Single<ByteArray> =
        send(Request.Builder().url(url).build()).map(BytesBodyMapper)

    // The caller closes the stream.
    @Suppress("UNCHECKED_CAST")
    fun getInputStream(url: String): Single<InputStream> =
        send(Request.Builder().url(url).build()).map(InputStreamBodyMapper) as Single<InputStream>

    /**
     * The call executes synchronously on the subscribing thread, so subscribe on a scheduler that
     * may block.
     */
    fun send(request: Request): Single<Response> = Single.create { emitter ->
        val call = client.newCall(request)
        // Cleared once a response arrives, so disposing the Single afterwards does not cancel a
        // call that has already finished.
        val needCancel = AtomicBoolean(true)
        emitter.setCancellable {
            if (needCancel.get() && !call.isCanceled()) {
                call.cancel()
            }
        }
        try {
            val response = FirebasePerfOkHttpClient.execute(call)
            needCancel.set(false)
            // Only 200 through 299 count as success; for example, 304 or 404 goes to the error
            // branch.
            if (response.code in (200..299)) {
                emitter.onSuccess(response)
            } else {
                // Reading the error body can itself fail; that failure is folded into the message
                // instead of replacing the HTTP error.
                val responseBody = try {
                    response.body?.string() ?: "(no response body)"
                } catch (e: IOException) {
                    "(could not read response body: ${e.message})"
                }
                emitter.onError(HttpException(response.code, responseBody))
            }
        } catch (e: IOException) {
            emitter.onError(e)
        }
    }

    companion object {
        val JSON_MIMETYPE = "application/json".toMediaType()
    }
}
