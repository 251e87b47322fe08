/*
 * Wraps the remote service in Rx Singles and Completables. Construction starts three background
 * chains, which fill a public-key subject, an auth subject and a localization subject that the
 * request methods later read. Requests that need credentials wait on validAuth for an Auth, call
 * RefaceApi and pass errors through mapNoInternetErrors. Retry policy comes from defaultRetryWhen,
 * either around a whole chain through defaultRetry or around only the API call inside a flatMap.
 * tabs and tabContent instead wait for the localization value and skip networkCheck.
 */
package video.reface.apA.reface

import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit
import video.reface.apA.Config
import video.reface.apA.breadcrumb
import video.reface.apA.data.Gif
import video.reface.apA.reface.connection.INetworkChecker
import video.reface.apA.reface.entity.HomeCollectionItemType
import video.reface.apA.reface.entity.HomeTab
import video.reface.apA.reface.entity.HomeTabContent
import video.reface.apA.reface.entity.ICollectionItem
import video.reface.apA.tenor.TenorApi
import video.reface.apA.tenor.TrendingGifs
import video.reface.apA.tenor.TrendingTerms
import video.reface.apA.timeout

/**
 * This class has everything from reface API to be used
 */
class Reface(
        val api: RefaceApi,
        val ssaid: String,
        val instanceId: String,
        val safetyNet: SafetyNetRx,
        val appForegroundState: Observable<Boolean>,
        val remoteConfig: Config,
        val networkChecker: INetworkChecker
) {

    /**
     * Built here rather than passed in; of this class's methods only tenorTrendingGifs calls it
     * directly, while tenorGifsByTag goes through api.
     */
    val tenorApi = TenorApi()
    /**
     * A SingleSubject keeps the first value or error it receives and replays it to every later
     * subscriber, so the key is fetched once per instance.
     */
    val publicKeySubject: SingleSubject<String> = SingleSubject.create<String>()

    data class AuthWithExpiry(val auth: Auth, val expiry: Long)

    val authSubject: BehaviorSubject<AuthWithExpiry> = BehaviorSubject.create<AuthWithExpiry>()
    /**
     * validAuth is cold: each subscription reads the latest AuthWithExpiry held by the
     * BehaviorSubject, skips values rejected by ValidAuthFilter and waits for the next accepted
     * one. It errors if authSubject completes before any value passes.
     */
    val validAuth: Single<Auth> = authSubject
            .filter(ValidAuthFilter)
            .map(ValidAuthFunction)
            .firstOrError()

    val localizationSubject: SingleSubject<String> = SingleSubject.create<String>()

    val authRefreshMinutes = 55L
    val authValidMinutes = 60L


    /**
     * Kotlin runs this block after every property declared above it, so the subjects already exist
     * when these chains subscribe into them.
     */
    init {
        fetchPublicKey()
        startAuthAutoUpdates()
        localization()
    }

    /**
     * The backoff starts at 1 s and grows by a factor of 1.5 up to a 10 s cap: 1, 1.5, 2.25, 3.4 s
     * and so on. The subject is the direct subscriber, so an error that escapes the retry ends
     * publicKeySubject with that error for all readers.
     */
    private fun fetchPublicKey() {
        api.http.get("${api.baseV1}/get-public-key")
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .action(FetchPublicKeyRetryLogger(this))
                        .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                        .build())
                .map(FetchPublicKeyParser)
                .subscribe(publicKeySubject)
    }

    // Refreshes the auth periodically while the app is in the foreground
    private fun startAuthAutoUpdates() {
        // An error reaching subscribe ends this subscription, and no later foreground change
        // triggers a refresh after that.
        appForegroundState
                // switchMap cancels the timer when the app goes to the background.
                .switchMap(ForegroundAuthRefresh(this))
                // The auth is built once both the attestation and the cached public key are there,
                // so auth requests made before the key arrives are held back rather than failing.
                .flatMap(AuthRefreshAttestation(this))
                .subscribe(AuthStoreConsumer(this), AuthUpdateErrorHandler(this))
    }

    private fun localization() {
        // The 10 s timeout covers all the 1 s retries together. After it, the device's country is
        // emitted, so localizationSubject always gets a value.
        api.localization(Locale.getDefault().toLanguageTag())
                .retryWhen(LocalizationTimeout)
                .timeout(10, TimeUnit.SECONDS)
                .map(LocalizationCountry)
                .onErrorReturn(LocalizationFallbackCountry)
                .subscribe(localizationSubject)
    }

    /**
     * defaultRetry sits inside the flatMap, so a retry repeats only the accountStatus call, not
     * the network check or the wait for auth.
     */
    fun accountStatus(): Single<AccountStatus> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap { auth -> defaultRetry(api.accountStatus(auth), "accountStatus") }
                .mapNoInternetErrors()
    }

    /**
     * zipWith subscribes to the upload and to validAuth together, so the auth wait overlaps the
     * upload. The destructured pair is (uploaded URL, Auth).
     */
    fun addImage(file: File, isSelfie: Boolean): Single<ImageInfo> {
        return networkCheck()
                .flatMap { uploadFile("jpeg", "image/jpeg", file) }
                .zipWith(validAuth)
                .flatMap { (url, auth) ->
                    api.addImage(url, isSelfie, auth)
                            .retryWhen(defaultRetryWhen("addImage"))
                            .timeout(15, TimeUnit.SECONDS)
                }
                .doOnSuccess { breadcrumb(javaClass.simpleName, "added image") }
                .mapNoInternetErrors()
    }

    /**
     * This chain has no retryWhen, so any failed addTenorVideo request reaches the caller after
     * one attempt.
     */
    fun addTenorVideo(url: String, tenorId: String): Single<VideoInfo> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap { auth -> api.addTenorVideo(url, tenorId, auth) }
                .doOnSuccess { breadcrumb(javaClass.simpleName, "added tenor video") }
                .mapNoInternetErrors()
    }

    /**
     * Kotlin chooses the ByteArray overload of uploadFile here by the argument type. The zipped
     * (URL, Auth) pair goes to AddVideoMapper.
     */
    fun addVideo(data: ByteArray): Single<VideoInfo> {
        return networkCheck()
                .flatMap { uploadFile("mp4", "video/mp4", data) }
                .zipWith(validAuth)
                .flatMap(AddVideoMapper(this))
                .doOnSuccess(AddVideoLogger(this))
                .mapNoInternetErrors()
    }

    // Uploads to a signed URL and returns that URL without its query part
    private fun uploadFile(extension: String, contentType: String, file: File): Single<String> {
        // defaultRetry wraps everything upstream of it, so each retry also runs networkCheck again
        // before requesting the signed URL. The PUT step comes after the retry and is not repeated
        // by it.
        return networkCheck()
                .flatMap(UploadSignedUrlRequest(this, extension))
                .let { defaultRetry(it, "getSignedUrl") }
                .doOnSuccess(UploadSignedUrlAckLogger(this, extension))
                .flatMap(UploadFilePutter(this, file, contentType, extension))
                .mapNoInternetErrors()
    }

    /**
     * Same chain as the File overload, but the body comes from memory; the two differ only in the
     * helper objects they use.
     */
    private fun uploadFile(extension: String, contentType: String, data: ByteArray): Single<String> {
        return networkCheck()
                .flatMap(UploadSignedUrlFetcher(this, extension))
                .let { defaultRetry(it, "getSignedUrl") }
                .doOnSuccess(UploadSignedUrlLogger(this, extension))
                .flatMap(UploadDataPutter(this, data, contentType, extension))
                .mapNoInternetErrors()
    }

    /**
     * checkStatus, swapVideo and swapImage put no retry or timeout in this chain, so this method
     * adds none around the request.
     */
    fun checkStatus(swapId: String): Single<SwapResult> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap(CheckStatusStep(this, swapId))
                .mapNoInternetErrors()
    }

    fun swapVideo(videoId: String, personFaceMapping: Map<String, Array<String>>,
                  watermark: Boolean, async: Boolean, adtoken: String): Single<SwapResult> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap(SwapVideoRequester(this, videoId, personFaceMapping, watermark, async, adtoken))
                .mapNoInternetErrors()
    }

    /**
     * Unlike accountStatus, the retry here covers the whole chain, networkCheck included.
     */
    fun tenorGifsByTag(tag: String, position: String): Single<TrendingGifs> {
        return networkCheck()
                .flatMap { api.tenorGifsByTag(tag, position) }
                .let { defaultRetry(it, "tenorGifsByTag") }
                .mapNoInternetErrors()
    }

    fun tenorTrendingGifs(position: String): Single<TrendingGifs> {
        return networkCheck()
                .flatMap { tenorApi.tenorTrendingGifs(position) }
                .let { defaultRetry(it, "tenorTrendingGifs") }
                .mapNoInternetErrors()
    }

    fun tenorSearchSuggestions(search: String): Single<TrendingTerms> {
        return networkCheck()
                .flatMap(TenorSearchSuggestionsFetcher(this, search))
                .let { defaultRetry(it, "tenorSearchSuggestions") }
                .mapNoInternetErrors()
    }

    fun swapImage(imageId: String, personFaceMapping: Map<String, Array<String>>,
                  watermark: Boolean, adtoken: String): Single<SwapResult> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap(SwapImageAuthMapper(this, imageId, personFaceMapping, watermark, adtoken))
                .mapNoInternetErrors()
    }

    /**
     * No networkCheck or mapNoInternetErrors here. The call waits until localizationSubject has a
     * value; later calls get the cached value at once.
     */
    fun tabs(): Single<List<HomeTab>> {
        return localizationSubject
                .flatMap(TabsFetcher(this))
    }

    fun tabContent(tabId: Long): Single<HomeTabContent> {
        return localizationSubject
                .flatMap(TabContentFetcher(this, tabId))
    }

    /**
     * collection, tags, videosByTag, videosByKeyword and faceVersions share this shape: check,
     * request through a helper, retry the whole chain under one tag.
     */
    fun collection(collectionId: Long, page: Int, type: HomeCollectionItemType): Single<List<ICollectionItem>> {
        return networkCheck()
                .flatMap(CollectionMapper(this, collectionId, page, type))
                .let { defaultRetry(it, "collection") }
                .mapNoInternetErrors()
    }

    fun tags(): Single<List<String>> {
        return networkCheck()
                .flatMap(TagsFetcher(this))
                .let { defaultRetry(it, "tags") }
                .mapNoInternetErrors()
    }

    fun videosByTag(tag: String): Single<List<Gif>> {
        return networkCheck()
                .flatMap(VideosByTagFunction(this, tag))
                .let { defaultRetry(it, "videosByTag") }
                .mapNoInternetErrors()
    }

    fun videosByKeyword(keyword: String): Single<List<Gif>> {
        return networkCheck()
                .flatMap(VideosByKeywordFunction(this, keyword))
                .let { defaultRetry(it, "videosByKeyword") }
                .mapNoInternetErrors()
    }

    fun faceVersions(faceIds: List<String>): Single<Map<String, List<String>>> {
        return networkCheck()
                .flatMap(FaceVersionsMapper(this, faceIds))
                .let { defaultRetry(it, "faceVersions") }
                .mapNoInternetErrors()
    }

    /**
     * Completable has no mapNoInternetErrors extension in this class, so NoInternetErrorWrapper is
     * passed to onErrorResumeNext directly.
     */
    fun faceVersionDelete(faceId: String): Completable {
        return networkCheck()
                .flatMapCompletable(FaceVersionDeleteMapper(this, faceId))
                .let { defaultRetry(it, "faceVersionDelete") }
                .onErrorResumeNext(NoInternetErrorWrapper)
    }

    /**
     * The instanceId parameter hides the constructor property of the same name; the parameter
     * value is the one given to RegisterInstanceMapper.
     */
    fun registerInstance(instanceId: String, appsflyerId: String, intercomId: String, gaid: String,
                         purchases: List<UserInstanceRegistrationRequestPurchase>): Single<UserInstanceRegistrationResponse> {
        return networkCheck()
                .flatMap(RegisterInstanceValidAuth(this))
                .flatMap(RegisterInstanceMapper(this, appsflyerId, instanceId, intercomId, gaid, purchases))
                .mapNoInternetErrors()
    }

    /**
     * Errors from the check, the auth step and the removal all pass through
     * NoInternetErrorWrapper, because it sits at the end of the chain.
     */
    fun removeUserData(): Completable {
        return networkCheck()
                .flatMap(RemoveUserDataValidAuth(this))
                .flatMapCompletable(RemoveUserDataMapper(this))
                .onErrorResumeNext(NoInternetErrorWrapper)
    }


    /**
     * The timeout comes after retryWhen, so its 65 s covers all attempts together. The roughly 13
     * s of backoff leaves the rest for the requests themselves. This overload uses the imported
     * timeout extension that also takes the tag.
     */
    fun <T> defaultRetry(single: Single<T>, tag: String): Single<T> {
        return single
                .retryWhen(defaultRetryWhen(tag))
                .timeout(65, TimeUnit.SECONDS, tag)
    }

    /**
     * The Completable overload uses the standard timeout without a tag.
     */
    fun defaultRetry(completable: Completable, tag: String): Completable {
        return completable
                .retryWhen(defaultRetryWhen(tag))
                .timeout(65, TimeUnit.SECONDS)
    }

    /**
     * UnknownHostException is not retried, so it can reach mapNoInternetErrors quickly.
     * RefaceException and 4xx HttpException fail at once. Otherwise there are up to 5 retries,
     * waiting about 1, 1.5, 2.25, 3.4 and 5.1 s, roughly 13 s in total.
     */
    fun defaultRetryWhen(where: String): Function<Flowable<out Throwable>, Flowable<Any>> {
        // Each retry adds a breadcrumb that names the calling operation and its error.
        return RetryWhen
                .action { breadcrumb(javaClass.simpleName, "retrying $where: ${it.throwable()}") }
                .retryIf(DefaultRetryPredicate)
                .failWhenInstanceOf(RefaceException::class.java, UnknownHostException::class.java)
                .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                .maxRetries(5)
                .build()
    }

    /**
     * The extension and the plain function below both compile to a JVM method with a single Single
     * parameter. The JvmName gives the extension a different JVM name so the two signatures do not
     * clash.
     */
    @JvmName("mapNoInternetErrorsOf")
    fun <T> Single<T>.mapNoInternetErrors(): Single<T> {
        return this.onErrorResumeNext(NoInternetErrorMapper)
    }

    fun <T> mapNoInternetErrors(single: Single<T>): Single<T> = single.mapNoInternetErrors()

    /**
     * In the lambdas that follow it in this class, the Boolean value is ignored. The check affects
     * a chain only through when it emits or whether it errors.
     */
    fun networkCheck(): Single<Boolean> {
        return networkChecker.isConnected()
    }

    companion object {
        private val TAG = Reface::class.java.simpleName
    }
}
