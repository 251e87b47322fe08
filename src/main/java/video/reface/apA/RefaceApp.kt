/*
 * Sets up the process at start: error reporting, support chat, image loaders, the Room database,
 * networking and billing, then wires Rx streams that keep purchases registered with the backend
 * and warm several caches. The services built in onCreate are exposed as public lateinit fields of
 * this Application. Purchase registration runs through syncPurchases, triggered when billing setup
 * finishes and each time the app returns to the foreground. syncPurchases skips the backend when
 * SharedPreferences show the instance and all current tokens already registered. onTrimMemory
 * frees Fresco memory once Fresco is initialized, and WorkManager takes its configuration from
 * getWorkManagerConfiguration.
 */
package video.reface.apA

import android.app.Application
import android.content.ComponentCallbacks2
import android.provider.Settings
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.room.Room
import androidx.work.Configuration
import com.danikula.videocache.HttpProxyCacheServer
import com.appsflyer.AppsFlyerLib
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.revenuecat.purchases.Purchases
import com.squareup.picasso.Picasso
import io.intercom.android.sdk.Intercom
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import video.reface.apA.analytics.AnalyticsDelegate
import video.reface.apA.billing.RefaceBilling
import video.reface.apA.billing.RefaceProducts
import video.reface.apA.billing.RxRewardedAd
import video.reface.apA.data.AppDatabase
import video.reface.apA.data.Face
import video.reface.apA.data.FaceImageStorage
import video.reface.apA.facechooser.FaceVersionUpdater
import video.reface.apA.home.FaceRepository
import video.reface.apA.home.HomeRepository
import video.reface.apA.notification.Notifications
import video.reface.apA.reface.Reface
import video.reface.apA.reface.RefaceApi
import video.reface.apA.reface.SafetyNetRx
import video.reface.apA.reface.UserInstanceRegistrationRequestPurchase
import video.reface.apA.reface.UserInstanceRegistrationResponse
import video.reface.apA.reface.connection.DefaultNetworkChecker
import video.reface.apA.reface.connection.INetworkChecker
import video.reface.apA.reface.entity.IHomeContent
import video.reface.apA.reface.entity.Promo
import video.reface.apA.swap.SwapProcessor
import video.reface.apA.util.AppLifecycleRx
import video.reface.apA.util.LiveResult
import unnamed.PurchaseSyncConsumer

/**
 * onCreate assigns every lateinit field, in the order their constructors read each other.
 */
open class RefaceApp : Application(), Configuration.Provider {

    lateinit var reface: Reface
    lateinit var faceStorage: FaceImageStorage
    lateinit var faceRepo: FaceRepository
    lateinit var homeRepo: HomeRepository
    lateinit var notifications: Notifications
    lateinit var instanceId: InstanceId
    lateinit var httpCache: HttpProxyCacheServer
    lateinit var config: Config
    lateinit var networkChecker: INetworkChecker
    lateinit var analyticsDelegate: AnalyticsDelegate
    lateinit var billing: RefaceBilling
    lateinit var db: AppDatabase
    lateinit var faceVersionUpdater: FaceVersionUpdater
    lateinit var prefs: Prefs
    lateinit var rewardedAd: RxRewardedAd

    /**
     * Built with the instance itself, before onCreate runs, so at that point none of the lateinit
     * fields are assigned yet.
     */
    val swapProcessor = SwapProcessor(this)

    /**
     * Becomes true only after Fresco.initialize; onTrimMemory checks it so a trim callback never
     * reaches Fresco's image pipeline while this is false.
     */
    var uiInitialized = false

    var newSuccessfulSwapInSession: Boolean = false

    var swapsInSession: Int = 0

    companion object {
        val TAG = RefaceApp::class.java.simpleName
    }

    override fun onCreate() {
        super.onCreate()

        Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID", AndroidSentryClientFactory(this))

        // Rx errors that have no subscriber left to take them arrive here and go to Sentry;
        // without a handler RxJava passes them to the thread's uncaught-exception handler, which
        // ends the app.
        RxJavaPlugins.setErrorHandler {
            sentryError(this.javaClass.simpleName, "uncought rx error", it)
        }

        Intercom.initialize(
            this,
            "INTERCOM_API_KEY",
            "INTERCOM_APP_ID"
        )
        // Intercom starts with an unidentified user; syncPurchases later attaches customer_user_id
        // through analyticsDelegate.intercom.
        Intercom.client().registerUnidentifiedUser()

        analyticsDelegate = AnalyticsDelegate(this.applicationContext)

        // Library manifests are not merged, so what their providers start is started here.
        ProcessLifecycleOwnerInitializer().attachInfo(this, null)
        Picasso.setSingletonInstance(Picasso.Builder(this).build())
        Fresco.initialize(
            this,
            ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(ImagePipelineConfigSupplier)
                // Images are held in Java buffers and transcoded in Java: Fresco's native libraries
                // load on a device only, and without them no image would arrive.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build()
        )
        uiInitialized = true

        prefs = Prefs(this)
        // InstanceId takes prefs, so prefs is assigned on the line before.
        instanceId = InstanceId(this, prefs)
        config = Config(this)
        networkChecker = DefaultNetworkChecker(this)
        // The migrations step the schema one version each, from 1 up to 9; opening a database
        // whose version has no path through them fails in Room.
        db = Room.databaseBuilder(this, AppDatabase::class.java, "reface.db")
            .addMigrations(
                AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4,
                AppDatabase.MIGRATION_4_5, AppDatabase.MIGRATION_5_6, AppDatabase.MIGRATION_6_7,
                AppDatabase.MIGRATION_7_8, AppDatabase.MIGRATION_8_9
            )
            .build()
        // The face table holds the "Original" row: the chooser's choice that keeps a person's own face.
        db.faceDao().save(Face.default).subscribeOn(Schedulers.io()).subscribe()
        faceStorage = FaceImageStorage(this)
        // One foreground-state stream is handed to reface, homeRepo and the purchase-sync merge
        // below.
        val appForegroundState = AppLifecycleRx().appForegroundState()
        val faceVersions = config.faceVersions
        // reface reads instanceId.id, config and networkChecker, so those must already be
        // assigned; ANDROID_ID falls back to an empty string when the platform returns null.
        reface = Reface(
            RefaceApi(faceVersions.image, faceVersions.promo, faceVersions.gifs),
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "",
            instanceId.id,
            SafetyNetRx(this, "SAFETYNET_API_KEY"),
            appForegroundState,
            config,
            networkChecker
        )
        billing = RefaceBilling(this)
        notifications = Notifications(this)
        httpCache = HttpProxyCacheServer(this)
        faceVersionUpdater = FaceVersionUpdater(this)
        faceRepo = FaceRepository(this)
        // homeRepo takes reface, so reface must exist first; its modules stream feeds the promo
        // warm-up at the end of onCreate.
        homeRepo = HomeRepository(this, reface, appForegroundState, networkChecker)
        rewardedAd = RxRewardedAd(this)
        // Purchases is configured before the onPurchase subscription below and before
        // syncPurchases can reach Purchases.sharedInstance for createAlias.
        Purchases.configure(this, "REVENUECAT_API_KEY")

        // Purchases are registered once billing is set up and each time the app comes to the
        // foreground; RevenueCat syncs on every purchase.
        Observable.merge(
            appForegroundState.filter(BooleanFilter),
            billing.billingEvents.filter(BillingSetupFinishedFilter).map(TrueMapper)
        )
            .flatMapCompletable(StartAndForegroundSyncMapper(this))
            .subscribe(EmptyCompletableAction, StartAndForegroundSyncErrorHandler(this))
        // Billing events with action onPurchase go to PurchaseSyncConsumer; RevenueCatErrorHandler
        // ignores any error, but an error still ends this subscription.
        billing.billingEvents
            .filter(RevenueCatPurchaseFilter)
            .subscribe(PurchaseSyncConsumer.syncPurchases, RevenueCatErrorHandler)

        // Warm-up: remote-config videos into the video cache, experiment keys into user
        // properties, face previews into Picasso's cache.
        val warmUp = WarmUp(this)
        config.fetched.subscribe(VideoCacheWarmer(warmUp))
        config.fetched.subscribe(ExperimentPropertySync(warmUp))
        // loadAll runs on the io scheduler, only faces passing HasImageUrl are prefetched, and a
        // load failure goes to FacesErrorReporter.
        db.faceDao().loadAll()
            .subscribeOn(Schedulers.io())
            .flattenAsObservable(FaceListIdentity)
            .filter(HasImageUrl)
            .subscribe(FacePrefetch, FacesErrorReporter(warmUp))
        // Promo banners of the home content, as it arrives, into Fresco's disk cache. The list
        // helpers are typed apart; one cast joins them, and IsPromoModule keeps only the promos.
        homeRepo.modules
            .filter(IsSuccessResult)
            .map(SuccessResultList as io.reactivex.functions.Function<LiveResult<List<IHomeContent>>, List<Promo>>)
            .flatMapIterable(PromoListIdentity)
            .filter(IsPromoModule)
            .subscribe(PromoModuleCast, PromosErrorReporter(warmUp))
    }

    // WorkManager starts on first use with this configuration.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * The breadcrumb records every level, including levels that clear nothing because Fresco is
     * not yet initialized.
     */
    override fun onTrimMemory(level: Int) {
        breadcrumb(javaClass.simpleName, "onTrimMemory level $level")
        super.onTrimMemory(level)
        if (uiInitialized) {
            // UI hidden: drop only decoded bitmaps; any other level clears all memory caches
            if (level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                Fresco.getImagePipeline()
                    .clearMemoryCaches()
            } else {
                Fresco.getImagePipeline()
                    .bitmapMemoryCache
                    .removeAll { true }
            }
        }
    }

    /**
     * Registers the instance and its purchases with the backend and returns a CompletableSubject
     * already subscribed to the work, so the chain starts at call time rather than when the caller
     * subscribes, and late subscribers still get the stored outcome. Only the first billing event
     * after this call is examined; if its action is not onPurchasesUpdated, the Completable
     * completes with no registration.
     */
    fun syncPurchases(): Completable {
        val subject = CompletableSubject.create()
        billing.billingEvents
            .take(1)
            .filter { it.action == "onPurchasesUpdated" }
            .observeOn(Schedulers.io())
            .flatMap {
                // One-time SKUs are dropped, so only the remaining purchases are registered;
                // purchases is asserted non-null, and a null list errors the returned Completable.
                val purchases = it.purchases!!
                    .filterNot {
                        RefaceProducts.SKUS_ONE_TIME.contains(it.sku)
                    }
                val tokens = purchases.map { it.purchaseToken }
                // Skip the backend call when the instance and all active tokens are already registered
                val alreadyRegistered = prefs
                    .prefs
                    .getBoolean("instance_registered", false)
                    &&
                    (
                        prefs
                            .prefs
                            .getString("customer_user_id", null) != null
                            ||
                            purchases.isEmpty()
                        )
                    && (
                        prefs
                            .prefs
                            .getStringSet("registered_purchase_tokens", null)
                            ?: emptySet()
                        )
                    .containsAll(tokens)
                // Example: instance_registered true, no customer_user_id, purchases [A]: the
                // middle clause is false, so the backend is called despite the flag. With the flag
                // true and no purchases, the empty token list is contained in any set and the call
                // is skipped.
                if (alreadyRegistered) {
                    // An empty Observable never reaches doOnNext, so on this path no preference or
                    // user property below is written.
                    Observable.empty<UserInstanceRegistrationResponse>()
                } else {
                    breadcrumb(
                        javaClass.simpleName,
                        "registering instance and purchases on the backend"
                    )
                    val purchaseEntries = purchases.map {
                        UserInstanceRegistrationRequestPurchase(
                            it.packageName,
                            it.sku,
                            it.purchaseToken
                        )
                    }
                    val appsFlyerId = AppsFlyerLib.getInstance()
                        .getAppsFlyerUID(applicationContext)

                    // getAdvertisingIdInfo blocks and must not run on the main thread;
                    // observeOn(Schedulers.io()) above puts this flatMap body on an io thread. If
                    // the lookup throws, the error reaches the returned Completable.
                    AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).let {

                        // toObservable turns the single registration response into one item, so a
                        // success reaches doOnNext below.
                        reface
                            .registerInstance(
                                instanceId = instanceId.id,
                                appsflyerId = appsFlyerId,
                                intercomId = "",
                                gaid = it.id,
                                purchases = purchaseEntries
                            )
                            .doOnSuccess {
                                analyticsDelegate.defaults.logEvent("mobile_hello_ok")
                                val savedTokens = prefs
                                    .prefs
                                    .getStringSet("registered_purchase_tokens", null)
                                    ?: emptySet()
                                // savedTokens + tokens builds a new set, leaving unchanged the set
                                // getStringSet returned, which callers must not modify; saved {A}
                                // plus current [B] stores {A, B}, so earlier tokens are kept.
                                val newTokens = savedTokens + tokens
                                prefs
                                    .prefs
                                    .edit()
                                    .putStringSet("registered_purchase_tokens", newTokens)
                                    .apply()
                            }
                            .doOnError {
                                // The message falls back to localizedMessage, then to "no
                                // message", so the event always carries one; the error itself
                                // still propagates to the returned Completable.
                                val message = it.message
                                    ?: it.localizedMessage
                                    ?: "no message"
                                analyticsDelegate.defaults.logEvent(
                                    "mobile_hello_error",
                                    "message" to message
                                )
                            }
                            .toObservable()
                    }
                }
            }
            .doOnNext { response ->
                breadcrumb(
                    javaClass.simpleName,
                    "registered instance and purchases on the backend"
                )
                // Runs only after a successful response, after doOnSuccess has already saved the
                // tokens; the two writes are separate apply calls.
                prefs
                    .prefs
                    .edit()
                    .putBoolean("instance_registered", true)
                    .apply()
                // A null customer_user_id leaves everything below unwritten, so the next
                // alreadyRegistered check can skip the call only when there are no purchases.
                response.customer_user_id?.let { customerUserId ->
                    /** customerUserId assigned on the backend */
                    prefs
                        .prefs
                        .edit()
                        .putString("customer_user_id", customerUserId)
                        .apply()
                    analyticsDelegate
                        .all
                        .setUserProperty(
                            "customer_user_id",
                            customerUserId
                        )
                    analyticsDelegate
                        .intercom
                        .setUserProperty(
                            "customer_user_id",
                            customerUserId
                        )
                    // Sentry events sent later by the stored client carry this id as a tag.
                    Sentry.getStoredClient().addTag("customer_user_id", customerUserId)
                    // Links the RevenueCat user to the backend id; the flag written next records
                    // that the alias was requested.
                    Purchases.sharedInstance.createAlias(customerUserId)
                    prefs
                        .prefs
                        .edit()
                        .putBoolean("customer_user_id_aliased", true)
                        .apply()
                }
            }
            .ignoreElements()
            .subscribe(subject)

        // The billing subscription above is built before this query, so any billing event the
        // query causes is the one take(1) sees.
        billing.manager.queryPurchases()
        return subject
    }
}
