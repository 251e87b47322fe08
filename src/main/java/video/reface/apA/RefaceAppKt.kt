/*
 * Shared top-level helpers used across the app. They cover alert dialogs built on Activity, with a
 * Fragment overload that forwards to them; bitmap decoding, rotation, scaling and face cropping;
 * size and unit conversions; Sentry error and breadcrumb reporting; RxJava-to-LiveData bridging;
 * and small value-to-string formatters. The functions hold no state of their own. The dialog
 * helpers route button taps and dismissals to the passed callbacks, and showFaceErrors chooses
 * among them by exception type. Two bitmap helpers recycle their input when they return a new
 * bitmap, so callers must continue with the returned instance.
 */
@file:JvmName("RefaceAppKt")

package video.reface.apA

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.SpannableString
import android.text.style.URLSpan
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.Observer

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import io.sentry.Sentry
import io.sentry.event.BreadcrumbBuilder
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.interfaces.ExceptionInterface

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

import unnamed.ActionLambda
import video.reface.apA.analytics.AnalyticsClient
import video.reface.apA.reface.BadPhotoQualityException
import video.reface.apA.reface.NoFaceException
import video.reface.apA.reface.SafetyNetNegativeException
import video.reface.apA.reface.TooManyFacesException
import video.reface.apA.reface.UpdateRequiredException
import video.reface.apA.util.DialogCancelOkCancel
import video.reface.apA.util.DialogCancelRetryCancel
import video.reface.apA.util.DialogOkCancel
import video.reface.apA.util.DialogOkOk
import video.reface.apA.util.DialogRetryRetry
import video.reface.apA.util.DialogUpdateCancel
import video.reface.apA.util.DialogUpdateCancelListener
import video.reface.apA.util.DialogUpdateOk
import video.reface.apA.util.TimeoutOther
import video.reface.apA.util.UrlClickListenerSpan

/**
 * Back press or an outside tap goes through a cancel listener built from the same onCancel as the
 * Cancel button, so dismissing and cancelling share one callback.
 */
public fun Activity.dialogCancelRetry(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    onCancel: () -> Unit,
    onRetry: () -> Unit
) {
    AlertDialog.Builder(this)
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setNegativeButton(R.string.dialog_cancel) { _, _ -> onCancel() }
        .setPositiveButton(R.string.dialog_retry) { _, _ -> onRetry() }
        .setOnCancelListener(DialogCancelRetryCancel(onCancel))
        .create()
        .show()
}

public fun Disposable.disposedBy(disposables: CompositeDisposable): Boolean {
    // If disposables is already disposed, RxJava disposes this at once and returns false.
    return disposables.add(this)
}

/**
 * Width and height come from the container metadata, and the finally block releases the retriever
 * whether setDataSource or the parsing throws.
 */
@Throws(IOException::class)
public fun getVideoResolution(path: String): Size {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(path)
        // A missing width or height makes Integer.valueOf throw; the retriever is released anyway.
        val width: Int = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
        val height: Int = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
        return Size(width, height)
    } finally {
        retriever.release()
    }
}

/**
 * The dialog is not cancelable, so Retry is the only way to close it.
 */
public fun Activity.dialogRetry(@StringRes messageRes: Int, onRetry: () -> Unit) {
    AlertDialog.Builder(this)
        .setTitle(R.string.dialog_oops)
        .setMessage(messageRes)
        .setPositiveButton(R.string.dialog_retry, DialogRetryRetry(onRetry))
        .setCancelable(false)
        .create()
        .show()
}

/**
 * Wraps body in an Observer tied to this owner's lifecycle, so updates stop once the owner is
 * destroyed.
 */
public fun <T, L : LiveData<T>> LifecycleOwner.observe(liveData: L, body: (T) -> Unit) {
    liveData.observe(this, Observer(body))
}

public fun Resources.getUri(resourceId: Int): Uri {
    return Uri.Builder()
        .scheme("android.resource")
        .authority(getResourcePackageName(resourceId))
        .appendPath(getResourceTypeName(resourceId))
        .appendPath(getResourceEntryName(resourceId))
        .build()
}

@Throws(FileNotFoundException::class)
public fun Bitmap.compress(
    file: File,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 100
) {
    // Close failures are swallowed by runCatching so they cannot replace an exception thrown by
    // compress; lossless formats such as PNG ignore quality.
    val out = FileOutputStream(file)
    try {
        compress(format, quality, out)
    } finally {
        runCatching { out.close() }
    }
}

@Throws(IOException::class)
public fun decodeJpeg(data: ByteArray, mirror: Boolean): Bitmap {
    val exif = ExifInterface(ByteArrayInputStream(data))
    // The EXIF Orientation tag is read from the raw bytes before decoding. Values 3, 6 and 8 map
    // to 180, 90 and 270 degrees, and any other value, including the default 1 for a missing tag,
    // gives no rotation.
    val orientation = exif.getAttributeInt("Orientation", 1)
    val rotate = when (orientation) {
        3 -> 180
        6 -> 90
        8 -> 270
        else -> 0
    }
    val bmp = BitmapFactory.decodeByteArray(data, 0, data.size)
    // Returns the decoded bitmap untouched. This also keeps createBitmap from receiving an
    // identity matrix, for which the platform may return the source itself, which the recycle
    // below would then destroy.
    if (rotate == 0 && !mirror) {
        return bmp
    }
    val matrix = Matrix()
    matrix.setRotate(rotate.toFloat())
    // postScale applies after the rotation, so the flip is horizontal in the rotated output.
    if (mirror) matrix.postScale(-1f, 1f)
    val newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    // The source is recycled once the transformed copy exists, so only the returned bitmap may be
    // used.
    bmp.recycle()
    return newBmp
}

/**
 * Truncates rather than rounds: 3 dp at density 2.625 gives 7.875, returned as 7.
 */
public fun dpToPx(context: Context, dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        context.resources.displayMetrics
    ).toInt()
}

/**
 * The cancel listener is also given onOk, so Back or an outside tap ends in the same callback as
 * the OK button.
 */
public fun Activity.dialogOk(@StringRes title: Int, @StringRes message: Int, onOk: () -> Unit) {
    val messageText = getString(message)
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(messageText)
        .setPositiveButton(R.string.dialog_ok, DialogOkOk(onOk))
        .setOnCancelListener(DialogOkCancel(onOk))
        .create()
        .show()
}

public fun View.hideSoftKeyboard(context: Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Sends an error-level event with the throwable attached as an exception interface, and the
 * message joined as "tag: msg".
 */
public fun sentryError(tag: String, msg: String, throwable: Throwable) {
    Sentry.capture(
        EventBuilder()
            .withMessage("$tag: $msg")
            .withLevel(Event.Level.ERROR)
            .withSentryInterface(ExceptionInterface(throwable), true)
    )
}

public fun Activity.showFaceErrors(
    e: Throwable?,
    @StringRes messageRes: Int,
    onRetake: () -> Unit,
    onBackendDenied: () -> Unit
) {
    // Dispatches on the exception type. The three face failures reuse messageRes under a
    // type-specific title and are wired to onRetake. The SafetyNet and update cases are wired to
    // onBackendDenied. Anything else, including null, gets the generic cancel/retry dialog.
    if (e is NoFaceException) {
        dialogOk(R.string.camera_no_face_dialog_title, messageRes, ActionLambda(0, onRetake))
    } else if (e is BadPhotoQualityException) {
        dialogOk(R.string.camera_bad_quality_dialog_title, messageRes, ActionLambda(1, onRetake))
    } else if (e is TooManyFacesException) {
        dialogOk(R.string.camera_many_faces_dialog_title, messageRes, ActionLambda(2, onRetake))
    } else if (e is SafetyNetNegativeException) {
        dialogOk(R.string.dialog_safetynet_title, R.string.dialog_safetynet_message, ActionLambda(3, onBackendDenied))
    } else if (e is UpdateRequiredException) {
        // onUpdate receives an empty lambda here, so onBackendDenied is passed only to the cancel
        // side.
        dialogUpdate(ActionLambda(4, onBackendDenied), {
        })
    } else {
        dialogCancelRetry(R.string.dialog_oops, R.string.dialog_smth_went_wrong, ActionLambda(5, this), ActionLambda(6, onRetake))
    }
}

public fun getNearestPictureSize(
    sizes: List<Size>,
    targetWidth: Int,
    targetHeight: Int
): Size {
    // Works in two passes. First, among sizes whose width/height ratio is within 0.1 of the
    // target's, it keeps the one closest in height. If none qualify, it keeps the closest in
    // height overall. Ties keep the earlier entry because only a strictly smaller difference
    // replaces it.
    val targetRatio = targetWidth.toDouble() / targetHeight
    var minDistance = Int.MAX_VALUE
    var bestSize: Size? = null
    var minHeightDistance = Int.MAX_VALUE
    // Prefer sizes with a matching aspect ratio, closest in height
    for (size in sizes) {
        val aspect = size.width.toDouble() / size.height
        // For example, with target 1280x720 (ratio 1.78), 1280x960 (ratio 1.33) is skipped and
        // 1920x1080 (ratio 1.78) qualifies with a height gap of 360.
        if (abs(aspect - targetRatio) > 0.1) continue
        val diff = abs(size.height - targetHeight)
        if (diff < minHeightDistance) {
            bestSize = size
            minHeightDistance = diff
        }
    }

    if (bestSize != null) {
        return bestSize
    }

    for (size in sizes) {
        val distance = abs(size.height - targetHeight)
        if (distance < minDistance) {
            minDistance = distance
            bestSize = size
        }
    }

    // sizes must be non-empty; otherwise neither pass sets bestSize and the !! throws.
    return bestSize!!
}

public fun AndroidViewModel.refaceApp(): RefaceApp {
    return getApplication<RefaceApp>()
}

public fun AnalyticsClient.logEvent(name: String, vararg params: Pair<String, Any>): AnalyticsClient {
    // Duplicate keys in params collapse with the last pair winning, as mapOf does.
    return logEvent(name, mapOf(*params))
}

public fun Context.openLink(link: String) {
    val uri = Uri.parse(link)
    openLink(uri)
}

// Rounds to the nearest integer and moves odd results up to the next even number
public fun roundToEven(value: Float): Int {
    // For example, 3.4 rounds to 3 and becomes 4, while 5.5 rounds to 6 and stays. The bit test
    // also works for negatives: -2.6 rounds to -3 and becomes -2.
    val rounded = value.roundToInt()
    return if ((rounded and 1) == 1) rounded + 1 else rounded
}

public fun replaceClickSpan(
    textView: TextView,
    underline: Boolean = false,
    clickCallback: (String) -> Unit
) {
    // Edits a SpannableString copy, replacing each URLSpan with a UrlClickListenerSpan over the
    // same range that carries the span's url and clickCallback; the view changes only at setText.
    val text = SpannableString(textView.text)
    val spans = text.getSpans(0, text.length, URLSpan::class.java)
    for (span in spans) {
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        text.removeSpan(span)
        val url = span.url
        val customSpan = UrlClickListenerSpan(url, underline, clickCallback)
        text.setSpan(customSpan, start, end, 0)
    }
    textView.setText(text)
}

@Throws(FileNotFoundException::class, IOException::class, OutOfMemoryError::class)
public fun scaleBitmap(sampledBitmap: Bitmap, maxResolution: Int): Bitmap {
    val originWidth = sampledBitmap.width.toDouble()
    val originHeight = sampledBitmap.height.toDouble()
    val maxEdge = maxResolution.toDouble()
    // The smaller ratio keeps both edges within maxResolution while preserving aspect: 4000x3000
    // with max 1000 gives min(0.25, 0.33) = 0.25, so 1000x750.
    val scaleRatio = min(maxEdge / originWidth, maxEdge / originHeight)
    if (scaleRatio < 1) {
        val outWidth = (originWidth * scaleRatio).toInt()
        val outHeight = (originHeight * scaleRatio).toInt()
        val scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, outWidth, outHeight, true)
        // The input is recycled only when a scaled copy is returned; otherwise the same instance
        // comes back, so callers must continue with the return value.
        sampledBitmap.recycle()
        return scaledBitmap
    }
    return sampledBitmap
}

public fun videoDir(context: Context): File {
    // Creates one "videos" folder under the app's private files directory on first use.
    val dir = File(context.filesDir, "videos")
    if (!dir.exists()) dir.mkdir()
    return dir
}

public fun Activity.dialogUpdate(onCancel: () -> Unit, onUpdate: () -> Unit) {
    // Dismissing the dialog and tapping Cancel are both built from onCancel; the update button's
    // handler also receives the activity.
    AlertDialog.Builder(this)
        .setTitle(R.string.dialog_outdated_app_title)
        .setMessage(R.string.dialog_outdated_app_message)
        .setNegativeButton(R.string.dialog_cancel, DialogUpdateCancel(onCancel))
        .setPositiveButton(R.string.dialog_outdated_app_update, DialogUpdateOk(this, onUpdate))
        .setOnCancelListener(DialogUpdateCancelListener(onCancel))
        .create()
        .show()
}

// Square crop around the face, 1.4 times its smaller side, clamped to the bitmap bounds
public fun cropFace(
    bitmap: Bitmap,
    bbox: MutableList<Array<Int>>,
    scale: Float
): Bitmap {
    // bbox holds the top-left corner in its first entry and the bottom-right in its second, in
    // coordinates that scale maps to bitmap pixels.
    val x1 = (bbox[0][0] * scale).toInt()
    val y1 = (bbox[0][1] * scale).toInt()
    val x2 = (bbox[1][0] * scale).toInt()
    val y2 = (bbox[1][1] * scale).toInt()
    val bboxWidth = x2 - x1
    val bboxHeight = y2 - y1
    val centerX = bboxWidth / 2 + x1
    val centerY = bboxHeight / 2 + y1
    // For example, box (100,100)-(300,260) gives width 200, height 160, centre (200,180) and
    // radius round(160*1.4/2) = 112, a 224-pixel square before clamping.
    var radius = (min(bboxWidth, bboxHeight) * 1.4 / 2).roundToInt()
    // Each clamp can only shrink radius, so earlier bounds stay satisfied. The centre must lie
    // strictly inside the bitmap; otherwise the radius reaches zero or below and createBitmap
    // throws.
    if (centerX - radius < 0) {
        radius = centerX
    }
    if (centerX + radius > bitmap.width) {
        radius = bitmap.width - centerX
    }
    if (centerY - radius < 0) {
        radius = centerY
    }
    if (centerY + radius > bitmap.height) {
        radius = bitmap.height - centerY
    }
    val squareSize = radius * 2
    return Bitmap.createBitmap(bitmap, centerX - radius, centerY - radius, squareSize, squareSize)
}

public fun imageDir(context: Context): File {
    // Creates one "images" folder under the app's private files directory on first use.
    val dir = File(context.filesDir, "images")
    if (!dir.exists()) dir.mkdir()
    return dir
}

public fun Activity.dialogCancelOk(
    @StringRes titleRes: Int,
    message: String,
    onCancel: () -> Unit,
    onOk: () -> Unit
) {
    // Unlike the other helpers, this takes the message as a ready string, and dismissal goes
    // through a cancel listener built from onCancel.
    AlertDialog.Builder(this)
        .setTitle(titleRes)
        .setMessage(message)
        .setPositiveButton(R.string.dialog_ok) { _, _ -> onOk() }
        .setNegativeButton(R.string.dialog_cancel) { _, _ -> onCancel() }
        .setOnCancelListener(DialogCancelOkCancel(onCancel))
        .create()
        .show()
}

public fun breadcrumb(tag: String, msg: String) {
    // Records a breadcrumb on the current Sentry context; it is sent only with a later captured
    // event.
    Sentry.getContext().recordBreadcrumb(BreadcrumbBuilder().setMessage("$tag: $msg").build())
}

/** A breadcrumb tagged with the caller's class name. */
public fun Any.breadcrumb(msg: String) = breadcrumb(javaClass.simpleName, msg)

public fun <T> Single<T>.timeout(
    timeout: Long,
    timeUnit: TimeUnit,
    cause: String
): Single<T> {
    // Single.defer runs its supplier at subscription, and timeout subscribes to the fallback only
    // when time runs out, so the TimeoutOther-based single is built only on an actual timeout.
    val other = Single.defer(TimeoutOther<T>(timeout, timeUnit, cause))
    return this.timeout(timeout, timeUnit, other)
}

public fun Context.openLink(uri: Uri) {
    // Throws ActivityNotFoundException if no app handles the URI.
    startActivity(Intent(Intent.ACTION_VIEW, uri))
}

/**
 * && binds tighter than ||, so the watermark shows when neither purchase exists, or whenever
 * prefs.shouldShowWatermark is true regardless of purchases.
 */
public fun RefaceApp.showWatermark(): Boolean =
    !billing.broPurchased && !billing.removeAdsPurchased || prefs.shouldShowWatermark

public fun <T, R> Map<out T, R?>.clearNulls(): Map<T, R> {
    // The !! cannot throw because filterValues has already dropped every null value.
    return filterValues { it != null }.mapValues { it.value!! }
}

/**
 * activity!! throws when the fragment is not attached.
 */
public fun Fragment.refaceApp(): RefaceApp = activity!!.application as RefaceApp

public fun TimeUnit.str(): String {
    // The when is exhaustive over the enum, so it needs no else branch.
    return when (this) {
        TimeUnit.NANOSECONDS -> "ns"
        TimeUnit.MICROSECONDS -> "us"
        TimeUnit.MILLISECONDS -> "ms"
        TimeUnit.SECONDS -> "s"
        TimeUnit.MINUTES -> "min"
        TimeUnit.HOURS -> "hr"
        TimeUnit.DAYS -> "day"
    }
}

/**
 * The link must equal one of the three string resources exactly; any other link makes error()
 * throw IllegalStateException.
 */
public fun Context.linkToEventTag(link: String): String = when (link) {
    getString(R.string.settings_terms_of_use_link) -> "terms_of_use_tap"
    getString(R.string.settings_privacy_policy_link) -> "privacy_policy_tap"
    getString(R.string.settings_about_link) -> "about_tap"
    else -> error("unsupported link $link")
}

public fun Fragment.dialogCancelRetry(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    onCancel: () -> Unit,
    onRetry: () -> Unit
) {
    // Does nothing when the fragment has no activity.
    activity?.dialogCancelRetry(titleRes, messageRes, onCancel, onRetry)
}

public fun RefaceApp.showSwapAds(): Boolean {
    // True on every N-th count, where N is the remote swap_ads_interval. A count of 6 with
    // interval 3 leaves 0, so ads show, and a count of 0 also qualifies. An interval of 0 makes
    // the Long remainder throw ArithmeticException.
    val shouldShow = prefs.promoAndGifSwapsCount % config.remoteConfig.getLong(
        "swap_ads_interval"
    ) == 0L

    // Ads need an install from the store package named here or a debug or staging build, and are
    // never shown after either purchase.
    val isPlayStoreInstaller = packageManager.getInstallerPackageName(packageName) == "com.android.vending"
    val isInternalBuild = BuildConfig.BUILD_TYPE in arrayOf("debug", "staging")
    return (isPlayStoreInstaller || isInternalBuild) &&
            !billing.broPurchased &&
            !billing.removeAdsPurchased &&
            shouldShow
}

public fun <T> Observable<T>.toLiveData(): LiveData<T> {
    // BUFFER keeps every item while downstream has no demand. LiveDataReactiveStreams subscribes
    // only while the LiveData has active observers and rethrows stream errors as a
    // RuntimeException on the main thread, so errors must be handled upstream.
    val flowable = toFlowable(BackpressureStrategy.BUFFER)
    return LiveDataReactiveStreams.fromPublisher(flowable)
}

/**
 * Codes outside -2..8 print with their number, so 12 gives UNKNOWN(12).
 */
public fun Int.toNiceString(): String = when (this) {
    -2 -> "FEATURE_NOT_SUPPORTED"
    -1 -> "SERVICE_DISCONNECTED"
    0 -> "OK"
    1 -> "USER_CANCELED"
    2 -> "SERVICE_UNAVAILABLE"
    3 -> "BILLING_UNAVAILABLE"
    4 -> "ITEM_UNAVAILABLE"
    5 -> "DEVELOPER_ERROR"
    6 -> "ERROR"
    7 -> "ITEM_ALREADY_OWNED"
    8 -> "ITEM_NOT_OWNED"
    else -> "UNKNOWN($this)"
}

public fun Activity.refaceApp(): RefaceApp {
    return application as RefaceApp
}

public fun Boolean.toGranted(): String = if (this) "granted" else "not_granted"

public fun fromPath(path: String): File =
    File(path.replace("file://", ""))

/**
 * Sends the same error-level event as the other overload, without an exception interface.
 */
public fun sentryError(tag: String, msg: String) {
    Sentry.capture(
        EventBuilder()
            .withMessage("$tag: $msg")
            .withLevel(Event.Level.ERROR)
    )
}

public fun Boolean.toYesNo(): String = if (this) "yes" else "no"
