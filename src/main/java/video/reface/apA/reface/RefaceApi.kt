/*
 * Wraps a swap backend's HTTP endpoints as RxJava Singles that run on the io scheduler. Each
 * method builds a URL or a JSON or form body from its arguments and sends it through the shared
 * RxHttp client. Most methods parse the response string with the shared Gson and pass failures
 * through mapRefaceErrors, which turns HttpException status codes into typed exceptions. The swap
 * methods reduce their responses to SwapResult.Ready or SwapResult.Processing. The face version
 * strings given to the constructor are sent as "version" unless the caller passes a tab-specific
 * face id.
 */
package video.reface.apA.reface

import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import video.reface.apA.data.Gif
import video.reface.apA.reface.entity.HomeCollectionItemType
import video.reface.apA.reface.entity.HomeTab
import video.reface.apA.reface.entity.HomeTabContent
import video.reface.apA.reface.entity.HomeTabContentDeserializer
import video.reface.apA.reface.entity.ICollectionItem
import video.reface.apA.reface.entity.IHomeContent
import video.reface.apA.sentryError
import video.reface.apA.tenor.TrendingGifs
import video.reface.apA.util.HttpException
import video.reface.apA.util.RxHttp

/**
 * imageTargetFaceVersion is the default "version" for addImage, and swapTargetFaceVersion is the
 * default for addTenorVideo and addVideo; promoTargetFaceVersion is taken as a constructor
 * parameter but never stored.
 */
class RefaceApi(private val imageTargetFaceVersion: String, promoTargetFaceVersion: String, val swapTargetFaceVersion: String) {

    /**
     * One Gson instance is shared by every call. Its adapters pick the concrete classes for
     * IHomeContent and HomeCollectionItemType while parsing.
     */
    companion object {
        val gson = GsonBuilder()
            .registerTypeAdapter(IHomeContent::class.java, HomeTabContentDeserializer())
            .registerTypeAdapter(HomeCollectionItemType::class.java, HomeCollectionItemType.Deserializer())
            .create()
    }

    // The system property backend.base.url points the client at another server.
    val base: String = System.getProperty("backend.base.url", "https://api.swapservice.example/api/swap")
    /**
     * Derived from base by appending /v1, so endpoints built on baseV1 and on base differ only in
     * this path segment.
     */
    val baseV1 = "$base/v1"
    val http = RxHttp()

    /**
     * The language tag is inserted as a path segment without encoding.
     */
    fun localization(languageTag: String): Single<Localization> {
        return http.get("$baseV1/localization/$languageTag")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<Localization>() {}.type) as Localization }
            .mapRefaceErrors()
    }

    fun accountStatus(auth: Auth): Single<AccountStatus> {
        return http.get("$base/v2/account_status", auth.toHeaders())
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<AccountStatus>() {}.type) as AccountStatus }
            .mapRefaceErrors()
    }

    /**
     * Returns the raw response body as the String result, with no Gson parsing and no error
     * mapping, so an HttpException reaches the caller unchanged.
     */
    fun getSignedUrl(extension: String): Single<String> {
        return http.get("$baseV1/getsignedurl?extension=$extension")
            .subscribeOn(Schedulers.io())
    }

    /**
     * The version sent is homeTabTargetFaceId when it is non-null, otherwise
     * imageTargetFaceVersion. The AddImageResponse wrapper is dropped and only its imageInfo is
     * emitted.
     */
    fun addImage(imagePath: String, isSelfie: Boolean, auth: Auth, homeTabTargetFaceId: String? = null, guid: String? = null): Single<ImageInfo> {
        return http.postJson("$base/v2/add_image",
            hashMapOf(
                "is_selfie" to isSelfie,
                "image_path" to imagePath,
                "version" to (homeTabTargetFaceId ?: imageTargetFaceVersion),
                "guid" to guid
            ), auth.toHeaders())
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<AddImageResponse>() {}.type) as AddImageResponse }
            .map { it.imageInfo }
            .mapRefaceErrors()
    }

    /**
     * Always sends swapTargetFaceVersion. There is no mapRefaceErrors step, so HTTP failures
     * surface as raw HttpException.
     */
    fun addTenorVideo(source: String, tenorId: String, auth: Auth): Single<VideoInfo> {
        return http.postJson("$base/v2/add_tenor_video",
            hashMapOf(
                "source" to source,
                "tenor_id" to tenorId,
                "version" to swapTargetFaceVersion
            ), auth.toHeaders())
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<AddVideoResponse>() {}.type) as AddVideoResponse }
            .map { it.videoInfo }
    }

    /**
     * Sends no auth headers, unlike addImage. The version sent is homeTabTargetFaceId when
     * present, otherwise swapTargetFaceVersion.
     */
    fun addVideo(suid: String, type: String, source: String, thumbnailPath: String, videoPath: String, homeTabTargetFaceId: String? = null): Single<VideoInfo> {
        return http.postJson("$base/v2/add_video",
            hashMapOf(
                "suid" to suid,
                "video_type" to type,
                "source" to source,
                "video_path" to videoPath,
                "thumb_path" to thumbnailPath,
                "version" to (homeTabTargetFaceId ?: swapTargetFaceVersion)
            ))
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<AddVideoResponse>() {}.type) as AddVideoResponse }
            .map { it.videoInfo }
            .mapRefaceErrors()
    }

    /**
     * Only the query is passed through Uri.encode; pos is inserted as given and the page size is
     * fixed at 25. Errors are not mapped.
     */
    fun tenorGifsByTag(query: String, pos: String): Single<TrendingGifs> {
        return http.get("$base/tenor/search?query=${Uri.encode(query)}&limit=25&pos=$pos")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<TrendingGifs>() {}.type) as TrendingGifs }
    }

    /**
     * The tag id is URL-encoded as a path segment, so a tag containing a slash or space stays one
     * segment.
     */
    fun tagVideos(tagId: String): Single<List<Gif>> {
        return http.get("$baseV1/video/byTag/${Uri.encode(tagId)}")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<List<Gif>>() {}.type) as List<Gif> }
            .mapRefaceErrors()
    }

    /**
     * The element class of the list comes from type.typeToken, so the HomeCollectionItemType
     * chosen by the caller decides how each item is parsed. The result is then cast to
     * List<ICollectionItem> without a check.
     */
    fun collection(gifId: String, type: HomeCollectionItemType): Single<List<ICollectionItem>> {
        return http.get("$base/video/list/$gifId")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, type.typeToken) as List<ICollectionItem> }
            .mapRefaceErrors()
    }

    /**
     * Uses the same endpoint as tabContent but without tab_id, and emits just the tabs list from
     * the response wrapper.
     */
    fun tabs(suid: String): Single<List<HomeTab>> {
        return http.get("$base/v2/mobile_backend/tabs?suid=$suid")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<HomeTab.HomeTabResponse>() {}.type) as HomeTab.HomeTabResponse }
            .map { it.tabs }
            .mapRefaceErrors()
    }

    /**
     * Adding tab_id selects one tab's content. Its IHomeContent parts are built by the
     * HomeTabContentDeserializer registered on gson.
     */
    fun tabContent(tabId: String, suid: String): Single<HomeTabContent> {
        return http.get("$base/v2/mobile_backend/tabs?tab_id=$tabId&suid=$suid")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<HomeTabContent>() {}.type) as HomeTabContent }
            .mapRefaceErrors()
    }

    /**
     * The keyword is URL-encoded, but errors are not mapped, so callers see raw HttpException.
     */
    fun keywordVideos(keyword: String): Single<List<Gif>> {
        return http.get("$baseV1/video/byKeyword/${Uri.encode(keyword)}")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<List<Gif>>() {}.type) as List<Gif> }
    }

    fun tagsList(suid: String): Single<List<String>> {
        return http.get("$base/category/list_tags?suid=$suid")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<List<String>>() {}.type) as List<String> }
            .mapRefaceErrors()
    }

    /**
     * A response carrying videoInfo becomes Ready with the video path. Otherwise the result is
     * Processing with time_to_wait and swapped_video_id, which lets the caller wait and poll this
     * endpoint again.
     */
    fun checkStatus(trackingId: String, auth: Auth): Single<SwapResult> {
        return http.get("$base/v2/swap_video/$trackingId", auth.toHeaders())
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<SwapVideoResponse>() {}.type) as SwapVideoResponse }
            .map {
                if (it.videoInfo != null) {
                    SwapResult.Ready(it.videoInfo.video_path)
                } else {
                    SwapResult.Processing(it.time_to_wait, it.swapped_video_id)
                }
            }
            .mapRefaceErrors()
    }

    fun swapImage(suid: String, imageFaceId: String, userFaceId: String, init: Boolean): Single<SwapResult> {
        return http.get("$base/v2/swap_image?suid=$suid&image_face_id=$imageFaceId&user_face_id=$userFaceId&init=$init")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<SwapImageResponse>() {}.type) as SwapImageResponse }
            .map {
                // Each warning is reported to sentryError as a separate event; warnings do not
                // change the result.
                if (it.warnings != null) {
                    for (warning in it.warnings) {
                        sentryError("SwapImage", "$warning")
                    }
                }

                // The choice between Ready and Processing depends only on imageInfo being present,
                // e.g. a response with warnings and imageInfo still yields Ready.
                if (it.imageInfo != null) {
                    SwapResult.Ready(it.imageInfo.image_path)
                } else {
                    SwapResult.Processing(it.time_to_wait, it.swapped_image_id)
                }
            }
            .mapRefaceErrors()
    }

    /**
     * The adtoken argument is sent as response_identifier, and modelVersion may be null. The
     * response is parsed as SwapVideoResponse, the same type checkStatus reads.
     */
    fun swapVideo(videoId: String, personFaceMapping: Map<String, Array<String>>, watermark: Boolean, async: Boolean,
                  modelVersion: String?, auth: Auth, adtoken: String): Single<SwapResult> {
        return http.postJson("$base/v2/swap_video",
            hashMapOf(
                "video_id" to videoId,
                "facemapping" to personFaceMapping,
                "has_watermark" to watermark,
                "async" to async,
                "model_version" to modelVersion,
                "response_identifier" to adtoken
            ), auth.toHeaders())
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<SwapVideoResponse>() {}.type) as SwapVideoResponse }
            .map {
                if (it.warnings != null) {
                    for (warning in it.warnings) {
                        sentryError("SwapVideo", warning)
                    }
                }

                if (it.videoInfo != null) {
                    SwapResult.Ready(it.videoInfo.video_path)
                } else {
                    SwapResult.Processing(it.time_to_wait, it.swapped_video_id)
                }
            }
            .mapRefaceErrors()
    }

    /**
     * Sent as a form body rather than JSON, and fcm may be null.
     */
    fun registerInstance(fcm: String?, suid: String, lang: String): Single<UserInstanceRegistrationResponse> {
        return http.postForm("$baseV1/register_instance",
            hashMapOf(
                "fcm" to fcm,
                "suid" to suid,
                "lang" to lang
            ))
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<UserInstanceRegistrationResponse>() {}.type) as UserInstanceRegistrationResponse }
            .mapRefaceErrors()
    }

    /**
     * The suid is sent under the parameter name reface_id, and errors are not mapped.
     */
    fun faceVersions(suid: String): Single<Map<String, List<String>>> {
        return http.get("$baseV1/force_update_face_versions?reface_id=$suid")
            .subscribeOn(Schedulers.io())
            .map { gson.fromJson(it, object : TypeToken<Map<String, List<String>>>() {}.type) as Map<String, List<String>> }
    }

    /**
     * Public entry point that lets callers outside this class apply the same error translation to
     * their own Singles.
     */
    fun <T> mapRefaceErrors(single: Single<T>): Single<T> = single.mapRefaceErrors()

    /**
     * The JVM name is needed because the extension's receiver compiles to a first Single
     * parameter, which would give it the same signature as the public mapRefaceErrors(Single)
     * above.
     */
    @JvmName("mapRefaceErrorsOf")
    private fun <T> Single<T>.mapRefaceErrors(): Single<T> {
        // Only HttpException is translated. Any other error is re-emitted as it is, so the stream
        // still fails with an error either way.
        return onErrorResumeNext { error ->
            val mappedError = if (error is HttpException) {
                error.mapRefaceErrors()
            } else {
                error
            }

            Single.error(mappedError)
        }
    }

    private fun HttpException.mapRefaceErrors(): Exception {
        // Strips one leading and one trailing double quote, e.g. a body "453: too short" wrapped
        // in quotes becomes 453: too short.
        val unquotedErrorBody = body.replace("^\"|\"\$".toRegex(), "")
        val refaceError = when (code) {
            // Specific exceptions
            400 -> {
                // A 400 body shaped like three digits and a colon wraps another status. For 453:
                // too short, code becomes 453 and substring(5) skips the digits, colon and
                // following character to give too short. That pair is mapped again, yielding
                // VideoTooShortException. If the wrapped code is unknown, the new HttpException is
                // returned, not the original 400.
                if (unquotedErrorBody.matches("^\\d\\d\\d:.*".toRegex())) {
                    val code = unquotedErrorBody.substring(0, 3).toInt()
                    val text = unquotedErrorBody.substring(5)
                    // If we get an error wrapped in 400, process the wrapped error
                    HttpException(code, text).mapRefaceErrors()
                } else {
                    // Null falls through to the final line, which returns the original exception.
                    null
                }
            }
            401 ->
                SwapsQuotaException()
            403 ->
                SafetyNetNegativeException()
            451 ->
                UnableToDecodeException()
            452 ->
                ZeroVideoException()
            453 ->
                VideoTooShortException()
            454 ->
                VideoTooLongException()
            456 ->
                VideoFileIsTooLargeException()
            457 ->
                AddNewFaceException()
            459 ->
                TooManyPersonsInFrameException()
            // The 412 body is parsed as AddImage412, and error.code 0, 1 or 2 picks the photo
            // exception. Any other code is treated the same as 0.
            412 ->
                // Photo error messages
                when ((gson.fromJson(body, object : TypeToken<AddImage412>() {}.type)
                    as AddImage412).error.code) {
                    0 -> NoFaceException()
                    1 -> BadPhotoQualityException()
                    2 -> TooManyFacesException()
                    else -> NoFaceException()
                }
            // The 460 body supplies is_bro, next_recovery and full_recovery to the limit
            // exception, so callers can tell when swaps recover.
            460 -> {
                (gson.fromJson(body, object : TypeToken<SwapsLimit460>() {}.type)
                    as SwapsLimit460).let {
                    FreeSwapsLimitException(it.is_bro, it.next_recovery, it.full_recovery)
                }
            }
            // 5xx
            503 ->
                // Check for specific error message
                if (body.contains("add a new face")) {
                    // The 503 branch precedes the 500..599 range because when takes the first
                    // match. A 503 whose raw body contains add a new face maps to
                    // AddNewFaceException; every other 5xx maps to Reface500Exception.
                    AddNewFaceException()
                } else {
                    Reface500Exception()
                }
            in 500..599 ->
                Reface500Exception()
            426 ->
                UpdateRequiredException()
            else ->
                null
        }
        // Codes with no branch, and a 400 whose body is not in the wrapped form, return this
        // HttpException itself.
        return refaceError ?: this
    }
}
