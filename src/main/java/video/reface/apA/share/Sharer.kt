/*
 * Turns finished swap results or bitmaps into share intents aimed at specific messaging apps or
 * the system chooser, and saves them to the device gallery after a storage-permission check. The
 * LiveData-taking methods observe a LiveResult source with the activity as lifecycle owner,
 * dismiss the modal loader through waitForResult, and pass the Uri to the matching Uri-taking
 * method. Saving goes from checkAndGetPermissions to doSave to the activity-scoped ShareViewModel,
 * and the saving flag blocks a second save while one runs. Bitmap shares are written to JPEG files
 * kept in files until destroy deletes them and disposes pending permission requests.
 */
package video.reface.apA.share

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.provider.Telephony
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import unnamed.SaveFormatListener
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import video.reface.apA.BaseActivity
import video.reface.apA.FileProvider
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.dialogCancelRetry
import video.reface.apA.dialogOk
import video.reface.apA.disposedBy
import video.reface.apA.imageDir
import video.reface.apA.logEvent
import video.reface.apA.sentryError
import video.reface.apA.share.ShareViewModel.Format
import video.reface.apA.toGranted
import video.reface.apA.util.LiveResult
import video.reface.apA.util.ModalProgressDialog

/**
 * Holds the owning activity, which serves as lifecycle owner, dialog host and intent launcher;
 * destroy is the only place the share files are deleted and the subscriptions disposed.
 */
class Sharer(val activity: BaseActivity) {

    /**
     * Shared by both doSave overloads; true from the moment a save starts until the view model
     * reports success or failure.
     */
    private var saving = false
    private val subs = CompositeDisposable()

    /**
     * Scoped to the activity, so every Sharer built on the same activity gets the same
     * ShareViewModel instance.
     */
    private val model = ViewModelProvider(activity).get(ShareViewModel::class.java)

    /**
     * JPEG copies written by shareImage; a file is added only when its write and send finished
     * without throwing.
     */
    private val files = mutableListOf<File>()

    companion object {
        // Simple class name, used as the breadcrumb tag when a target app cannot be resolved.
        val TAG: String = Sharer::class.java.simpleName
    }

    /**
     * Each call registers a new observer owned by the activity; the Uri is shared once the source
     * reports Success, and Loading leaves the loader showing.
     */
    fun fbMessenger(swapUri: LiveData<LiveResult<Uri>>,
                    mimeType: String) {
        swapUri.observe(activity, waitForResult {
            fbMessenger(it, mimeType)
        })
    }

    fun instagram(swapUri: LiveData<LiveResult<Uri>>,
                  mimeType: String) {
        swapUri.observe(activity, waitForResult {
            instagram(it, mimeType)
        })
    }

    fun message(swapUri: LiveData<LiveResult<Uri>>,
                mimeType: String) {
        swapUri.observe(activity, waitForResult {
            message(it, mimeType)
        })
    }

    fun whatsApp(swapUri: LiveData<LiveResult<Uri>>,
                 mimeType: String) {
        swapUri.observe(activity, waitForResult {
            whatsApp(it, mimeType)
        })
    }

    /**
     * onDone is passed through to more and runs only after a successful result.
     */
    fun more(swapUri: LiveData<LiveResult<Uri>>,
             mimeType: String,
             onDone: (() -> Unit)? = null) {
        swapUri.observe(activity, waitForResult {
            more(it, mimeType, onDone)
        })
    }

    /**
     * Priority is image, then GIF, then MP4. An image source is saved directly even when the
     * others are set. A GIF source opens a format dialog whose GIF and video buttons each get a
     * listener holding the GIF or MP4 source. An MP4 alone is saved directly, and with all three
     * null nothing happens.
     */
    fun save(mp4Uri: LiveData<LiveResult<Uri>>?,
             gifUri: LiveData<LiveResult<Uri>>?,
             imageUri: LiveData<LiveResult<Uri>>?,
             onSaved: (ShareViewModel.Format) -> Unit) {
        checkAndGetPermissions {
            when {
                imageUri != null -> doSave(imageUri, Format.IMAGE, onSaved)
                gifUri != null -> {
                    // A GIF source must come with an MP4 source; the !! throws otherwise.
                    val mp4 = mp4Uri!!
                    AlertDialog
                        .Builder(activity)
                        .setTitle(R.string.swap_format_dialog_title)
                        .setPositiveButton(R.string.swap_format_gif, SaveFormatListener(0, this, gifUri, onSaved))
                        .setNeutralButton(R.string.swap_format_video, SaveFormatListener(1, this, mp4, onSaved))
                        .create().show()
                }
                mp4Uri != null -> doSave(mp4Uri, Format.MP4, onSaved)
            }
        }
    }

    // Hides the loader and hands a successful result on to the callback
    private fun <T> waitForResult(onSuccess: (T) -> Unit): Observer<LiveResult<T>> = Observer { result ->
        when (result) {
            is LiveResult.Success -> {
                hideLoader()
                onSuccess(result.value)
            }
            is LiveResult.Failure -> hideLoader()
            is LiveResult.Loading -> {}
        }
    }

    /**
     * Finds the loader by its fragment tag. The safe cast makes this a no-op when the loader is
     * absent or of another type, and allowing state loss lets dismissal work after the activity
     * saved its state.
     */
    private fun hideLoader() {
        val fragment = activity.supportFragmentManager.findFragmentByTag("modal_loader")
        (fragment as? ModalProgressDialog)?.dismissAllowingStateLoss()
    }

    /**
     * The outer check drops taps while a save is running, the flag is set when the Uri arrives,
     * and both success and failure clear it. On failure, a cancel/retry dialog appears, and retry
     * re-enters doSave with the same source, passing the guard because saving is already false.
     */
    fun doSave(data: LiveData<LiveResult<Uri>>,
                       format: Format,
                       onSaved: (ShareViewModel.Format) -> Unit) {
        if (!saving) {
            data.observe(activity, waitForResult { uri ->
                // Taps made while the source loaded each observe it; the first saves.
                if (saving) return@waitForResult
                saving = true
                // Each save gets a fresh LiveData from the view model, observed with the activity
                // as owner.
                model.saveToDevice(uri, format).observe(activity, Observer { result ->
                    if (result is LiveResult.Success) {
                        saving = false
                        onSaved(format)
                    } else if (result is LiveResult.Failure) {
                        saving = false
                        activity.dialogCancelRetry(
                            R.string.dialog_oops,
                            R.string.dialog_smth_went_wrong,
                            {},
                            {
                                doSave(data, format, onSaved)
                            }
                        )
                    }
                })
            })
        }
    }

    /**
     * Uses the same guard and retry flow as the LiveData overload, but the bitmap goes straight to
     * the view model and onSaved receives the saved Uri rather than the format.
     */
    private fun doSave(bitmap: Bitmap, onSaved: (Uri) -> Unit) {
        if (!saving) {
            saving = true
            model.saveToDevice(bitmap, Format.IMAGE).observe(activity, Observer { result ->
                if (result is LiveResult.Success) {
                    saving = false
                    onSaved(result.value)
                } else if (result is LiveResult.Failure) {
                    saving = false
                    activity.dialogCancelRetry(
                        R.string.dialog_oops,
                        R.string.dialog_smth_went_wrong,
                        {},
                        {
                            doSave(bitmap, onSaved)
                        }
                    )
                }
            })
        }
    }

    /**
     * When the permission is already held, doOnGranted runs synchronously. Otherwise the answer
     * arrives later, is recorded as a user property and event, and then either runs doOnGranted or
     * explains the denial.
     */
    fun checkAndGetPermissions(doOnGranted: () -> Unit) {
        val rxPermissions = RxPermissions(activity)
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doOnGranted()
        } else {

            activity.analyticsDelegate.defaults
                .logEvent("gallery_permission_popup_shown")

            // The subscription is kept in subs, so destroy can dispose it if the activity ends
            // before the user answers.
            rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({ isGranted ->

                    activity.analyticsDelegate.defaults
                        .setUserProperty("gallery_permission",
                            isGranted.toGranted())

                    activity.analyticsDelegate.defaults.logEvent(
                        "gallery_permission_popup_tapped",
                        "answer" to isGranted.toGranted())

                    if (isGranted) {
                        doOnGranted()
                    } else {
                        breadcrumb(javaClass.simpleName, "storage write permission denied")
                        // The dialog is not cancelable, so the user must pick Settings, which
                        // opens this app's details screen by package name, or Cancel; either way
                        // doOnGranted does not run.
                        val dialogAction = AlertDialog.Builder(activity)
                            .setTitle(R.string.swap_permission_dialog_title)
                            .setMessage(R.string.swap_permission_dialog_message)
                            .setPositiveButton(R.string.dialog_settings) { _, _ ->
                                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.packageName, null)))
                            }
                            .setNegativeButton(R.string.dialog_cancel) { _, _ -> }
                            .setCancelable(false)
                            .create()

                        dialogAction.show()
                    }
                }, { error ->
                    sentryError(javaClass.simpleName,
                        "error asking for storage write permission",
                        error)
                }).disposedBy(subs)
        }
    }

    /**
     * Disposes pending permission requests first, so no permission callback runs afterwards, then
     * deletes every share file written during this Sharer's life.
     */
    fun destroy() {
        subs.dispose()
        for(file in files) {
            file.delete()
        }
    }

    /**
     * Restricting the intent to one package and checking resolveActivity lets a missing app show
     * the not-installed dialog instead of startActivity throwing ActivityNotFoundException.
     */
    fun fbMessenger(swapUri: Uri, mimeType:String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.setDataAndType(swapUri, mimeType)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_STREAM, swapUri)
        intent.setPackage("com.facebook.orca")

        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            activity.startActivity(intent)
        } else {
            breadcrumb(TAG, "cannot send directly to facebook messenger. fb messenger not installed?")
            activity.dialogOk(
                R.string.dialog_oops,
                R.string.share_dialog_not_installed,
                {})
        }
    }

    fun instagram(swapUri:Uri, mimeType:String) {
        // grant permission to instagram so it can access the uri
        activity.grantUriPermission("com.instagram.android", swapUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, swapUri)
        intent.type = mimeType
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setPackage("com.instagram.android")

        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            // Started with request code 0; nothing in this class reads the result.
            activity.startActivityForResult(intent, 0)
        } else {
            breadcrumb(TAG, "cannot send to instagram. instagram not installed?")
            activity.dialogOk(
                R.string.dialog_oops,
                R.string.share_dialog_not_installed,
                {})

            // After the not-installed dialog, the same intent is still offered through a chooser
            // titled with the app name.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)))
        }
    }

    fun message(uri: Uri, mimeType:String) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            setDataAndType(uri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_STREAM, uri)
            // The target is the user's default SMS app, as reported by the platform.
            setPackage(Telephony.Sms.getDefaultSmsPackage(activity))
        }

        // Unlike the other targets, an unresolved intent here is dropped with no dialog.
        if (activity.packageManager.resolveActivity(sendIntent, 0) != null) {
            activity.startActivity(sendIntent)
        }
    }

    fun more(uri:Uri, mimeType:String, onDone: (() -> Unit)? = null) {
        ShareCompat.IntentBuilder
            .from(activity)
            .setStream(uri)
            .setType(mimeType)
            .setChooserTitle(activity.getString(R.string.app_name))
            .startChooser()

        // onDone runs as soon as the chooser is launched, not after the user picks a target.
        onDone?.invoke()
    }

    fun whatsApp(uri: Uri, mimeType:String) {
        // Built without an action; only data, type, stream extra, grant flag and package are set
        // before resolving.
        val share = Intent()
        share.setDataAndType(uri, mimeType)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.setPackage("com.whatsapp")
        if (activity.packageManager.resolveActivity(share, 0) != null) {
            activity.startActivity(share)
        } else {
            breadcrumb(TAG, "cannot send directly to whatsapp. whatsapp not installed?")
            activity.dialogOk(
                R.string.dialog_oops,
                R.string.share_dialog_not_installed,
                {})
        }
    }

    /** Asks for the storage permission, then saves the bitmap to the gallery. */
    fun saveImage(bitmap: Bitmap, onSaved: (Uri) -> Unit) {
        checkAndGetPermissions { doSave(bitmap, onSaved) }
    }

    /**
     * Behaves exactly like shareImageMore.
     */
    fun sharePhoto(bitmap: Bitmap) = shareImageMore(bitmap)

    fun shareImageInstagram(bitmap: Bitmap) = shareImage(bitmap) { instagram(it, "image/*") }

    fun shareImageWhatsApp(bitmap: Bitmap) = shareImage(bitmap) { whatsApp(it, "image/*") }

    fun shareImageFBMessenger(bitmap: Bitmap) = shareImage(bitmap) { fbMessenger(it, "image/*") }

    fun shareImageMessage(bitmap: Bitmap) = shareImage(bitmap) { message(it, "image/*") }

    fun shareImageMore(bitmap: Bitmap) = shareImage(bitmap) { more(it, "image/*") }

    // The shared copy is a private file, deleted by destroy()
    private fun shareImage(bitmap: Bitmap, send: (Uri) -> Unit) {
        files.add(saveBitmapToUri(bitmap, send))
    }

    /**
     * The name carries the time down to the second, so two calls within the same second use the
     * same file name and the second write replaces the first. The callback runs inside the try, so
     * anything it throws also deletes the file and is rethrown. The stream is closed either way,
     * and the file is returned only on success.
     */
    fun saveBitmapToUri(bitmap: Bitmap, onSaved: (Uri) -> Unit):File {
        val time = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)
            .format(Date())
        val file = File(imageDir(activity), "reface-$time.jpeg")
        var out: OutputStream? = null
        try {
            out = FileOutputStream(file)
            // JPEG at quality 100, the highest setting the compressor accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            // The Uri from FileProvider.getUri is what the send methods grant read access to.
            onSaved.invoke(FileProvider.getUri(activity, file))
        } catch (e: Throwable) {
            // don't leave a partly written image behind
            file.delete()
            throw e
        } finally {
            out?.close()
        }
        return file
    }
}
