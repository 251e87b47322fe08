package video.reface.apA.reface

import android.util.Log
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
import java.util.concurrent.TimeUnit
import video.reface.apA.Config
import video.reface.apA.breadcrumb
import video.reface.apA.reface.connection.INetworkChecker
import video.reface.apA.tenor.TenorApi
import video.reface.apA.tenor.TrendingGifs
import video.reface.apA.timeout
import video.reface.apA.util.neverDispose
import video.reface.apA.util.timeout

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

    val tenorApi = TenorApi()
    val publicKeySubject: SingleSubject<String> = SingleSubject.create<String>()

    data class AuthWithExpiry(val auth: Auth, val expiry: Long)

    val authSubject: BehaviorSubject<AuthWithExpiry> = BehaviorSubject.create<AuthWithExpiry>()
    /**
     * Replays the latest auth and waits for a newer one if it has expired. It never errors on its
     * own, so callers wait until the updater stores a fresh auth.
     */
    val validAuth: Single<Auth> = authSubject
            .filter { it.expiry > System.currentTimeMillis() }
            .map { it.auth }
            .firstOrError()

    val localizationSubject: SingleSubject<String> = SingleSubject.create<String>()

    /**
     * Refreshing 5 minutes before the 60-minute validity ends means a valid auth is normally
     * cached while the app stays in the foreground.
     */
    val authRefreshMinutes = 55L
    val authValidMinutes = 60L


    init {
        fetchPublicKey()
        startAuthAutoUpdates()
        localization()
    }

    /**
     * The key is fetched once and retried with no retry limit. Delays start at 1 s, grow by 1.5x
     * and cap at 10 s.
     */
    private fun fetchPublicKey() {
        api.http.get("${api.base1}/get-public-key")
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .action { breadcrumb("retrying fetchPublicKey: ${it.throwable()}") }
                        .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                        .build())
                .map { it.trim() }
                .subscribe(publicKeySubject)
    }

    // Refreshes the auth periodically while the app is in the foreground
    private fun startAuthAutoUpdates() {
        appForegroundState
                .switchMap { foreground ->
                    if (foreground) {
                        // The first tick is at 0, so every return to the foreground starts an auth
                        // request at once. switchMap cancels the timer when the app goes to the
                        // background.
                        Observable.interval(0, authRefreshMinutes, TimeUnit.MINUTES)
                    } else {
                        Observable.empty<Long>()
                    }
                }
                .flatMap {
                    // The attestation waits for the cached public key, so auth requests made
                    // before the key arrives are held back rather than failing.
                    publicKeySubject
                            .flatMap { publicKey -> safetyNet.attest(publicKey) }
                            .flatMap { attestation -> api.auth(ssaid, instanceId, attestation) }
                            .defaultRetry("auth")
                            .map { auth ->
                                AuthWithExpiry(auth, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(authValidMinutes))
                            }
                            .toObservable()
                }
                .subscribe({ authSubject.onNext(it) }, { err -> Log.e(TAG, "auth updater", err) })
                .neverDispose()
    }

    private fun localization() {
        // The 10 s timeout covers all the 1 s retries together. After it, an empty string is
        // emitted, so localizationSubject always gets a value.
        api.localization()
                .retryWhen { errors -> errors.delay(1, TimeUnit.SECONDS) }
                .timeout(10, TimeUnit.SECONDS)
                .map { it.countryCode }
                .onErrorReturn { "" }
                .subscribe(localizationSubject)
    }

    fun accountStatus(): Single<AccountStatus> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap { auth -> api.accountStatus(auth).defaultRetry("accountStatus") }
                .mapNoInternetErrors()
    }

    fun addImage(file: File, isSelfie: Boolean): Single<ImageInfo> {
        return networkCheck()
                .flatMap { uploadFile("jpeg", "image/jpeg", file) }
                .zipWith(validAuth)
                .flatMap { (url, auth) ->
                    api.addImage(url, isSelfie, auth)
                            .retryWhen(defaultRetryWhen("addImage"))
                            .timeout(15, TimeUnit.SECONDS)
                }
                .doOnSuccess { breadcrumb("added image") }
                .mapNoInternetErrors()
    }

    fun addTenorVideo(url: String, tenorId: String): Single<VideoInfo> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap { auth -> api.addTenorVideo(url, tenorId, auth) }
                .doOnSuccess { breadcrumb("added tenor video") }
                .mapNoInternetErrors()
    }

    fun addVideo(data: ByteArray): Single<VideoInfo> {
        return networkCheck()
                .flatMap { uploadFile("mp4", "video/mp4", data) }
                .zipWith(validAuth)
                .flatMap { (url, auth) -> api.addVideo(url, auth) }
                .doOnSuccess { breadcrumb("added video") }
                .mapNoInternetErrors()
    }

    // Uploads to a signed URL and returns that URL without its query part
    private fun uploadFile(extension: String, contentType: String, file: File): Single<String> {
        return networkCheck()
                .flatMap { api.getSignedUrl(extension) }
                .defaultRetry("getSignedUrl")
                .doOnSuccess { breadcrumb("got signed url for $extension") }
                .flatMap { signedUrl ->
                    api.http.put(signedUrl, contentType, file)
                            .toSingleDefault(signedUrl.replace("\\?.*".toRegex(), ""))
                }
                .mapNoInternetErrors()
    }

    private fun uploadFile(extension: String, contentType: String, data: ByteArray): Single<String> {
        return networkCheck()
                .flatMap { api.getSignedUrl(extension) }
                .defaultRetry("getSignedUrl")
                .doOnSuccess { breadcrumb("got signed url for $extension") }
                .flatMap { signedUrl ->
                    api.http.put(signedUrl, contentType, data)
                            .toSingleDefault(signedUrl.replace("\\?.*".toRegex(), ""))
                }
                .mapNoInternetErrors()
    }

    fun checkStatus(swapId: String): Single<SwapResult> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap { auth ->
                    api.checkStatus(swapId, auth)
                            .defaultRetry("swapVideo")
                            .doOnSuccess { breadcrumb("status checked") }
                }
                .mapNoInternetErrors()
    }

    fun swapVideo(videoId: String, personFaceMapping: Map<String, Array<String>>,
                  watermark: Boolean, async: Boolean, adtoken: String): Single<SwapResult> {
        return networkCheck()
                .flatMap { validAuth }
                .flatMap { auth ->
                    api.swapVideo(videoId, personFaceMapping, watermark, async,
                            remoteConfig.swapModelVersion.swapVideo, auth, adtoken)
                            .defaultRetry("swapVideo")
                            .doOnSuccess { breadcrumb("swap requested") }
                }
                .mapNoInternetErrors()
    }

    fun tenorGifsByTag(tag: String, position: String): Single<TrendingGifs> {
        return networkCheck()
                .flatMap { api.tenorGifsByTag(tag, position) }
                .defaultRetry("tenorGifsByTag")
                .mapNoInternetErrors()
    }

    fun tenorTrendingGifs(position: String): Single<TrendingGifs> {
        return networkCheck()
                .flatMap { tenorApi.tenorTrendingGifs(position) }
                .defaultRetry("tenorTrendingGifs")
                .mapNoInternetErrors()
    }


    fun <T> Single<T>.defaultRetry(tag: String): Single<T> {
        return this
                .retryWhen(defaultRetryWhen(tag))
                .timeout(65, TimeUnit.SECONDS, tag)
    }

    private fun Completable.defaultRetry(tag: String): Completable {
        return this
                .retryWhen(defaultRetryWhen(tag))
                .timeout(65, TimeUnit.SECONDS, tag)
    }

    /**
     * UnknownHostException is not retried, so it can reach mapNoInternetErrors quickly.
     * RefaceException fails at once. Otherwise there are up to 5 retries, waiting about 1, 1.5,
     * 2.25, 3.4 and 5.1 s, roughly 13 s in total.
     */
    fun defaultRetryWhen(where: String): Function<Flowable<out Throwable>, Flowable<Any>> {
        return RetryWhen
                .action { breadcrumb("retrying $where: ${it.throwable()}") }
                .retryIf { it !is UnknownHostException }
                .failWhenInstanceOf(RefaceException::class.java)
                .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                .maxRetries(5)
                .build()
    }

    /**
     * Only UnknownHostException becomes NoInternetException. Every other error passes through
     * unchanged.
     */
    fun <T> Single<T>.mapNoInternetErrors(): Single<T> {
        return this.onErrorResumeNext { err ->
            val mappedException = if (err is UnknownHostException) NoInternetException(err) else err
            Single.error<T>(mappedException)
        }
    }

    fun networkCheck(): Single<Boolean> {
        return networkChecker.isConnected()
    }

    companion object {
        private val TAG = Reface::class.java.simpleName
    }
}
